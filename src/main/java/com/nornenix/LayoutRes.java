package com.nornenix;

/**
 * Layouts of the AEPS module (the same values as R.layout).
 */
public final class LayoutRes {
    public static final int np_aepsfaauthentication = R.layout.np_aepsfaauthentication;
    public static final int np_linearlayout_row = R.layout.np_linearlayout_row;
    public static final int np_listview_raw = R.layout.np_listview_raw;
    public static final int npprogress_dialog = R.layout.npprogress_dialog;
    public static final int settelmentrpt_npcustom_row = R.layout.settelmentrpt_npcustom_row;
    public static final int walletrpt_npcustom_row = R.layout.walletrpt_npcustom_row;
}
