package com.nornenix;

/**
 * View ids of the AEPS module's layouts (the same values as R.id).
 */
public final class IdRes {
    public static final int buttonConfirm = R.id.buttonConfirm;
    public static final int chkamt = R.id.chkamt;
    public static final int desc = R.id.desc;
    public static final int item_image = R.id.item_image;
    public static final int item_text = R.id.item_text;
    public static final int npet_mobile = R.id.npet_mobile;
    public static final int npet_uid = R.id.npet_uid;
    public static final int npserviceOption = R.id.npserviceOption;
    public static final int o_amount = R.id.o_amount;
    public static final int o_date = R.id.o_date;
    public static final int tbrefno = R.id.tbrefno;
    public static final int tmobno = R.id.tmobno;
    public static final int tranid = R.id.tranid;
    public static final int tstatus = R.id.tstatus;
    public static final int tstmsg = R.id.tstmsg;
    public static final int txt_npacno = R.id.txt_npacno;
    public static final int txt_npbrefno = R.id.txt_npbrefno;
    public static final int txt_npcharge = R.id.txt_npcharge;
    public static final int txt_npifsce = R.id.txt_npifsce;
    public static final int txt_npsettid = R.id.txt_npsettid;
    public static final int txt_nptrnmode = R.id.txt_nptrnmode;
}
