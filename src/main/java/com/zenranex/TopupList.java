/*
 * Collects a date range and an optional member for a top-up report, requests the list, and opens
 * TopupListReport on success. The range is kept in static day, month and year fields that onCreate
 * sets to today and onDateSet overwrites. Picking a member in the autocomplete stores that
 * member's id, code and firm name. Submit checks the range with validateDateRange, checks
 * connectivity, then sends GetTopupList through TopupListTask with the member id and both dates.
 */
package com.zenranex;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;

import com.allmodulelib.AppState;
import com.allmodulelib.asynctask.TopupListTask;
import com.allmodulelib.beans.MemberDetails;
import com.allmodulelib.beans.TopupReportItem;
import com.allmodulelib.interfaces.TopupListCallback;
import com.allmodulelib.models.UserSession;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.crashlytics.android.Crashlytics;
import com.zenranex.adapters.MemberSuggestAdapter;
import com.zenranex.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Calendar;

public class TopupList extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    Button ledgerSubmitButton;
    TextView dateRangeText;
    Calendar calendar;
    /**
     * These fields are static, so the range is shared by all instances of this screen; onCreate
     * resets it to today, and months are stored 1-based.
     */
    private static int endYear;
    private static int startYear;
    private static int startDay;
    private static int endDay;
    private static int endMonth;
    private static int startMonth;
    String fromDate, toDate, dateRange;
    AutoCompleteTextView memberSearch;
    MemberSuggestAdapter memberAdapter;
    ArrayList<MemberDetails> memberList = null;
    Spinner statusSpinner;
    /**
     * Only selectedMemberId starts as an empty string, so a submit without picking a member sends
     * an empty id.
     */
    String selectedMemberCode, selectedFirmName, selectedMemberId = "";

    @Override
    public void onBackPressed() {

        // An open navigation drawer is closed first. Only a back press with the drawer closed
        // leaves for ReportList.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
            Intent intent = new Intent(this, ReportList.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topupreceivelist);
        // A CrashHandler is installed only when the current default handler is not already one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.topuplist) + "</font>"));

        dateRangeText = (TextView) findViewById(R.id.FromToDate);

        statusSpinner = (Spinner) findViewById(R.id.trStatus);
        // The status filter is not used on this screen and stays hidden.
        statusSpinner.setVisibility(View.GONE);

        memberSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2);
        memberSearch.requestFocus();

        memberList = new ArrayList<>();
        ledgerSubmitButton = (Button) findViewById(R.id.btn_ledgerSubmit);

        calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added; for example, index 0 is stored as month 1.
        startMonth = calendar.get(Calendar.MONTH) + 1;
        startDay = calendar.get(Calendar.DAY_OF_MONTH);

        endYear = startYear;
        endMonth = startMonth;
        endDay = startDay;

        // The label reads day/month/year - day/month/year without zero padding, and both ends are
        // today at first.
        dateRange = startDay + "/" + startMonth + "/" + startYear + " - " + endDay + "/" + endMonth + "/" + endYear;
        dateRangeText.setText(dateRange);

        dateRangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker always opens at the calendar captured in onCreate, not at the last
                // chosen range.
                DatePickerDialog dpd = DatePickerDialog.newInstance(TopupList.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dpd.setAutoHighlight(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dpd.setAllowEnterTransitionOverlap(true);
                    dpd.setAllowReturnTransitionOverlap(true);
                }
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        // The adapter is attached only when loadMemberList returns a list, and suggestions start
        // after 3 typed characters.
        if((memberList = loadMemberList(this, "")) != null) {
            memberAdapter = new MemberSuggestAdapter(this, R.layout.autocompletetextview_layout, memberList);
            memberSearch.setThreshold(3);
            memberSearch.setAdapter(memberAdapter);
        }
        memberSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The picked member's firm name, code and id are kept for the next submit.
                if (memberAdapter.getCount() > 0) {
                    hideKeyboard(TopupList.this);
                    MemberDetails md = memberAdapter.getItem(position);
                    selectedFirmName = md.getFirmName();
                    selectedMemberCode = md.getMemberCode();
                    selectedMemberId = md.getMemberId();
                }

            }
        });

        ledgerSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rebuilt from the static fields on each submit, so the strings reflect the latest
                // onDateSet.
                fromDate = startDay + "/" + startMonth + "/" + startYear;
                toDate = endDay + "/" + endMonth + "/" + endYear;

                // Nothing is sent unless validateDateRange accepts the range.
                if (validateDateRange(TopupList.this, startMonth, startYear,
                        startDay, endMonth, endYear, endDay,
                        "validatebothFromToDate")) {
                    try {
                        if ((isInternetAvailable(TopupList.this))) {
                            new TopupListTask(TopupList.this, new TopupListCallback() {
                                @Override
                                public void onListLoaded(ArrayList<TopupReportItem> topUpList) {

                                    // Success is judged by the session status, not by the list
                                    // argument. A status of "0" opens TopupListReport with
                                    // topupreport set to tlist and closes this screen; anything
                                    // else shows the session message.
                                    if (UserSession.getResponseStatus().equals("0")) {

                                        Intent j = new Intent(TopupList.this, TopupListReport.class);
                                        j.putExtra("topupreport", "tlist");
                                        startActivity(j);
                                        finish();

                                    } else {
                                        showMessage(TopupList.this, UserSession.getResponseMessage(), R.drawable.error);
                                    }


                                }
                            }, selectedMemberId, fromDate, toDate, "FIRMNAME", "MEMBERCODE", "ORDERDATE", "ORDERAMT",
                                    "PAYMENTMODE", "TOPUPDATE", "TOPUPAMT").requestList("GetTopupList");
                        } else {
                            showMessage(TopupList.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        }
                    } catch (Exception ex) {
                        // If starting the request fails, the exception is logged to Crashlytics
                        // and a new CrashHandler is set as the default handler.
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(TopupList.this));
                    }
                }
            }
        });

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd,
                         int monthOfYearEnd, int dayOfMonthEnd) {
        // monthOfYear and monthOfYearEnd arrive 0-based and are shifted by 1 to match onCreate,
        // and the label is rebuilt in the same format.
        startDay = dayOfMonth;
        startMonth = monthOfYear + 1;
        startYear = year;
        endDay = dayOfMonthEnd;
        endMonth = monthOfYearEnd + 1;
        endYear = yearEnd;
        String selectedRange = startDay + "/" + startMonth + "/" + startYear + " - " + endDay + "/" + endMonth + "/" + endYear;
        dateRangeText.setText(selectedRange);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Uses the same level rule as SendBalance. A NumberFormatException here is logged to
        // Crashlytics, and the method still returns true.
        try {
            MenuInflater inflater = getMenuInflater();
            if (AppState.userLevel >= AppState.levelLimit) {
                inflater.inflate(R.menu.menu_rt, menu);
            } else {
                inflater.inflate(R.menu.menu_signout, menu);
            }
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_recharge_status) {
            showRechargeStatus(TopupList.this);
        } else if (id == R.id.action_signout) {
            signOut(this);
        }

        // True is returned for every item, handled or not.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the progress dialog on pause keeps it from staying open while the screen is not
        // in front, for example while a request is still running.
        closeProgressDialog();

    }


}
