/*
 * Shows a PlainScreen titled with R.string.txt_mdebit; back returns to HomePage.
 */
package com.zenranex;

public class memberdebit extends PlainScreen {

    public memberdebit() {
        super(R.string.txt_mdebit);
    }
}
