/*
 * Shows a PlainScreen titled with R.string.txt_topup; back returns to HomePage.
 */
package com.zenranex;

public class TopupTransfer extends PlainScreen {

    public TopupTransfer() {
        super(R.string.txt_topup);
    }
}
