/*
 * Collects filters for a fancy-number report, posts them as a SOAP request through Volley and, on
 * success, hands the parsed rows to FancyNumberReport. onCreate fills the operator and status
 * spinners, sets both date fields to today and wires date pickers that write the picked day into
 * static date fields and the text views. Submitting calls loadReport, which reads the text views,
 * the status position and the operator code kept by the operator spinner listener, then builds and
 * queues the request. The response listener stores the rows with FancyNumber.setReportList before
 * starting the report screen; every failure ends in an error message.
 */
package com.zenranex;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.AppController;
import com.allmodulelib.AppState;
import com.allmodulelib.BasePage;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.model.FancyNumber;
import com.allmodulelib.models.OperatorItem;
import com.allmodulelib.models.UserSession;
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
import com.crashlytics.android.Crashlytics;
import com.zenranex.adapters.FilterableStringAdapter;
import com.zenranex.adapters.SpinnerOperatorAdapter;
import com.zenranex.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FancyReport extends BaseActivity {

    /**
     * Static, so the values belong to the class rather than one screen; each onCreate resets them
     * to today, and the pickers both read and write them. Months are held 1-based.
     */
    private static int fromYear, fromMonth, fromDay, toYear, toMonth, toDay;
    String defaultDate, fromDate, toDate, serviceId;
    Calendar calendar;
    /**
     * Static so the date listeners can set their text.
     */
    static TextView fromDateView, toDateView;
    Spinner statusSpinner, operatorSpinner;
    ArrayList<OperatorItem> operators;

    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;

    /**
     * Holds the operator code of the selected operator, despite the name, and stays null until the
     * operator spinner first reports a selection.
     */
    String selectedStatusCode;
    Button submitButton;

    SpinnerOperatorAdapter operatorAdapter;

    /**
     * Maps each status label to its code from the resource arrays; loadReport sends the status
     * spinner position instead of a value from this map.
     */
    HashMap<String, String> statusIdMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fancy_report);
        // Sets the crash handler only when the current default handler is not already one, so an
        // earlier one is kept.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ArrayList<String> operatorList = new ArrayList<String>();
        androidx.appcompat.app.ActionBar actionBar;
        actionBar = this.getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.statusBarColor));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_fancynumber) + "</font>"));
        fromDateView = (TextView) findViewById(R.id.setFancyFromdate);
        toDateView = (TextView) findViewById(R.id.setFancyTodate);
        operatorSpinner = (Spinner) findViewById(R.id.fncyoprList);
        statusSpinner = (Spinner) findViewById(R.id.trn_status);
        submitButton = (Button) findViewById(R.id.btn_FancySubmit);
        RecyclerView rvFancy_Report=(RecyclerView)findViewById(R.id.Fancy_Report);

        statusIdMap = new HashMap<String, String>();

        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to store months 1 to 12; the pickers
        // subtract it again when they open.
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;


        // Gives text in day/month/year form without zero padding, such as 5/3/ followed by the
        // year.
        defaultDate = fromDay + "/" + fromMonth + "/" + fromYear;
        fromDateView.setText(defaultDate);
        toDateView.setText(defaultDate);
        serviceId = getResources().getString(R.string.fancynumberserviceid);
        operators = new ArrayList<>();

        // The list returned here replaces the empty list created on the previous line.
        operators = getOperatorList(FancyReport.this, serviceId, "pr", "PayUMoneySDK Sample");

        String[] staticStatus = getResources().getStringArray(R.array.fancystatusOption);
        String[] staticStatusCode = getResources().getStringArray(R.array.fancyStatusid);


        ArrayList<String> statusList = new ArrayList<String>(Arrays.asList(staticStatus));
        // Pairs labels and codes by index, so the code array must be at least as long as the label
        // array or put throws ArrayIndexOutOfBoundsException; a repeated label keeps the code of
        // its last occurrence.
        for (int i=0;i<staticStatus.length;i++)
        {
            statusIdMap.put(staticStatus[i],staticStatusCode[i]);
        }
        operatorAdapter = new SpinnerOperatorAdapter(FancyReport.this,
                R.layout.spinner_item_row, operators,"pr");

        operatorSpinner.setAdapter(operatorAdapter);

        FilterableStringAdapter statusAdapter = new FilterableStringAdapter(FancyReport.this, R.layout.listview_raw, R.id.desc, statusList);
        statusSpinner.setAdapter(statusAdapter);
        fromDateView.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                @SuppressWarnings("deprecation")
                DatePickerDialog.OnDateSetListener fromdatePickerListener = new DatePickerDialog.OnDateSetListener() {

                    // when dialog box is closed, below method will be called.
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        fromYear = selectedYear;
                        // DatePicker months are zero-based: index 2 is stored as month 3.
                        fromMonth = selectedMonth + 1;
                        fromDay = selectedDay;

                        // The trailing space added here is removed by the trim in loadReport
                        // before the date is sent.
                        fromDateView.setText(new StringBuilder().append(fromDay).append("/")
                                .append(fromMonth).append("/").append(fromYear).append(" "));

                    }
                };

                // Subtracting 1 turns the stored month back into the picker's zero-based index, so
                // the dialog opens on the last picked or default from-date.
                fromDatePickerDialog = new DatePickerDialog(FancyReport.this, fromdatePickerListener, fromYear, fromMonth - 1, fromDay);
                fromDatePickerDialog.show();

            }
        });
        toDateView.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                @SuppressWarnings("deprecation")
                DatePickerDialog.OnDateSetListener toDatePickerListener = new DatePickerDialog.OnDateSetListener() {

                    // when dialog box is closed, below method will be called.
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                        toYear = selectedYear;
                        toMonth = selectedMonth + 1;
                        toDay = selectedDay;

                        // Same form as the from-date, trailing space included, which loadReport
                        // trims.
                        toDateView.setText(new StringBuilder().append(toDay).append("/")
                                .append(toMonth).append("/").append(toYear).append(" "));

                    }
                };

                // Opens on the last picked or default to-date, with the month converted back to
                // zero-based.
                toDatePickerDialog = new DatePickerDialog(FancyReport.this, toDatePickerListener, toYear, toMonth - 1, toDay);
                toDatePickerDialog.show();

            }
        });

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                OperatorItem selOp=(OperatorItem) operatorAdapter.getItem(position);
                // The code is read from the operator item at the selected position; nothing clears
                // it when nothing is selected.
                selectedStatusCode=selOp.getOperatorCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReport();
            }
        });
    }

    public void loadReport() {


        BasePage.showProgressDialog(FancyReport.this);
        // Both dates are sent as the text views show them, trimmed, with no check that the
        // from-date precedes the to-date.
        fromDate = fromDateView.getText().toString().trim();
        toDate = toDateView.getText().toString().trim();

        int selectedIndex=statusSpinner.getSelectedItemPosition();
        // The position is shifted down by one, so the first status becomes -1 and the third
        // becomes 1 before it is sent.
        selectedIndex=selectedIndex-1;


        // The request is built from the operator code, both date strings and the shifted status
        // position; a null operator code is passed on as is.
        String rpt_req = RequestBuilder.fancyReportRequest(selectedStatusCode,fromDate,toDate,selectedIndex);
        // Declared final so the anonymous request class can return it from getBody.
        final String msgAccess = buildSoapRequest(rpt_req,"FancyReport");
        try {
            Request<String> req = new StringRequest(Request.Method.POST,
                    "https://www.topup-portal.example/service.asmx",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.d("FancyReport",response);

                            // Cancels any other requests still queued under the same tag used when
                            // this one was queued, so their responses are not delivered after this
                            // one.
                            AppController.getInstance().getRequestQueue().cancelAll("FancyNumber_Req");
                            JSONObject jsonObject;
                            try {

                                // the JSON payload sits between the first '{' and the last '}' of the response
                                String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                // A reply with no '{' makes indexOf return -1 and substring throw;
                                // that, and a missing MRRESP, STCODE or STMSG key, is caught below
                                // and shown as an error.
                                jsonObject = (new JSONObject(jsonString)).getJSONObject("MRRESP");
                                UserSession.setStatusCode(jsonObject.getString("STCODE"));
                                Object mObj = jsonObject.get("STMSG");

                                // Only status code "0" counts as success; any other code shows
                                // whatever STMSG held.
                                if (UserSession.getStatusCode().equals("0")) {

                                    ArrayList<FancyNumber> data = new ArrayList<FancyNumber>();
                                    // STMSG arrives as an array for several rows or a single
                                    // object for one row; each row needs all seven keys, or
                                    // getString throws and the whole reply is reported as an
                                    // error.
                                    if(mObj instanceof  JSONArray) {
                                        JSONArray fancyJsonArray = jsonObject.getJSONArray("STMSG");
                                        for (int i = 0; i < fancyJsonArray.length(); i++) {
                                            JSONObject json_data = fancyJsonArray.getJSONObject(i);
                                            FancyNumber rptdata = new FancyNumber();
                                            rptdata.setTransactionNo(json_data.getString("TNO"));
                                            rptdata.setAmount(json_data.getString("AMT"));
                                            rptdata.setMobile(json_data.getString("MOBILE"));
                                            rptdata.setMnp(json_data.getString("MNP"));
                                            rptdata.setOperatorName(json_data.getString("OPRNAME"));
                                            rptdata.setStatus(json_data.getString("ST"));
                                            rptdata.setTransactionDate(json_data.getString("TDATE"));
                                            data.add(rptdata);
                                        }
                                    }
                                    else if(mObj instanceof JSONObject)
                                    {
                                        JSONObject json_data = jsonObject.getJSONObject("STMSG");

                                        FancyNumber rptdata = new FancyNumber();
                                        rptdata.setTransactionNo(json_data.getString("TNO"));
                                        rptdata.setAmount(json_data.getString("AMT"));
                                        rptdata.setMobile(json_data.getString("MOBILE"));
                                        rptdata.setMnp(json_data.getString("MNP"));
                                        rptdata.setOperatorName(json_data.getString("OPRNAME"));
                                        rptdata.setStatus(json_data.getString("ST"));
                                        rptdata.setTransactionDate(json_data.getString("TDATE"));
                                        data.add(rptdata);
                                    }
                                    else
                                    {
                                        // When STMSG is neither array nor object, its text is kept
                                        // as the status message and the data list stays empty.
                                        UserSession.setStatusMessage(jsonObject.getString("STMSG"));
                                    }
                                    // Must be set before the report screen starts, because
                                    // FancyNumberReport reads this static list in onCreate; an
                                    // empty list still opens that screen.
                                    FancyNumber.setReportList(data);

                                    BasePage.closeProgressDialog();
                                    Intent routeRptAct = new Intent(FancyReport.this, FancyNumberReport.class);
                                    // Request code 23; the report screen sets RESULT_OK when the
                                    // user goes back.
                                    startActivityForResult(routeRptAct, 23);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                } else {
                                    BasePage.closeProgressDialog();
                                    // mObj is shown through its string form, so an array or object
                                    // appears as JSON text.
                                    BasePage.showMessage(FancyReport.this,"FancyReport\n" + mObj, R.drawable.error);
                                }

                            } catch (Exception e) {
                                // Any parse failure is logged to Crashlytics, closes the progress
                                // dialog and shows the exception text.
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                BasePage.closeProgressDialog();
                                BasePage.showMessage(FancyReport.this,"FancyReport" + e, R.drawable.error);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("FancyReport", "Error: " + error.getMessage());
                            // The error is logged before its type picks the message shown to the
                            // user.
                            Crashlytics.logException(error);
                            BasePage.closeProgressDialog();
                            if (error instanceof TimeoutError) {
                                BasePage.showMessage(FancyReport.this, "FancyReport  " + getResources().getString(R.string.timeout) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);

                            } else if (error instanceof NoConnectionError) {
                                BasePage.showMessage(FancyReport.this, "FancyReport  " + getResources().getString(R.string.checkinternet), R.drawable.error);

                            } else if (error instanceof AuthFailureError) {
                                BasePage.showMessage(FancyReport.this, "FancyReport  " + getResources().getString(R.string.networkAuth) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);

                            } else if (error instanceof ServerError) {
                                BasePage.showMessage(FancyReport.this, "FancyReport  " + getResources().getString(R.string.serverError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);

                            } else if (error instanceof NetworkError) {
                                BasePage.showMessage(FancyReport.this, "FancyReport  " + getResources().getString(R.string.networkError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);

                            } else {
                                BasePage.showMessage(FancyReport.this, "FancyReport  " + getResources().getString(R.string.error_occured) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                            }

                        }
                    }) {

                @Override
                public byte[] getBody() {

                    byte[] mn_req = null;

                    // The body is the SOAP envelope built before the request, encoded with the
                    // platform default charset.
                    mn_req = msgAccess
                            .getBytes();
                    return mn_req;
                }

                @Override
                public String getBodyContentType() {
                    // Replaces Volley's default form-encoded content type so the server reads the
                    // body as SOAP XML.
                    return "application/soap+xml";
                }

            };

            // One retry with backoff multiplier 1, which doubles the timeout for the retry: a
            // 30000 ms timeout becomes 60000 ms on the second attempt.
            req.setRetryPolicy(new DefaultRetryPolicy(BasePage.requestTimeout, 1, 1));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req, "FancyNumber_Req");

        } catch (Exception e) {
            e.printStackTrace();
            // Catches failures while building or queueing the request; a failure in the listeners
            // is handled inside them.
            Crashlytics.logException(e);
            BasePage.showMessage(FancyReport.this, "FancyReport" + e, R.drawable.error);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        // Users whose level is at or above the limit get menu_rt; all others get menu_signout.
        if (AppState.userLevel >= AppState.levelLimit) {
            menuInflater.inflate(R.menu.menu_rt, menu);

        } else {
            menuInflater.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.action_recharge_status:
                showRechargeStatus(FancyReport.this);
                break;


            case R.id.action_signout:
                signOut(FancyReport.this);
                break;


        }
        // Returns true for every item, including ids the switch does not handle.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the progress dialog when the screen leaves, so it does not stay up while a
        // request is still pending.
        BasePage.closeProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // drawerLayout comes from the base class and may be null; an open drawer is only closed,
        // and the screen stays.
        DrawerLayout drawer = drawerLayout;
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {

                Intent returnIntent3 = new Intent(FancyReport.this, ReportList.class);
                // CLEAR_TOP clears the activities above ReportList when it is already on the back
                // stack, and finish removes this screen as well.
                returnIntent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(returnIntent3);
                finish();
            }
        } else {

            Intent returnIntent3 = new Intent(FancyReport.this, ReportList.class);
            // Same exit path as when a drawer exists but is closed.
            returnIntent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(returnIntent3);
            finish();
        }

    }
}
