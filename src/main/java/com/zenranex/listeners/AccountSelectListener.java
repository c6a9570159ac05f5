/*
 * Callback that receives a chosen bank account's seven fields as strings.
 */
package com.zenranex.listeners;

public interface AccountSelectListener {
    void onAccountSelected(String bankname, String branchname, String accountno, String accountname, String ifsccode, String acctype, String bankAccid);
}
