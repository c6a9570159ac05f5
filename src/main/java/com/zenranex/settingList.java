/*
 * Shows a PlainScreen titled with R.string.setting; back returns to HomePage.
 */
package com.zenranex;

public class settingList extends PlainScreen {

    public settingList() {
        super(R.string.setting);
    }
}
