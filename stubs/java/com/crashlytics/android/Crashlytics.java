// Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics), which is not served here.
// The library reports caught exceptions to the Crashlytics console; this one writes them to the
// Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    /** Records a caught (non-fatal) exception with its stack trace. */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
