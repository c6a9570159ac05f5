/*
 * Checks the crash path: a recording lambda is set as the process-wide default handler, sign-in
 * must replace it with a CrashHandler, and an exception thrown on another thread must then close
 * the open progress dialog, set BaseActivity.serviceListPending and still reach the lambda.
 */
package com.zenranex.crash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.allmodulelib.BasePage;
import com.zenranex.BaseActivity;
import com.zenranex.HomePage;
import com.zenranex.ScreenTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** An uncaught exception goes through BaseActivity.handleCrash, then to the earlier default handler. */
public class CrashHandlerTest extends ScreenTestBase {

    @Test
    public void uncaughtExceptionIsHandledThenPassedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passedOn = new Throwable[1];
        // This is set before signIn so that it is the earlier handler when sign-in installs
        // CrashHandler; the one-slot array keeps what the lambda receives.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
        try {
            HomePage home = signIn(RETAILER, RETAILER_PWD);
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
            assertFalse(BaseActivity.serviceListPending);
            BasePage.showProgressDialog(home);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());

            RuntimeException crash = new IllegalStateException("boom");
            // The exception is thrown on its own thread so that it goes uncaught and reaches the
            // default handler rather than failing the test thread.
            Thread worker = new Thread(() -> {
                throw crash;
            });
            worker.start();
            worker.join();
            idle();

            assertSame(crash, passedOn[0]);
            assertFalse(progress.isShowing());
            assertTrue(BaseActivity.serviceListPending);
        } finally {
            // The default handler is shared by the whole JVM, so the handler found at the start is
            // put back.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
