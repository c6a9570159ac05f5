/*
 * Lets the user add money to a wallet through a UPI payment. The button checks the amount and
 * remarks, then either submits for wallet 1 directly or, when the session's wallet type is 2,
 * shows a wallet chooser. submitUpiPayment posts a SOAP request that carries an XML body, and
 * reads a JSON object out of the reply. A status of 0 yields an order id and a payment URL, which
 * are stored in PaymentSession and opened with a view intent; any other status shows the server's
 * message. onStatusChanged, the ActionListener callback, submits using the selectedWallet field.
 */
package com.zenranex;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.allmodulelib.BasePage;
import com.allmodulelib.models.UserSession;
import com.zenranex.crash.CrashHandler;
import com.zenranex.listeners.ActionListener;
import com.zenranex.payment.PaymentSession;

import org.json.JSONObject;

public class ADDMoneyRoboticsActivity extends BaseActivity implements ActionListener {
    EditText amountInput, remarksInput;
    Button upiButton;
    /**
     * amount and remarks hold the raw text read at the moment of submitting, not parsed values.
     */
    String amount;
    String remarks;
    double parsedAmount;

    /**
     * walletType is written unchanged into the WT element. Nothing is sent without a network
     * connection, and the progress dialog stays up until a reply or an error arrives.
     */
    private void submitUpiPayment(int walletType) {
        amount = amountInput.getText().toString();
        remarks = remarksInput.getText().toString();
        try {
            if (!BasePage.isInternetAvailable(this)) {
                BasePage.showMessage(ADDMoneyRoboticsActivity.this, this.getResources().getString(R.string.checkinternet), R.drawable.error);
            } else {
                BasePage.showProgressDialog(this);
                // Remarks are HTML-encoded so characters such as < or & cannot break the XML; for
                // example, a&b is sent as a&amp;b. The amount is sent exactly as typed, so 250.50
                // becomes <AMT>250.50</AMT>.
                String str2 = "<MRREQ>"
                        + "<REQTYPE>UPIPGTRN</REQTYPE>"
                        + "<MOBILENO>" + UserSession.getMobileNo() + "</MOBILENO>"
                        + "<SMSPWD>" + UserSession.getSmsPassword() + "</SMSPWD>"
                        + "<AMT>" + amount + "</AMT>"
                        + "<CUMOBILE>" + UserSession.getMobileNo() + "</CUMOBILE>"
                        + "<WT>" + walletType + "</WT>"
                        + "<REM>" + TextUtils.htmlEncode(remarks) + "</REM>"
                        + "</MRREQ>";
                String str = buildSoapRequest(str2, "UPIPG_Transaction");

                // The body is posted as raw bytes with a SOAP content type. The tag names the
                // request so that AndroidNetworking can cancel it by that tag.
                ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://www.appserver.example/mRechargeWSA/OtherService.asmx");
                request.setContentType("application/soap+xml");
                request.addByteBody(str.getBytes());
                request.setTag("UPIPG_Transaction");
                request.setPriority(Priority.HIGH);
                request.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        if (!response.isEmpty()) {
                            BasePage.closeProgressDialog();
                            try {
                                JSONObject jo;
                                // The JSON sits inside the SOAP wrapper, so the text from the
                                // first { to the last } is cut out; for <r>{"MRRESP":{...}}</r>
                                // that leaves just the object. With no brace at all, indexOf
                                // returns -1, substring throws, and the catch below shows the
                                // generic error.
                                int st = response.indexOf("{");
                                int end = response.lastIndexOf("}");
                                String val = response.substring(st, end + 1);
                                JSONObject jsonObj = new JSONObject(val).getJSONObject("MRRESP");
                                int statuscode = jsonObj.getInt("STCODE");
                                String statusMSg = jsonObj.getString("STMSG");
                                BasePage.closeProgressDialog();
                                if (statuscode == 0) {
                                    // On success, STMSG is read a second time, now as an object
                                    // that holds ORDID and URL.
                                    jo = jsonObj.getJSONObject("STMSG");
                                    PaymentSession.setOrderId(jo.getString("ORDID"));
                                    PaymentSession.setPaymentUrl(jo.getString("URL"));
                                    /// UPI App Redirection//
                                    Intent callIntent = new Intent("android.intent.action.VIEW");
                                    // The stored URL is handed to whichever installed app handles
                                    // it. No payment result is read back in this class.
                                    callIntent.setData(Uri.parse(PaymentSession.getPaymentUrl()));
                                    startActivity(callIntent);
                                    // Inputs are cleared only on success, so after a failed
                                    // attempt the user's entries remain for a retry.
                                    amountInput.setText("");
                                    remarksInput.setText("");
                                } else {
                                    BasePage.showMessage(ADDMoneyRoboticsActivity.this, jsonObj.getString("STMSG"), R.drawable.error);
                                }

                                BasePage.closeProgressDialog();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                BasePage.showMessage(ADDMoneyRoboticsActivity.this, ADDMoneyRoboticsActivity.this.getResources().getString(R.string.error_occured),
                                        R.drawable.error);
                                BasePage.closeProgressDialog();
                            }
                        } else {
                            BasePage.closeProgressDialog();
                            BasePage.showMessage(ADDMoneyRoboticsActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                    }

                    @Override
                    public void onError(ANError httpError) {
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(ADDMoneyRoboticsActivity.this, httpError.toString(), R.drawable.error);

                    }
                });
            }
        } catch (Exception ex) {
            // This catches failures thrown while building or queueing the request, and closes the
            // progress dialog that may already be showing.
            BasePage.closeProgressDialog();
            ex.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(int wType) {
        try {
            // wType is not used here; the payment goes to whatever selectedWallet holds at the
            // time of the call.
            submitUpiPayment(selectedWallet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_moneyrobotic_activity);

        final Thread.UncaughtExceptionHandler oldHandler = Thread
                .getDefaultUncaughtExceptionHandler();

        // A CrashHandler is installed only when the current default handler is not one already, so
        // recreating the activity does not replace an existing one.
        if (!(oldHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ActionBar actionBar = getSupportActionBar();

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.onlinewallet) + "</font>"));
        // Remote WebView debugging is turned on only in debuggable builds.
        if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            // chromium, enable remote debugging

            WebView.setWebContentsDebuggingEnabled(true);
        }
        amountInput = (EditText) findViewById(R.id.et_amount);
        remarksInput = (EditText) findViewById(R.id.et_remarks);
        upiButton = (Button) findViewById(R.id.upibtn);
        upiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses only non-empty text, because parseDouble throws on "". For empty input
                // parsedAmount keeps its last value, but the empty check below runs first. Text
                // that is no number, such as ".", counts as 0.
                if (amountInput.getText().toString().length() != 0) {
                    try {
                        parsedAmount = Double.parseDouble(amountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        parsedAmount = 0;
                    }
                }

                // The checks run in this order: empty amount, amount not positive, missing
                // remarks. Only the first problem is reported, and focus moves to that field.
                if (amountInput.getText().toString().length() == 0) {
                    BasePage.showMessage(ADDMoneyRoboticsActivity.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountInput.requestFocus();
                } else if (parsedAmount <= 0) {
                    BasePage.showMessage(ADDMoneyRoboticsActivity.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountInput.requestFocus();
                } else if (remarksInput.getText().toString().length() == 0) {
                    BasePage.showMessage(ADDMoneyRoboticsActivity.this, getResources().getString(R.string.plsenterremarks), R.drawable.error);
                    remarksInput.requestFocus();
                } else {

                    // With wallet type 2 the user is offered two wallets and no request is sent
                    // here; submission for that case goes through onStatusChanged with
                    // selectedWallet. Any other type goes straight to wallet 1.
                    if (UserSession.getWalletType() == 2) {
                        CharSequence options1[] = new CharSequence[]{"Regular Wallet", "DMR Wallet"};
                        showWalletChooser(ADDMoneyRoboticsActivity.this, options1);
                    } else {

                        // selectedWallet is set as well, so that it matches the wallet actually
                        // submitted.
                        selectedWallet = 1;
                        submitUpiPayment(1);
                    }


                }
            }
        });
    }



    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the null check lets this run when drawerLayout is
        // null.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Otherwise the activity finishes and HomePage opens with CLEAR_TOP. An existing
            // HomePage in the task is brought forward, and the activities above it are removed.
            finish();
            Intent homeIntent = new Intent(ADDMoneyRoboticsActivity.this, HomePage.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }
    }

}
