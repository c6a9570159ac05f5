/*
 * Sends a GNL request and passes the session's status message to the callback once the reply
 * arrives.
 */
package com.allmodulelib.requests;

import android.app.Activity;

import com.allmodulelib.ServiceCall;
import com.allmodulelib.interfaces.NewsCallback;
import com.allmodulelib.models.UserSession;

import org.json.JSONObject;

/**
 * Loads the news text (GNL). The caller shows and closes the progress dialog.
 */
public class NewsListRequest {

    private final Activity activity;
    private final NewsCallback callback;

    public NewsListRequest(Activity activity, NewsCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void execute(String soapMethod) {
        new ServiceCall(activity, false) {
            @Override
            protected void onReply(JSONObject reply) {
                // Reads the message from UserSession rather than from reply, so it runs even when
                // reply is null and passes whatever message the session then holds.
                callback.onResult(UserSession.getStatusMessage());
            }
        }.send(soapMethod, ServiceCall.request("GNL", ""));
    }
}
