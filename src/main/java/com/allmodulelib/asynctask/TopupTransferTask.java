package com.allmodulelib.asynctask;

import android.app.Activity;
import android.text.TextUtils;

import com.allmodulelib.ServiceCall;
import com.allmodulelib.interfaces.NewsCallback;
import com.allmodulelib.models.UserSession;

import org.json.JSONObject;

/**
 * Transfers balance to a member (TT). The callback gets the reply's text; the status is in
 * UserSession. With keepDetails "TRUE" the reply's balance and discount fields are kept as the
 * transfer details.
 */
public class TopupTransferTask {

    private final Activity activity;
    private final NewsCallback callback;
    private final String memberCode;
    private final Double amount;
    private final int wallet;
    private final String voucher;
    private final String remarks;
    private final String balanceField;
    private final String discountField;
    private final String keepDetails;

    public TopupTransferTask(Activity activity, NewsCallback callback, String memberCode, Double amount, int wallet,
                             String voucher, String remarks, String balanceField, String discountField, String keepDetails) {
        this.activity = activity;
        this.callback = callback;
        this.memberCode = memberCode;
        this.amount = amount;
        this.wallet = wallet;
        this.voucher = voucher;
        this.remarks = remarks;
        this.balanceField = balanceField;
        this.discountField = discountField;
        this.keepDetails = keepDetails;
    }

    public void sendRequest(String soapMethod) {
        String fields = "<MCODE>" + memberCode + "</MCODE>"
                + "<AMT>" + ServiceCall.amount(amount) + "</AMT>"
                + "<WT>" + wallet + "</WT>"
                + "<VOUCHER>" + voucher + "</VOUCHER>"
                + "<REM>" + TextUtils.htmlEncode(remarks) + "</REM>";
        new ServiceCall(activity, true) {
            @Override
            protected void onReply(JSONObject reply) {
                if (reply != null && "0".equals(UserSession.getStatusCode()) && "TRUE".equalsIgnoreCase(keepDetails)) {
                    UserSession.setTransferDetails(balanceField + ": " + reply.optString(balanceField)
                            + ", " + discountField + ": " + reply.optString(discountField));
                }
                callback.onResult(UserSession.getStatusMessage());
            }
        }.send(soapMethod, ServiceCall.request("TT", fields));
    }
}
