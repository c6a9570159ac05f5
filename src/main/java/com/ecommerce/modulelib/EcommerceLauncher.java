package com.ecommerce.modulelib;

import android.app.Activity;
import android.widget.Toast;

/**
 * Entry of the e-commerce module, which this app does not carry: it says so.
 */
public class EcommerceLauncher {

    public static void launch(Activity activity) {
        Toast.makeText(activity, "Coming Soon", Toast.LENGTH_SHORT).show();
    }
}
