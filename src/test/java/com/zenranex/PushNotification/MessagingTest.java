/*
 * Tests MessagingService by giving it RemoteMessage objects built from Bundles and by refreshing
 * its token. It checks the posted notification, the session balance taken from a "(BAL: …)" marker
 * in the body, and the home action bar subtitle. deliver runs each message on its own thread,
 * turns any failure there into a test failure, then runs the main looper so broadcasts reach
 * HomePage. The token test checks that onNewToken starts TokenRegistrationService and that running
 * that service sends one token_send local broadcast.
 */
package com.zenranex.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allmodulelib.models.UserSession;
import com.google.firebase.messaging.RemoteMessage;
import com.zenranex.HomePage;
import com.zenranex.ScreenTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push message and token refresh. */
public class MessagingTest extends ScreenTestBase {

    @Test
    public void balanceMessageIsShownAndUpdatesTheHomeBar() throws Exception {
        HomePage home = signIn(RETAILER, RETAILER_PWD);
        // This is the balance from sign-in, so a later change to the subtitle can only come from
        // the message.
        assertEquals("Bal: 1500.00", balanceBar(home));

        deliver(message(true, "Wallet credited", "Rs 100 received from Ravi (BAL: 125.50)"));

        // getNotification(1) reads the notification posted under id 1, which is where the
        // message's title and text are checked.
        Notification shown = notifications().getNotification(1);
        assertEquals("Wallet credited", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rs 100 received from Ravi (BAL: 125.50)", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The number after "BAL:" in the body becomes the session balance (125.50), and the home
        // bar shows it.
        assertEquals("125.50", UserSession.getBalance());
        assertEquals("Bal: 125.50", balanceBar(home));
    }

    @Test
    public void balancePatternCases() throws Exception {
        // Second wallet: the balance holds "main|dmr", and only the main part is replaced.
        HomePage home = signIn(RETAILER2, RETAILER2_PWD);
        assertEquals("800.00|300.00", UserSession.getBalance());

        // A data-only message has no notification: nothing is shown and the balance stays.
        deliver(message(false, "Wallet credited", "(BAL: 99.00)"));
        // message(false, …) has no gcm.n.e key, so there is no notification part; even though the
        // body has a BAL marker, the balance does not change.
        assertEquals(0, notifications().size());
        assertEquals("800.00|300.00", UserSession.getBalance());

        // "(BAL:40)" has no space and no decimals, yet it still matches; 40 replaces only the part
        // before the bar, giving 40|300.00.
        deliver(message(true, "Credit", "Top-up done (BAL:40)"));
        assertEquals("40|300.00", UserSession.getBalance());
        assertEquals("Bal: 40|300.00", balanceBar(home));

        // No balance in the text: the balance known since stays.
        UserSession.setBalance("55.00|300.00");
        deliver(message(true, "Offer", "Double commission on DTH today"));
        assertEquals("55.00|300.00", UserSession.getBalance());
        assertEquals("Double commission on DTH today",
                notifications().getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A title without a body is shown too.
        deliver(message(true, "Server maintenance tonight", null));
        // A null body carries no BAL marker, so the balance set earlier stays.
        assertEquals("Server maintenance tonight", notifications().getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("55.00|300.00", UserSession.getBalance());
    }

    @Test
    public void tokenRefreshSendsTokenSendBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<>();
        // Collects every token_send broadcast so the test can check how many arrive and what
        // extras they carry.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("token_send"));

        // onNewToken only starts TokenRegistrationService; the test reads the started Intent from
        // the application shadow and runs it itself.
        Robolectric.setupService(MessagingService.class).onNewToken("fresh-token");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TokenRegistrationService.class.getName(), start.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread; idle() then delivers the local
        // broadcast it queued.
        Robolectric.buildIntentService(TokenRegistrationService.class, start).create().handleIntent();
        idle();

        assertEquals(1, received.size());
        // The default of true means these checks pass only if the extras are present and set to
        // false.
        assertFalse(received.get(0).getBooleanExtra("success_dialog", true));
        assertFalse(received.get(0).getBooleanExtra("progressNeed", true));
    }

    /** Firebase calls onMessageReceived on a background thread. */
    private static void deliver(RemoteMessage message) throws InterruptedException {
        // Each message gets a new service instance; the one-element array carries any Throwable
        // out of the lambda, and join waits for the thread before the failure is checked.
        MessagingService service = Robolectric.setupService(MessagingService.class);
        Throwable[] failure = new Throwable[1];
        Thread delivery = new Thread(() -> {
            try {
                service.onMessageReceived(message);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        delivery.start();
        delivery.join();
        if (failure[0] != null) {
            throw new AssertionError("the service failed on the message", failure[0]);
        }
        // Runs what the service posted to the main looper, such as the balance update for
        // HomePage.
        idle();
    }

    /** A message as FCM hands it over: with a notification part, or data only. */
    private static RemoteMessage message(boolean notification, String title, String body) {
        // Keys prefixed with "gcm.n.", together with gcm.n.e set to "1", give RemoteMessage a
        // notification part; without them, title and body are plain data keys.
        Bundle bundle = new Bundle();
        String prefix = notification ? "gcm.n." : "";
        if (notification) {
            bundle.putString("gcm.n.e", "1");
        }
        bundle.putString(prefix + "title", title);
        bundle.putString(prefix + "body", body);
        return new RemoteMessage(bundle);
    }

    /**
     * The shadow records each posted notification by id, and size() counts the notifications
     * currently posted.
     */
    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The subtitle throws if the action bar has none, so use this only on a HomePage that shows a
     * balance.
     */
    private static String balanceBar(HomePage home) {
        return home.getSupportActionBar().getSubtitle().toString();
    }
}
