package com.zenranex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.allmodulelib.AppState;
import com.allmodulelib.models.UserSession;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.server.StubServer;

/**
 * Screens run as Android runs them (an Intent to the Activity) under Robolectric, against the stand-in
 * backend, which each test starts from its seed state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    /** Seed members (stubs/server/seed.txt). */
    protected static final String RETAILER = "9876543210", RETAILER_PWD = "pass123";
    protected static final String RETAILER2 = "9123456780", RETAILER2_PWD = "pass456";
    protected static final String DISTRIBUTOR = "9812345678", DISTRIBUTOR_PWD = "dist123";

    @BeforeClass
    public static void startBackend() {
        StubServer.start();
    }

    @Before
    public void freshState() {
        StubServer.reset();
        UserSession.clear();
        AppState.userLevel = 0;
        AppState.levelLimit = 0;
        AppState.menuItems = null;
        BaseActivity.serviceListPending = true;
        BaseActivity.memberListPending = true;
        BaseActivity.newsText = "";
        // the device's location outlives a sign-out (UserSession.clear), not a test
        UserSession.setLatitude("");
        UserSession.setLongitude("");
        UserSession.setAccuracy("");
    }

    /** Runs the main looper (where replies arrive) until the condition holds; fails after 15 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent());
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits for the activity to start another screen and starts it the way Android would. System requests
     * (the permission dialog's Intent has no component) are passed over.
     */
    protected static Activity followNext(Activity from) {
        waitFor("a screen started from " + from.getClass().getSimpleName(), () -> {
            Intent started = shadowOf(from).peekNextStartedActivity();
            while (started != null && started.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                started = shadowOf(from).peekNextStartedActivity();
            }
            return started != null;
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in through the real sign-in screen and returns the home screen it opens. */
    protected static HomePage signIn(String mobile, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Activity home = followNext(login);
        ShadowLooper.idleMainLooper();
        return (HomePage) home;
    }

    /** The text of the message view of the newest dialog shown, waiting for one to show. */
    protected static String dialogMessage() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && messageOf(ShadowDialog.getLatestDialog()) != null);
        return messageOf(ShadowDialog.getLatestDialog());
    }

    /** Forgets the screens started so far (e.g. the home page's permission request). */
    protected static void clearStarted() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The message of the newest dialog shown after before that is no progress dialog (a reply), waiting for it. */
    protected static String messageAfter(Dialog before) {
        waitFor("a dialog after " + before, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d != null && d.isShowing() && !(d instanceof ProgressDialog) && messageOf(d) != null;
        });
        return messageOf(ShadowDialog.getLatestDialog());
    }

    private static String messageOf(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Whether a progress dialog is still showing. */
    protected static boolean progressShowing() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog && shown.isShowing()) {
                return true;
            }
        }
        return false;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
