/*
 * Receives Firebase push messages, pulls an account balance out of the notification body, stores
 * it in the user session on the main thread and shows the body as a system notification. A new
 * registration token starts TokenRegistrationService instead. onMessageReceived handles only
 * messages that carry a notification payload: it matches BALANCE_PATTERN against the body, writes
 * the match to lastBalance, posts a session update when a balance was found, then calls
 * showNotification. lastBalance is static, so every instance shares it and each notification
 * message overwrites it.
 */
package com.zenranex.PushNotification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.allmodulelib.BasePage;
import com.allmodulelib.models.UserSession;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenranex.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessagingService extends FirebaseMessagingService {
    /**
     * Matches "(BAL:", an optional whitespace, digits with an optional decimal part, then ")";
     * group 1 is the number alone. For the body "Recharge OK (BAL: 1520.50)" group 1 is "1520.50";
     * "(BAL:-5)" and "(BAL: .5)" match nothing, since a leading digit is required.
     */
    static String BALANCE_PATTERN = "\\(BAL:\\s?(([0-9]+)(\\.\\d+)?)\\)";
    Pattern balancePattern;
    /**
     * The balance parsed from the current message; "" when it carries none.
     */
    static String lastBalance = "";
    /**
     * Posts an auto-cancelling notification with the app icon, the default notification sound and
     * the full message in an expandable big-text style. The fixed id 1 passed to notify makes each
     * new notification replace the previous one rather than stack.
     */
    private void showNotification(String message, String title) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder b;
        NotificationCompat.BigTextStyle bigTextStyla;
        // The builder gets the same settings on either side of this SDK check.
        if (Build.VERSION.SDK_INT >= 16) {
            b = new NotificationCompat.Builder(this);
            b.setSmallIcon(R.drawable.icon);
            b.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
            b.setContentTitle(title);
            b.setContentText(message);
            b.setAutoCancel(true);
            b.setPriority(1);
            b.setSound(alarmSound);
            bigTextStyla = new NotificationCompat.BigTextStyle();
        } else {
            b = new NotificationCompat.Builder(this);
            b.setSmallIcon(R.drawable.icon);
            b.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
            b.setContentTitle(title);
            b.setContentText(message);
            b.setAutoCancel(true);
            b.setPriority(1);
            b.setSound(alarmSound);
            bigTextStyla = new NotificationCompat.BigTextStyle();
        }
        bigTextStyla.bigText(message);

        b.setStyle(bigTextStyla);
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, b.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only IndexOutOfBoundsException is caught and reported to Crashlytics; any other
        // exception leaves the method.
        try {
            if (remoteMessage.getNotification() != null) {
                // Check if the message carries a balance update
                balancePattern = Pattern.compile(BALANCE_PATTERN);
                // A notification with a title only has no body; its "null" matches nothing.
                Matcher matcher = balancePattern.matcher(String.valueOf(remoteMessage.getNotification().getBody()));
                // Reset first, so a message without a balance leaves "" rather than the previous
                // message's value.
                lastBalance = "";
                if(matcher.find()){
                    lastBalance = matcher.group(1);
                }

                if(lastBalance != null && !lastBalance.isEmpty()){
                    // The session update and refresh are posted to the main looper so they run on
                    // the UI thread; onMessageReceived is called on a background thread. They use
                    // this message's balance, whatever a later message sets meanwhile.
                    final String balance = lastBalance;
                    new Handler(Looper.getMainLooper()){
                        @Override
                        public void handleMessage(Message message){
                            // For user type 2 with a balance stored as "x|y", only the part before
                            // the first "|" is replaced: stored "100|40" and a new balance
                            // "250.00" give "250.00|40". Every other case overwrites the whole
                            // stored value.
                            if(UserSession.getUserType() == 2 && UserSession.getBalance().contains("|")){
                                int i = UserSession.getBalance().indexOf("|") + 1;
                                UserSession.setBalance(balance + "|" + UserSession.getBalance().substring(i));
                            } else {
                                UserSession.setBalance(balance);
                            }
                            // Refresh the shown balance
                            BasePage.refreshBalance(getBaseContext());
                        }
                    }.sendEmptyMessage(1);
                }

                // Shown whether or not a balance was found.
                showNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The service is started with a bare intent; the token string is not put into it.
        Intent refreshIntent = new Intent(this, TokenRegistrationService.class);
        startService(refreshIntent);
    }
}
