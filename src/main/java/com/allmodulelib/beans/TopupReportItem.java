/*
 * Holds one top-up report row as text fields, each starting as an empty string, so an unset field
 * reads as "" and not null. A static list shared by the whole process keeps the last list loaded.
 * setReportList stores that list and getReportList returns it.
 */
package com.allmodulelib.beans;

import java.util.ArrayList;

/**
 * One row of GetTopupList. The last list loaded is kept for the report screen.
 */
public class TopupReportItem {
    /**
     * Starts empty rather than null. setReportList stores the given list itself, not a copy, so a
     * later change to that list shows here too. Passing null makes getReportList return null.
     */
    private static ArrayList<TopupReportItem> reportList = new ArrayList<>();

    private String firmName = "";
    private String memberCode = "";
    private String orderDate = "";
    private String orderAmount = "";
    private String paymentMode = "";
    private String topupDate = "";
    private String topupAmount = "";

    public static ArrayList<TopupReportItem> getReportList() {
        return reportList;
    }

    public static void setReportList(ArrayList<TopupReportItem> list) {
        reportList = list;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getTopupDate() {
        return topupDate;
    }

    public void setTopupDate(String topupDate) {
        this.topupDate = topupDate;
    }

    public String getTopupAmount() {
        return topupAmount;
    }

    public void setTopupAmount(String topupAmount) {
        this.topupAmount = topupAmount;
    }
}
