/*
 * Shows a PlainScreen titled with R.string.dth_activation; back returns to HomePage.
 */
package com.zenranex;

public class DTHActivation_connection extends PlainScreen {

    public DTHActivation_connection() {
        super(R.string.dth_activation);
    }
}
