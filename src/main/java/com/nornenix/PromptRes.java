package com.nornenix;

/**
 * Texts of the AEPS module (the same values as R.string).
 */
public final class PromptRes {
    public static final int aadharpay = R.string.aadharpay;
    public static final int aeps = R.string.aeps;
    public static final int aepsreport = R.string.aepsreport;
    public static final int dialog_ok_button = R.string.dialog_ok_button;
    public static final int np_aadharpayrpt = R.string.np_aadharpayrpt;
    public static final int np_creditippayrpt = R.string.np_creditippayrpt;
    public static final int np_paytmupirpt = R.string.np_paytmupirpt;
    public static final int np_selectedservies = R.string.np_selectedservies;
    public static final int np_settlemntrpt = R.string.np_settlemntrpt;
    public static final int nperror_occured = R.string.nperror_occured;
    public static final int npotherutilityreport = R.string.npotherutilityreport;
    public static final int nprdservicestatus = R.string.nprdservicestatus;
    public static final int nprdservicestatusother = R.string.nprdservicestatusother;
    public static final int nprefresh = R.string.nprefresh;
    public static final int npsettings = R.string.npsettings;
    public static final int otherutility = R.string.otherutility;
    public static final int plsenteraaharno = R.string.plsenteraaharno;
    public static final int plsentermobileno = R.string.plsentermobileno;
    public static final int report = R.string.report;
    public static final int utility = R.string.utility;
    public static final int utilityreport = R.string.utilityreport;
    public static final int wallet = R.string.wallet;
    public static final int walletreport = R.string.walletreport;
}
