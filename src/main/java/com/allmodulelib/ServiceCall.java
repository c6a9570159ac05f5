/*
 * Sends one request to the service and hands back its parsed MRRESP. A subclass supplies onReply
 * and calls send. send wraps the MRREQ with BasePage.soapEnvelope and posts it through
 * AppController's shared Volley queue. On a reply or an error it records the status in
 * UserSession, and finish closes the dialog and calls onReply. request and amount build the field
 * text that callers pass to send.
 */
package com.allmodulelib;

import android.content.Context;

import com.allmodulelib.models.ImagePaths;
import com.allmodulelib.models.UserSession;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenranex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One call to the library's service (Service.asmx): posts the MRREQ in a SOAP envelope, keeps
 * MRRESP's STCODE / STMSG in UserSession and hands MRRESP to onReply on the main thread (null
 * when the call failed; UserSession then holds code "1" and the reason).
 */
public abstract class ServiceCall {

    protected final Context context;
    /**
     * When true, send shows the shared progress dialog on context and finish closes it, whatever
     * the outcome.
     */
    private final boolean showProgress;

    public ServiceCall(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
    }

    /**
     * An MRREQ of the signed-in member: REQTYPE, MOBILENO, SMSPWD, then the given fields.
     */
    public static String request(String reqType, String fields) {
        // The credentials come from UserSession at build time and are not escaped; fields must
        // already be valid XML.
        return "<MRREQ><REQTYPE>" + reqType + "</REQTYPE>"
                + "<MOBILENO>" + UserSession.getMobileNo() + "</MOBILENO>"
                + "<SMSPWD>" + UserSession.getSmsPassword() + "</SMSPWD>"
                + fields + "</MRREQ>";
    }

    /** An amount as the service takes it: 150.0 -> "150", 99.5 -> "99.5". */
    public static String amount(double value) {
        // toPlainString keeps large amounts out of exponent form: 1.0E7 becomes 10000000, not
        // 1E+7.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    protected abstract void onReply(JSONObject reply);

    public void send(String soapMethod, String mrreq) {
        if (showProgress) {
            BasePage.showProgressDialog(context);
        }
        final String body = BasePage.soapEnvelope(mrreq, soapMethod);
        StringRequest request = new StringRequest(Request.Method.POST, ImagePaths.getBaseUrl() + "Service.asmx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject reply;
                        try {
                            // The JSON is cut from the first { to the last } of the SOAP response.
                            // With no {, indexOf gives -1 and substring throws
                            // StringIndexOutOfBoundsException, which is caught below as an
                            // IndexOutOfBoundsException. A missing STCODE throws JSONException.
                            reply = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1))
                                    .getJSONObject("MRRESP");
                            UserSession.setStatusCode(reply.getString("STCODE"));
                            Object message = reply.opt("STMSG");
                            // A non-string STMSG, such as a list reply's array, leaves the message
                            // empty but stays in reply for rows to read.
                            UserSession.setStatusMessage(message instanceof String ? (String) message : "");
                        } catch (JSONException | IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            reply = null;
                            // Parse failures and network errors (below) both record code 1 and the
                            // same message.
                            UserSession.setStatusCode("1");
                            UserSession.setStatusMessage(context.getString(R.string.error_occured));
                        }
                        finish(reply);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        UserSession.setStatusCode("1");
                        UserSession.setStatusMessage(context.getString(R.string.error_occured));
                        finish(null);
                    }
                }) {
            @Override
            public byte[] getBody() {
                return body.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/soap+xml";
            }
        };
        // no second try: a recharge or transfer must not be sent twice
        request.setRetryPolicy(new DefaultRetryPolicy(BasePage.requestTimeout, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request, soapMethod);
    }

    private void finish(JSONObject reply) {
        if (showProgress) {
            // The dialog is closed before onReply, so onReply can show its own alert without the
            // dialog over it.
            BasePage.closeProgressDialog();
        }
        onReply(reply);
    }

    /**
     * The rows of a list reply (STMSG an array, or one object), each as column name -> value.
     */
    public static ArrayList<HashMap<String, String>> rows(JSONObject reply, String[] columns) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // The status is read from UserSession, not from reply, so this must run before another
        // call changes it, for example inside onReply. Any code but 0 gives an empty list.
        if (reply == null || !"0".equals(UserSession.getStatusCode())) {
            return rows;
        }
        Object message = reply.opt("STMSG");
        if (message instanceof JSONArray) {
            JSONArray array = (JSONArray) message;
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an entry that is not an object; that row then has
                // "" for every column.
                rows.add(row(array.optJSONObject(i), columns));
            }
        } else if (message instanceof JSONObject) {
            rows.add(row((JSONObject) message, columns));
        }
        return rows;
    }

    private static HashMap<String, String> row(JSONObject object, String[] columns) {
        HashMap<String, String> row = new HashMap<>();
        for (String column : columns) {
            // optString gives "" for a missing key, so every row has every column.
            row.put(column, object == null ? "" : object.optString(column));
        }
        return row;
    }
}
