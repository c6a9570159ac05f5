/*
 * Shows a PlainScreen titled with R.string.trnstatus; back returns to HomePage.
 */
package com.zenranex;

public class TransactionStatus extends PlainScreen {

    public TransactionStatus() {
        super(R.string.trnstatus);
    }
}
