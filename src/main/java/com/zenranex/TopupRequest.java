/*
 * Shows a PlainScreen titled with R.string.topuprequest; back returns to HomePage.
 */
package com.zenranex;

public class TopupRequest extends PlainScreen {

    public TopupRequest() {
        super(R.string.topuprequest);
    }
}
