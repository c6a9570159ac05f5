package com.allmodulelib.HelperLib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept across starts of the app.
 */
public class SessionManage {

    private final SharedPreferences preferences;

    public SessionManage(Context context) {
        preferences = context.getSharedPreferences("SessionManage", Context.MODE_PRIVATE);
    }

    /** Whether the push token has reached the server. */
    public void setTokenSent(boolean sent) {
        preferences.edit().putBoolean("tokenSent", sent).apply();
    }
}
