/*
 * Shows a PlainScreen titled with R.string.topuprequestlist; back returns to HomePage.
 */
package com.zenranex;

public class TopupRequestList extends PlainScreen {

    public TopupRequestList() {
        super(R.string.topuprequestlist);
    }
}
