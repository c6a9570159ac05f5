/*
 * Launches the splash with the launcher intent, then advances the main looper by hand to check the
 * exact two-second delay before the sign-in screen starts.
 */
package com.zenranex;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The launcher shows the splash for 2 s, then the sign-in screen. */
public class StartTest extends ScreenTestBase {

    @Test
    public void splashOpensSignInAfterTwoSeconds() {
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Nothing has started at 1900 ms. The next 100 ms reaches 2000 ms, when the splash starts
        // sign-in and finishes itself.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        LoginActivity login = (LoginActivity) followNext(splash);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }
}
