package com.allmodulelib.async;

import android.content.Context;

import com.allmodulelib.ServiceCall;
import com.allmodulelib.listeners.ResponseListener;
import com.allmodulelib.models.TopupRequestItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the top-up requests made to the member (GTRL), each row by the given column names.
 */
public class ApiRequest {

    private final Context context;
    private final ResponseListener listener;
    private final String[] columns;

    public ApiRequest(Context context, ResponseListener listener, String... columns) {
        this.context = context;
        this.listener = listener;
        this.columns = columns;
    }

    public void callService(String soapMethod) {
        new ServiceCall(context, true) {
            @Override
            protected void onReply(JSONObject reply) {
                ArrayList<TopupRequestItem> list = new ArrayList<>();
                for (HashMap<String, String> row : rows(reply, columns)) {
                    list.add(new TopupRequestItem());
                }
                listener.onResult(list);
            }
        }.send(soapMethod, ServiceCall.request("GTRL", ""));
    }
}
