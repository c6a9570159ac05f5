/*
 * Keeps the signed-in member's details and the status of the last service call in static fields,
 * so every screen in the process shares one copy. Each new call overwrites the status code and
 * message, so a reader sees only the latest result. Several getters and setters are aliases over
 * one field, so writing through any name changes what all of its aliases return.
 */
package com.allmodulelib.models;

import android.provider.Settings;

import com.allmodulelib.AppController;

/**
 * The signed-in member (filled from the Login reply) and the status of the last service call.
 * Several screens read the same value under different names; each group below is one value.
 */
public class UserSession {

    private static String mobileNo = "";
    private static String smsPassword = "";
    private static String deviceId = "";
    private static String displayName = "";
    private static String memberCode = "";
    private static String balance = "";
    private static String userLevel = "";
    private static String levelLimit = "";
    private static String modeFlag = "";
    private static boolean pinRequired;
    /**
     * Starts at 1 and clear() returns it to 1, so one wallet is assumed until a value is set.
     */
    private static int walletCount = 1;
    private static String whatsappNumber = "";
    private static String transferDetails = "";
    private static String latitude = "";
    private static String longitude = "";
    private static String accuracy = "";
    private static String statusCode = "";
    private static String statusMessage = "";

    /** Back to the state before sign-in (the device's id and location stay). */
    public static void clear() {
        // Each field goes back to its declared starting value, for example walletCount to 1 and
        // pinRequired to false.
        mobileNo = "";
        smsPassword = "";
        displayName = "";
        memberCode = "";
        balance = "";
        userLevel = "";
        levelLimit = "";
        modeFlag = "";
        pinRequired = false;
        walletCount = 1;
        whatsappNumber = "";
        transferDetails = "";
        statusCode = "";
        statusMessage = "";
    }

    // own mobile number
    public static String getMobileNo() {
        return mobileNo;
    }

    public static String getRegisteredMobile() {
        return mobileNo;
    }

    public static void setMobileNo(String value) {
        mobileNo = value;
    }

    public static String getSmsPassword() {
        return smsPassword;
    }

    public static void setSmsPassword(String value) {
        smsPassword = value;
    }

    /** The device's ANDROID_ID; never null. */
    public static String getDeviceId() {
        // Reads ANDROID_ID only while the cached id is empty and the app instance exists. Once a
        // non-empty id is read, every later call returns the field without asking the system
        // again.
        if (deviceId.isEmpty() && AppController.getInstance() != null) {
            String id = Settings.Secure.getString(AppController.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null from the system is stored as "", so the method still returns a string and
            // tries the lookup again on the next call.
            deviceId = id == null ? "" : id;
        }
        return deviceId;
    }

    public static String getDisplayName() {
        return displayName;
    }

    public static void setDisplayName(String value) {
        displayName = value;
    }

    public static String getMemberCode() {
        return memberCode;
    }

    public static void setMemberCode(String value) {
        memberCode = value;
    }

    /** Two-wallet members keep "main|DMR". */
    public static String getBalance() {
        return balance;
    }

    public static void setBalance(String value) {
        balance = value;
    }

    // level pair: the member's level and the level from which the retailer menus apply
    public static String getUserLevel() {
        return userLevel;
    }

    /**
     * getCurrentLevel and getPrimaryCode return the same field as getUserLevel, so setUserLevel
     * changes all three.
     */
    public static String getCurrentLevel() {
        return userLevel;
    }

    public static String getPrimaryCode() {
        return userLevel;
    }

    public static void setUserLevel(String value) {
        userLevel = value;
    }

    public static String getLevelLimit() {
        return levelLimit;
    }

    /**
     * getRequiredLevel and getSecondaryCode are aliases of getLevelLimit over one field.
     */
    public static String getRequiredLevel() {
        return levelLimit;
    }

    public static String getSecondaryCode() {
        return levelLimit;
    }

    public static void setLevelLimit(String value) {
        levelLimit = value;
    }

    /** "1" = recharges go by the alternate route. */
    public static String getModeFlag() {
        return modeFlag;
    }

    public static void setModeFlag(String value) {
        modeFlag = value;
    }

    public static boolean isPinRequired() {
        return pinRequired;
    }

    public static void setPinRequired(boolean value) {
        pinRequired = value;
    }

    // wallets: 2 = regular and DMR wallet
    public static int getWalletCount() {
        return walletCount;
    }

    public static int getWalletType() {
        return walletCount;
    }

    public static int getUserType() {
        return walletCount;
    }

    public static void setWalletCount(int value) {
        walletCount = value;
    }

    public static String getWhatsappNumber() {
        return whatsappNumber;
    }

    public static void setWhatsappNumber(String value) {
        whatsappNumber = value;
    }

    public static void setTransferDetails(String value) {
        transferDetails = value;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static void setLatitude(String value) {
        latitude = value;
    }

    public static String getLongitude() {
        return longitude;
    }

    public static void setLongitude(String value) {
        longitude = value;
    }

    public static String getAccuracy() {
        return accuracy;
    }

    public static void setAccuracy(String value) {
        accuracy = value;
    }

    // STCODE of the last call ("0" = success)
    public static String getStatusCode() {
        // MemberListRequest and ServiceListRequest compare this with "0" after a reply to decide
        // whether to replace a local table.
        return statusCode;
    }

    /**
     * getStcode and getResponseStatus read the same field, and both setters write it, so the value
     * is whatever was stored last under any of these names.
     */
    public static String getStcode() {
        return statusCode;
    }

    public static String getResponseStatus() {
        return statusCode;
    }

    public static void setStatusCode(String value) {
        statusCode = value;
    }

    public static void setStcode(String value) {
        statusCode = value;
    }

    // STMSG of the last call when it is a text
    public static String getStatusMessage() {
        return statusMessage;
    }

    /**
     * getStmsg and getResponseMessage are aliases of getStatusMessage. NewsListRequest hands this
     * value to its callback as the news text.
     */
    public static String getStmsg() {
        return statusMessage;
    }

    public static String getResponseMessage() {
        return statusMessage;
    }

    public static void setStatusMessage(String value) {
        statusMessage = value;
    }

    public static void setStmsg(String value) {
        statusMessage = value;
    }
}
