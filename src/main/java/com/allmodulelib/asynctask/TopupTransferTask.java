/*
 * Sends one balance transfer as a TT request and passes the status message of the reply to the
 * callback.
 */
package com.allmodulelib.asynctask;

import android.app.Activity;
import android.text.TextUtils;

import com.allmodulelib.ServiceCall;
import com.allmodulelib.interfaces.NewsCallback;
import com.allmodulelib.models.UserSession;

import org.json.JSONObject;

/**
 * Transfers balance to a member (TT). The callback gets the reply's text; the status is in
 * UserSession.
 */
public class TopupTransferTask {

    private final Activity activity;
    private final NewsCallback callback;
    private final String memberCode;
    private final Double amount;
    private final int wallet;
    private final String voucher;
    private final String remarks;

    public TopupTransferTask(Activity activity, NewsCallback callback, String memberCode, Double amount, int wallet,
                             String voucher, String remarks, String balanceField, String discountField, String keepDetails) {
        this.activity = activity;
        this.callback = callback;
        this.memberCode = memberCode;
        this.amount = amount;
        this.wallet = wallet;
        this.voucher = voucher;
        this.remarks = remarks;
    }

    public void sendRequest(String soapMethod) {
        // amount is unboxed here, so a null amount throws NullPointerException, and 250.0 is sent
        // as 250. Remarks are HTML-encoded; the voucher and member code are not.
        String fields = "<MCODE>" + memberCode + "</MCODE>"
                + "<AMT>" + ServiceCall.amount(amount) + "</AMT>"
                + "<WT>" + wallet + "</WT>"
                + "<VOUCHER>" + voucher + "</VOUCHER>"
                + "<REM>" + TextUtils.htmlEncode(remarks) + "</REM>";
        new ServiceCall(activity, true) {
            @Override
            protected void onReply(JSONObject reply) {
                // The text is STMSG when it is a string and empty otherwise. When the call failed
                // it is the error_occured string, and the callback gets it then too.
                callback.onResult(UserSession.getStatusMessage());
            }
        }.send(soapMethod, ServiceCall.request("TT", fields));
    }
}
