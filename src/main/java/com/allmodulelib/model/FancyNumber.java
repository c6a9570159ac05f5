/*
 * Serves two reply shapes with one set of fields. List rows and report rows share the number,
 * amount, mobile, MNP and operator fields, while status and date belong to report rows. Setters
 * are named after the reply fields, so more than one setter can write the same field. The static
 * list keeps the last report for the report screen.
 */
package com.allmodulelib.model;

import java.util.ArrayList;

/**
 * A fancy number (FancyNumberList: ANO, AMT, MOBILE, MNP, OPRNAME) or a fancy report row
 * (FancyReport: TNO, AMT, MOBILE, MNP, OPRNAME, ST, TDATE). The last report is kept for the
 * report screen.
 */
public class FancyNumber {
    /**
     * Shared across the process. setReportList stores the given list itself, not a copy.
     */
    private static ArrayList<FancyNumber> reportList = new ArrayList<>();

    private String autoNumber = "";
    private String amount = "";
    private String mobileNumber = "";
    private String mnpCode = "";
    private String operator = "";
    private String mnpStatus = "";
    private String trnDate = "";

    public static ArrayList<FancyNumber> getReportList() {
        return reportList;
    }

    public static void setReportList(ArrayList<FancyNumber> list) {
        reportList = list;
    }

    public String getAutoNumber() {
        return autoNumber;
    }

    /**
     * setAno and setTransactionNo write the same field, so whichever runs last wins. getAutoNumber
     * returns the ANO for list rows and the TNO for report rows.
     */
    public void setAno(String ano) {
        autoNumber = ano;
    }

    public void setTransactionNo(String transactionNo) {
        autoNumber = transactionNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobile(String mobile) {
        mobileNumber = mobile;
    }

    public String getMnpCode() {
        return mnpCode;
    }

    public void setMnp(String mnp) {
        mnpCode = mnp;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperatorName(String operatorName) {
        operator = operatorName;
    }

    public String getMnpStatus() {
        return mnpStatus;
    }

    public void setStatus(String status) {
        mnpStatus = status;
    }

    public String getTrnDate() {
        return trnDate;
    }

    public void setTransactionDate(String transactionDate) {
        trnDate = transactionDate;
    }
}
