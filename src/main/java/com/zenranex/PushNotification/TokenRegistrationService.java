/*
 * An IntentService that, on its worker thread, broadcasts a local "token_send" intent with its
 * "success_dialog" and "progressNeed" extras both false. If sending fails, the error is reported
 * and the session's token-sent flag is cleared.
 */
package com.zenranex.PushNotification;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allmodulelib.HelperLib.SessionManage;
import com.crashlytics.android.Crashlytics;

public class TokenRegistrationService extends IntentService {
    SessionManage session;

    public TokenRegistrationService() {
        super("RegIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so that the catch in onHandleIntent can reach it.
        session = new SessionManage(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // Notify the UI that the token was handled.
            Intent registrationComplete = new Intent("token_send");
            registrationComplete.putExtra("success_dialog", false);
            registrationComplete.putExtra("progressNeed", false);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            session.setTokenSent(false);
        }
    }
}
