/*
 * One beneficiary's bank, numbers, name, IFSC code, last transaction date and verified value, all
 * kept as strings. The constructor sets them once, and they are only read back through getters.
 */
package com.solritra.nppmoneytransfer.model;

/**
 * A money-transfer beneficiary as BeneficiaryAdapter shows it.
 */
public class BankBeneficiary {
    private String bankName;
    private String beneficiaryNo;
    private String accountNo;
    private String beneficiaryName;
    private String ifscCode;
    private String lastTrnDate;
    private String verified;

    /**
     * Arguments are stored in order without checks, so null or empty values reach
     * BeneficiaryAdapter unchanged. All seven are strings, so a swapped order still compiles.
     */
    public BankBeneficiary(String bankName, String beneficiaryNo, String accountNo, String beneficiaryName,
                           String ifscCode, String lastTrnDate, String verified) {
        this.bankName = bankName;
        this.beneficiaryNo = beneficiaryNo;
        this.accountNo = accountNo;
        this.beneficiaryName = beneficiaryName;
        this.ifscCode = ifscCode;
        this.lastTrnDate = lastTrnDate;
        this.verified = verified;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBeneficiaryNo() {
        return beneficiaryNo;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public String getLastTrnDate() {
        return lastTrnDate;
    }

    public String getVerified() {
        return verified;
    }
}
