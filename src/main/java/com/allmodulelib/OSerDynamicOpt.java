/*
 * Offline services screen: a PlainScreen given the offline services title string.
 */
package com.allmodulelib;

import com.zenranex.PlainScreen;
import com.zenranex.R;

/**
 * The offline services screen.
 */
public class OSerDynamicOpt extends PlainScreen {

    public OSerDynamicOpt() {
        super(R.string.offlineservices);
    }
}
