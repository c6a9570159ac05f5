/*
 * Shows a PlainScreen titled with R.string.mtransfer; back returns to HomePage.
 */
package com.zenranex;

public class NPPMoneyTransferHome extends PlainScreen {

    public NPPMoneyTransferHome() {
        super(R.string.mtransfer);
    }
}
