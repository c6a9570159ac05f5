/*
 * Shows a PlainScreen titled with R.string.addmoney; back returns to HomePage.
 */
package com.zenranex;

public class IcIcIUPI extends PlainScreen {

    public IcIcIUPI() {
        super(R.string.addmoney);
    }
}
