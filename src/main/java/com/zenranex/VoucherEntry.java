/*
 * Shows a PlainScreen titled with R.string.txt_voucher; back returns to HomePage.
 */
package com.zenranex;

public class VoucherEntry extends PlainScreen {

    public VoucherEntry() {
        super(R.string.txt_voucher);
    }
}
