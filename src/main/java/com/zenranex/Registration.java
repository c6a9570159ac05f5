/*
 * Shows a PlainScreen titled with R.string.txt_Registration; back returns to HomePage.
 */
package com.zenranex;

public class Registration extends PlainScreen {

    public Registration() {
        super(R.string.txt_Registration);
    }
}
