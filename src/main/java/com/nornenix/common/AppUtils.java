package com.nornenix.common;

/**
 * Session and settings of the AEPS module, kept for the life of the process. NPHomePage stores the
 * values the host app passes in its launch extras; every AEPS screen reads them from here.
 */
public final class AppUtils {

    private static String sessionId = "";
    private static String asKey = "";
    private static String url = "";
    // The host's colour until NPHomePage stores the "Colour" extra; it must parse with
    // Color.parseColor.
    private static String themeColor = "#d447a5";
    private static String latitude = "";
    private static String longitude = "";
    private static String dialogTitle = "";
    private static String serviceType = "";
    private static boolean externalCall = false;

    /**
     * True once a host app has opened the module with its session; the AEPS screens then close
     * the session and hand a result back when the user leaves them with a service type set.
     */
    public static boolean isExternalCall() {
        return externalCall;
    }

    public static void setExternalCall(boolean external) {
        externalCall = external;
    }

    /** The service the host app asked for ("" when it opened the home page only). */
    public static String getServiceType() {
        return serviceType;
    }

    public static void setServiceType(String type) {
        serviceType = type;
    }

    /** Title of the module's dialogs: the host app's name. */
    public static String getDialogTitle() {
        return dialogTitle;
    }

    public static void setDialogTitle(String title) {
        dialogTitle = title;
    }

    /** Sent as SSNID. */
    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

    /** Sent as ASKEY. */
    public static String getAsKey() {
        return asKey;
    }

    public static void setAsKey(String key) {
        asKey = key;
    }

    /** Base address of the module's web services, ending with "/". */
    public static String getUrl() {
        return url;
    }

    public static void setUrl(String address) {
        url = address;
    }

    /** Action-bar colour, "#RRGGBB". */
    public static String getThemeColor() {
        return themeColor;
    }

    public static void setThemeColor(String color) {
        themeColor = color;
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

    /** The local database is named "NP" + this suffix. */
    public static String databaseSuffix() {
        return "AEPS";
    }

    public static int databaseVersion() {
        return 1;
    }
}
