/*
 * Uncaught-exception handler that prints the stack trace, lets BaseActivity.handleCrash act on the
 * stored context, then passes the exception on to whichever handler was the default when this
 * object was built.
 */
package com.zenranex.crash;

import android.content.Context;

import com.zenranex.BaseActivity;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context = null;
    BaseActivity baseActivity;
    public CrashHandler(final Context appContext) {
        context = appContext;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        baseActivity = new BaseActivity();
    }

    public CrashHandler(final Context appContext, final String s) {
        context = appContext;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {

        ex.printStackTrace();
        BaseActivity.handleCrash(context);
        // A default handler must have existed at construction; if it was null, this call throws.
        defaultHandler.uncaughtException(thread, ex);
    }
}
