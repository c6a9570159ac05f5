/*
 * Shows a PlainScreen titled with R.string.txt_vouchersummary; back returns to HomePage.
 */
package com.zenranex;

public class VoucherReportsInput extends PlainScreen {

    public VoucherReportsInput() {
        super(R.string.txt_vouchersummary);
    }
}
