/*
 * Called with the five details entered for a new beneficiary.
 */
package com.allmodulelib.listener;

public interface BeneficiaryActionListener {
    void onAddBeneficiary(String bankName, String beneficiaryNo, String accountNo, String beneficiaryName, String ifscCode);
}
