/*
 * Shows a PlainScreen titled with R.string.txt_complaint; back returns to HomePage.
 */
package com.zenranex;

public class ComplaintRegister extends PlainScreen {

    public ComplaintRegister() {
        super(R.string.txt_complaint);
    }
}
