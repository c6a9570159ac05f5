/*
 * Posts a GTRL request carrying the member's credentials and no other fields through ServiceCall,
 * with the progress dialog shown.
 */
package com.allmodulelib.async;

import android.content.Context;

import com.allmodulelib.ServiceCall;
import com.allmodulelib.listeners.ResponseListener;
import com.allmodulelib.models.TopupRequestItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks for the top-up requests made to the member (GTRL); the status is in UserSession.
 */
public class ApiRequest {

    private final Context context;
    private final ResponseListener listener;

    public ApiRequest(Context context, ResponseListener listener, String... columns) {
        this.context = context;
        this.listener = listener;
    }

    public void callService(String soapMethod) {
        new ServiceCall(context, true) {
            @Override
            protected void onReply(JSONObject reply) {
                // The reply is not read. The listener gets a new empty list, and the outcome is
                // the status ServiceCall left in UserSession.
                listener.onResult(new ArrayList<TopupRequestItem>());
            }
        }.send(soapMethod, ServiceCall.request("GTRL", ""));
    }
}
