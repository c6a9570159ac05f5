/*
 * Requests a member's top-ups between two dates and turns the list reply into TopupReportItem
 * objects. requestList builds a GTL request. Its onReply maps each row from ServiceCall.rows onto
 * an item by position in columns, stores the list and passes it to the callback.
 */
package com.allmodulelib.asynctask;

import android.app.Activity;

import com.allmodulelib.ServiceCall;
import com.allmodulelib.beans.TopupReportItem;
import com.allmodulelib.interfaces.TopupListCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the top-ups of a member between two dates (GTL); the list is also kept in
 * TopupReportItem.getReportList() for the report screen.
 */
public class TopupListTask {

    private final Activity activity;
    private final TopupListCallback callback;
    private final String memberId;
    private final String fromDate;
    private final String toDate;
    /**
     * These are the reply's field names, read by index 0 to 6, so at least seven are needed
     * whenever the reply has rows.
     */
    private final String[] columns;

    /** Columns in this order: firm, member code, order date, order amount, payment mode, top-up date, top-up amount. */
    public TopupListTask(Activity activity, TopupListCallback callback, String memberId, String fromDate, String toDate,
                         String... columns) {
        this.activity = activity;
        this.callback = callback;
        this.memberId = memberId;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.columns = columns;
    }

    public void requestList(String soapMethod) {
        // The member id and dates go in as given, unescaped.
        String fields = "<MEMBERID>" + memberId + "</MEMBERID><FDATE>" + fromDate + "</FDATE><TDATE>" + toDate + "</TDATE>";
        new ServiceCall(activity, true) {
            @Override
            protected void onReply(JSONObject reply) {
                ArrayList<TopupReportItem> list = new ArrayList<>();
                // After a failure or a non-zero status, rows is empty, so an empty list still
                // replaces the stored report and reaches the callback.
                for (HashMap<String, String> row : rows(reply, columns)) {
                    TopupReportItem item = new TopupReportItem();
                    item.setFirmName(row.get(columns[0]));
                    item.setMemberCode(row.get(columns[1]));
                    item.setOrderDate(row.get(columns[2]));
                    item.setOrderAmount(row.get(columns[3]));
                    item.setPaymentMode(row.get(columns[4]));
                    item.setTopupDate(row.get(columns[5]));
                    item.setTopupAmount(row.get(columns[6]));
                    list.add(item);
                }
                TopupReportItem.setReportList(list);
                callback.onListLoaded(list);
            }
        }.send(soapMethod, ServiceCall.request("GTL", fields));
    }
}
