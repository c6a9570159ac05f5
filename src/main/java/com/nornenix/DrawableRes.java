package com.nornenix;

/**
 * Drawables of the AEPS module (the same values as R.drawable).
 */
public final class DrawableRes {
    public static final int ic_dialog_error = R.drawable.ic_dialog_error;
    public static final int ic_dialog_info = R.drawable.ic_dialog_info;
    public static final int ic_success = R.drawable.ic_success;
    public static final int nperror = R.drawable.nperror;
    public static final int npic_imagenotavailable = R.drawable.npic_imagenotavailable;
}
