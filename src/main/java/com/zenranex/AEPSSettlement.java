/*
 * A PlainScreen given the aepssettelment string resource and nothing else.
 */
package com.zenranex;

public class AEPSSettlement extends PlainScreen {

    public AEPSSettlement() {
        super(R.string.aepssettelment);
    }
}
