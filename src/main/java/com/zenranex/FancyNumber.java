/*
 * Lists fancy numbers for a customer mobile and the selected operator. loadFancyNumbers wraps a
 * RequestBuilder payload in a SOAP envelope with buildSoapRequest and posts it through the shared
 * Volley queue under the tag "FancyNumber_Req". The JSON is cut out of the reply and STCODE is
 * stored in UserSession. On "0", STMSG (an array or a single object) becomes FancyNumber models in
 * a fresh RecyclerView adapter; other codes show STMSG as an error. onCreate fills the operator
 * spinner and starts a first load; the submit button and the RefreshListener callback reload, and
 * the options menu depends on SessionValues set in onCreate.
 */
package com.zenranex;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.allmodulelib.HelperLib.DBHelper;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.SessionValues;
import com.allmodulelib.models.OperatorItem;
import com.allmodulelib.models.UserSession;
import com.crashlytics.android.Crashlytics;
import com.zenranex.adapters.FancyNumberAdapter;
import com.zenranex.adapters.SpinnerOperatorAdapter;
import com.zenranex.crash.CrashHandler;
import com.zenranex.listeners.RefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FancyNumber extends BaseActivity implements RefreshListener{

    Spinner operatorSpinner;
    SpinnerOperatorAdapter operatorAdapter;
    Button submitButton;
    EditText customerMobileField;
    /**
     * selectedOperatorCode starts empty and changes only in the spinner listener; mobileNumber is
     * refreshed at the start of every load.
     */
    String selectedOperatorCode = "", serviceId, mobileNumber;
    ArrayList<OperatorItem> operatorList;
    /**
     * Despite its name, this list shows the fancy number results; each load gives it a new
     * adapter.
     */
    RecyclerView lastRechargeView;

    /**
     * Each call sends a new request using the current mobile text and selectedOperatorCode; no
     * input is validated here.
     */
    private void loadFancyNumbers() {

        try
        {
            BasePage.showProgressDialog(FancyNumber.this);

            // trim drops surrounding spaces only; an empty field is sent as an empty mobile.
            mobileNumber = customerMobileField.getText().toString().trim();

            final String input = RequestBuilder.fancyNumberListRequest(mobileNumber, selectedOperatorCode);
            // buildSoapRequest is inherited through BaseActivity and wraps the payload for the
            // "FancyNumberList" operation.
            final String requestBody = buildSoapRequest(input, "FancyNumberList");

            Request<String> volleyRequest = new StringRequest(Request.Method.POST, "https://www.topup-portal.example/webservice/service.asmx",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("FancyNumber", response);
                            AppController.getInstance().getRequestQueue().cancelAll("FancyNumber_Req");
                            try {

                                // Keeps only the text from the first "{" to the last "}"; with no
                                // brace, substring(-1, 0) throws and the catch shows the general
                                // error.
                                int startIndex = response.indexOf("{");
                                int endIndex = response.lastIndexOf("}");
                                response = response.substring(startIndex, endIndex + 1);
                                JSONObject jsonObject = new JSONObject(response);
                                Log.d("jsonObject", "" + jsonObject);
                                JSONObject jObj = jsonObject.getJSONObject("MRRESP");
                                com.allmodulelib.model.FancyNumber hm = null;
                                ArrayList<com.allmodulelib.model.FancyNumber> collectionListData;
                                UserSession.setStcode(jObj.getString("STCODE"));
                                // STMSG is read as a plain Object because it may be an array, a
                                // single object or message text; on nonzero codes it is appended
                                // to the error message as is.
                                Object isJSON = jObj.get("STMSG");

                                if (UserSession.getStcode().equals("0")) {

                                    // A new list on each reply means earlier results are replaced,
                                    // not appended; if STMSG is neither an array nor an object, an
                                    // empty adapter clears the view.
                                    collectionListData = new ArrayList<com.allmodulelib.model.FancyNumber>();

                                    if (isJSON instanceof JSONArray) {

                                        // Each element must carry ANO, AMT, MOBILE, MNP and
                                        // OPRNAME; one missing key throws JSONException, so no
                                        // rows are shown at all.
                                        JSONArray contacts = jObj.getJSONArray("STMSG");

                                        for (int i = 0; i < contacts.length(); i++) {

                                            JSONObject c = contacts.getJSONObject(i);
                                            hm = new com.allmodulelib.model.FancyNumber();

                                            hm.setAno(c.getString("ANO"));
                                            hm.setAmount(c.getString("AMT"));
                                            hm.setMobile(c.getString("MOBILE"));
                                            hm.setMnp(c.getString("MNP"));
                                            hm.setOperatorName(c.getString("OPRNAME"));

                                            collectionListData.add(hm);

                                        }
                                    }
                                    else if (isJSON instanceof JSONObject) {

                                        // A single match comes back as a plain object rather than
                                        // a one-element array and is read with the same keys.
                                        JSONObject c = jObj.getJSONObject("STMSG");
                                        hm = new com.allmodulelib.model.FancyNumber();

                                        hm.setAno(c.getString("ANO"));
                                        hm.setAmount(c.getString("AMT"));
                                        hm.setMobile(c.getString("MOBILE"));
                                        hm.setMnp(c.getString("MNP"));
                                        hm.setOperatorName(c.getString("OPRNAME"));

                                        collectionListData.add(hm);
                                    }

                                    // adapter for last recharge view
                                    FancyNumberAdapter adapter = new FancyNumberAdapter(FancyNumber.this, R.layout.fancy_custom_row, collectionListData);
                                    lastRechargeView.setAdapter(adapter);

                                    BasePage.closeProgressDialog();

                                }
                                else if(UserSession.getStcode().equals("1")){

                                    BasePage.closeProgressDialog();
                                    BasePage.showMessage(FancyNumber.this,"FancyNumber " + " " + isJSON, R.drawable.error);
                                }
                                else {
                                    //Show error alert
                                    BasePage.closeProgressDialog();
                                    BasePage.showMessage(FancyNumber.this,"FancyNumber " + " " + isJSON, R.drawable.error);
                                }

                            } catch (Exception ex) {
                                // Parse failures are logged to Crashlytics and shown as the
                                // general error.
                                ex.printStackTrace();

                                Crashlytics.logException(ex);
                                BasePage.closeProgressDialog();
                                BasePage.showMessage(FancyNumber.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("FancyNumber", "Error: " + error.getMessage());

                            Crashlytics.logException(error);
                            BasePage.closeProgressDialog();

                            // NoConnectionError extends NetworkError in Volley, so it must be
                            // tested first to get its own message.
                            if (error instanceof TimeoutError) {
                                BasePage.showMessage(FancyNumber.this,"FancyNumber " + " " + getResources().getString(R.string.timeout) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                            } else if (error instanceof NoConnectionError) {
                                BasePage.showMessage(FancyNumber.this,"FancyNumber " + " " + getResources().getString(R.string.checkinternet), R.drawable.error);
                            } else if (error instanceof AuthFailureError) {
                                BasePage.showMessage(FancyNumber.this,"FancyNumber " + " " + getResources().getString(R.string.networkAuth) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                            } else if (error instanceof ServerError) {
                                BasePage.showMessage(FancyNumber.this,"FancyNumber " + " " + getResources().getString(R.string.serverError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                            } else if (error instanceof NetworkError) {
                                BasePage.showMessage(FancyNumber.this,"FancyNumber " + " " + getResources().getString(R.string.networkError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                            }else
                            {
                                BasePage.showMessage(FancyNumber.this,"FancyNumber " + " " + getResources().getString(R.string.error_occured) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                            }

                        } //end of error
                    }//end of listener
            )
            {
                /**
                 * Sends the SOAP envelope as the request body.
                 */
                @Override
                public byte[] getBody() {
                    // String.getBytes uses the platform default charset, which is UTF-8 on
                    // Android.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // application/soap+xml is the SOAP 1.2 media type, matching the envelope sent
                    // in getBody.
                    return "application/soap+xml";
                }
            };
            //end of main request

            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(BasePage.requestTimeout, 1, 1.0f));
            // The tag lets onResponse cancel any other queued fancy number requests.
            AppController.getInstance().addToRequestQueue(volleyRequest, "FancyNumber_Req");

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onSuccess() {
        // The refresh callback reloads using whatever mobile text and operator are current.
        loadFancyNumbers();
    }

    @Override
    public void onBackPressed() {
        // drawerLayout is inherited and may be null; an open drawer is closed first, so a second
        // back press leaves the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(8388611)) {
            drawerLayout.closeDrawer(8388611);

        } else {

            Intent mainIntent = new Intent(this, HomePage.class);
            // With CLEAR_TOP, an existing HomePage in the task is brought forward and the screens
            // above it are removed, instead of a second copy being stacked.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fancynumber);

        // The type check installs CrashHandler only once as the process-wide handler, not again
        // each time this screen is created.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ActionBar ab = getSupportActionBar();

        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The font tag in the HTML makes the action bar title render white.
        ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+getResources().getString(R.string.lbl_fancynumber)+"</font>"));

        new DBHelper(this);

        serviceId = getResources().getString(R.string.fancynumberserviceid);
        operatorSpinner = (Spinner) findViewById(R.id.fncyoprList);
        customerMobileField = (EditText) findViewById(R.id.pCustomermobile);
        submitButton = (Button) findViewById(R.id.submit_fancy);
        lastRechargeView = (RecyclerView) findViewById(R.id.last_recharge);

        //for last recharge view initialization
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        lastRechargeView.setLayoutManager(layoutManager);
        lastRechargeView.setItemAnimator(new DefaultItemAnimator());

        operatorList = new ArrayList<OperatorItem>();
        operatorList = getOperatorList(FancyNumber.this, serviceId, "pr", "PayUMoneySDK Sample");

        operatorAdapter = new SpinnerOperatorAdapter(FancyNumber.this, R.layout.spinner_item_row, operatorList, "pr");
        operatorSpinner.setAdapter(operatorAdapter);

        try {
            String membercode = UserSession.getMemberCode();
            String balance = UserSession.getBalance();

            // Both values are parsed only when neither is empty. A non-integer such as "12.50"
            // makes parseInt throw; memberCode is assigned first, so it may already be updated
            // when balance fails.
            if (!membercode.equalsIgnoreCase("") && !balance.equalsIgnoreCase(""))
            {
                SessionValues.memberCode = Integer.parseInt(UserSession.getMemberCode());
                SessionValues.balance = Integer.parseInt(UserSession.getBalance());
            }

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            Crashlytics.logException(nfe);
        }

        AlertDialog.Builder errorDialog = new AlertDialog.Builder(FancyNumber.this);
        AlertDialog.Builder Successdialog = new AlertDialog.Builder(FancyNumber.this);

        // This runs before the spinner listener is attached, so the first request sends an empty
        // operator code.
        loadFancyNumbers();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadFancyNumbers();
            }
        });

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                OperatorItem item = operatorAdapter.getItem(position);
                // Selecting an operator only stores its code; the list reloads on the next submit
                // or refresh.
                selectedOperatorCode = item.getOperatorCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(SessionValues.memberCode >=  SessionValues.balance)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_rt, menu);
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_signout, menu);
        }

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids that match neither case do nothing, but true is still returned.
        int id = item.getItemId();

        switch(id)
        {
            case R.id.action_recharge_status:
                showRechargeStatus(this);
                break;

            case R.id.action_signout:
                signOut(this);
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the progress dialog when leaving the screen mid-request; a reply that arrives
        // later closes it again and still updates the list.
        BasePage.closeProgressDialog();
    }
}
