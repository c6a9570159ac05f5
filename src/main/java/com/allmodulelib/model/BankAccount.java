/*
 * Holds one bank account as seven text values set once in the constructor. There are no setters,
 * so the values cannot change afterwards. The constructor does no checks, so any argument may be
 * null or empty and is returned as given.
 */
package com.allmodulelib.model;

/**
 * A bank account of the member.
 */
public class BankAccount {
    private String bankAccountId;
    private String bankName;
    private String branchName;
    private String accountNo;
    private String accountName;
    private String ifscCode;
    private String accountType;

    /**
     * Arguments are stored in the order given. Two adjacent Strings swapped by a caller, such as
     * account number and account name, are not detected.
     */
    public BankAccount(String bankAccountId, String bankName, String branchName, String accountNo,
                       String accountName, String ifscCode, String accountType) {
        this.bankAccountId = bankAccountId;
        this.bankName = bankName;
        this.branchName = branchName;
        this.accountNo = accountNo;
        this.accountName = accountName;
        this.ifscCode = ifscCode;
        this.accountType = accountType;
    }

    public String getBankAccountId() {
        return bankAccountId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public String getAccountType() {
        return accountType;
    }
}
