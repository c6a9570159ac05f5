/*
 * Sends a GML request through ServiceCall and parses the reply into rows keyed by the given column
 * names. When the reply is present and the session status is "0", those rows replace the local
 * member table. The callback runs after any table write, whether or not the call succeeded.
 */
package com.allmodulelib.requests;

import android.app.Activity;

import com.allmodulelib.HelperLib.DBHelper;
import com.allmodulelib.ServiceCall;
import com.allmodulelib.interfaces.MemberListCallback;
import com.allmodulelib.models.MemberItem;
import com.allmodulelib.models.UserSession;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the members below the signed-in one (GML) into the local member table.
 */
public class MemberListRequest {

    private final Activity activity;
    private final MemberListCallback callback;
    private final String[] columns;

    public MemberListRequest(Activity activity, MemberListCallback callback, String... columns) {
        this.activity = activity;
        this.callback = callback;
        this.columns = columns;
    }

    public void execute(String soapMethod) {
        new ServiceCall(activity, true) {
            @Override
            protected void onReply(JSONObject reply) {
                ArrayList<HashMap<String, String>> rows = rows(reply, columns);
                if (reply != null && "0".equals(UserSession.getStatusCode())) {
                    DBHelper db = new DBHelper(activity);
                    db.replaceRows(DBHelper.MEMBER_TABLE, rows);
                    db.close();
                }
                // Runs on every reply, including a null one, and only after the table write, so
                // the caller is told that the call ended.
                callback.onResult(new ArrayList<MemberItem>());
            }
        }.send(soapMethod, ServiceCall.request("GML", ""));
    }
}
