/*
 * Lists fancy numbers in a RecyclerView and books the chosen one through a SOAP web service.
 * Tapping a row's pay button shows a confirmation dialog with operator, mobile number and amount;
 * confirming calls bookFancyNumber with the row's auto number. bookFancyNumber encodes the id,
 * wraps it in a FancyNumberBook SOAP request, shows a progress dialog and queues a Volley POST.
 * The reply is cut down to its JSON object and read for a status code and message, and on success
 * the context, which must implement RefreshListener, is told to refresh.
 */
package com.zenranex.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.allmodulelib.QueryEncoder;
import com.allmodulelib.model.FancyNumber;
import com.allmodulelib.models.UserSession;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.zenranex.R;
import com.zenranex.listeners.RefreshListener;

import java.util.List;

import org.json.JSONObject;

public class FancyNumberAdapter extends RecyclerView.Adapter<FancyNumberAdapter.FancyNumberViewHolder> {
    private List<FancyNumber> items;
    private int layoutResId;
    private Context context;
    /**
     * Dialog text of the last tapped row; all rows share it, and it is rebuilt on each tap.
     */
    String message = "";
    /**
     * Used only to build the SOAP envelope in bookFancyNumber.
     */
    BasePage basePage = new BasePage();

    public FancyNumberAdapter(Context context, int layoutResId, List<FancyNumber> items) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;

    }

    @Override
    public void onBindViewHolder(FancyNumberViewHolder holder, final int position) {
        FancyNumber person = items.get(position);
        holder.autoNumberText.setText(person.getAutoNumber());
        holder.operatorText.setText(person.getOperator());
        holder.mnpCodeText.setText(person.getMnpCode());
        holder.mobileNumberText.setText(person.getMobileNumber());
        holder.amountText.setText(person.getAmount());

        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                message = "Operator : " + items.get(position).getOperator() + "\nMobile No : " + items.get(position).getMobileNumber() + "\nAmount : " + items.get(position).getAmount();
                builder.setTitle(R.string.app_name);
                builder.setMessage(message);
                // Only a confirm button is set; dismissing the dialog books nothing.
                builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        bookFancyNumber(items.get(position).getAutoNumber());
                    }
                });
                // Runs when the dialog is shown, before the user confirms.
                BasePage.refreshBalance(context);

                builder.show();

            }
        });

    }

    @Override
    public FancyNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new FancyNumberViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    static class FancyNumberViewHolder extends RecyclerView.ViewHolder {
        TextView autoNumberText, amountText, mobileNumberText, operatorText, mnpCodeText;
        Button payButton;

        FancyNumberViewHolder(View view) {
            super(view);
            autoNumberText = (TextView) view.findViewById(R.id.fancy_autonumber);
            amountText = (TextView) view.findViewById(R.id.fancy_amount);
            mobileNumberText = (TextView) view.findViewById(R.id.fancy_mobilenumber);
            operatorText = (TextView) view.findViewById(R.id.fancy_operator);
            mnpCodeText = (TextView) view.findViewById(R.id.fancy_mnpcode);
            payButton = (Button) view.findViewById(R.id.fancy_pay);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.last_recharge);
        }
    }

    /**
     * The context must be able to host the progress and message dialogs, and must implement
     * RefreshListener for the success path. Any exception while building or queueing the request
     * is printed and reported to Crashlytics.
     */
    public void bookFancyNumber(String fncId) {
        try {

            // The booking id is encoded before it goes into the SOAP body as the query.
            String enQry = QueryEncoder.encode(fncId);
            final String reqSting = basePage.buildSoapRequest(enQry, "FancyNumberBook");
            // The success, failure, parse-error and network-error paths below each close this
            // dialog.
            BasePage.showProgressDialog(context);
            String mURL = "https://www.topup.example/mobileWS/service.asmx";

            // Request a string response from the provided URL.
            Request<String> strreq = new StringRequest(Request.Method.POST, mURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        // Keeps the text from the first "{" to the last "}", dropping the SOAP
                        // wrapper: a reply "<r>{"MRRESP":{"STCODE":"0","STMSG":"Booked"}}</r>"
                        // yields the inner JSON object.
                        String result = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                        JSONObject jsonObject = new JSONObject(result);
                        Log.d("jsonObject", jsonObject + "");
                        JSONObject mainObj = jsonObject.getJSONObject("MRRESP");
                        // STMSG is read as a plain Object and shown through toString, so any JSON
                        // value type is accepted.
                        Object message = mainObj.get("STMSG");
                        // The status code is stored in UserSession, which is shared state, and
                        // read back from there for the check below.
                        UserSession.setStatusCode(mainObj.getString("STCODE"));

                        // Status code "0" means the request succeeded
                        if (UserSession.getStatusCode().equals("0")) {
                            BasePage.closeProgressDialog();

                            // The message is shown before the context's onSuccess is called; a
                            // context that is not a RefreshListener throws ClassCastException,
                            // which the catch below handles.
                            BasePage.showMessage(context, message.toString(), R.drawable.icon);
                            ((RefreshListener) context).onSuccess();
                        } else {
                            BasePage.showMessage(context, message.toString(), R.drawable.icon);
                            BasePage.closeProgressDialog();
                        }

                    } catch (Exception e) {
                        // Also a reply without braces, where substring throws.
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(context, context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures only log, report and close the dialog; no message
                    // is shown to the user.
                    VolleyLog.d("FancyNumberBook", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.closeProgressDialog();
                }
            }) {
                @Override
                public byte[] getBody() {
                    // The SOAP envelope is sent as the raw request body, with the SOAP 1.2 content
                    // type set below.
                    return reqSting.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // The timeout comes from BasePage.requestTimeout. A booking is not sent again after a
            // timeout, as the server may already have booked it.
            strreq.setRetryPolicy(new DefaultRetryPolicy(
                    BasePage.requestTimeout,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            AppController.getInstance().addToRequestQueue(strreq, "FancyNumber_Book");

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

}
