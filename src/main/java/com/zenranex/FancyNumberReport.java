/*
 * Displays fancy-number report rows that FancyReport parsed and stored in the static FancyNumber
 * report list before starting this screen for result. onCreate sets up the action bar and a
 * vertical RecyclerView, then binds a FancyReportAdapter to FancyNumber.getReportList(). The rows
 * shown are whatever that list holds when the screen is created. The options menu depends on the
 * user level, and leaving by back returns RESULT_OK to the caller.
 */
package com.zenranex;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.AppState;
import com.allmodulelib.BasePage;
import com.allmodulelib.model.FancyNumber;
import com.zenranex.adapters.FancyReportAdapter;
import com.zenranex.crash.CrashHandler;

/**
 * Shows the rows FancyReport stored with FancyNumber.setReportList before starting this screen
 * for result.
 */
public class FancyNumberReport extends BaseActivity {

    /**
     * Looked up once in onCreate; it shows no rows until the adapter is set at the end of
     * onCreate.
     */
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fancy_list);


        // Installs the crash handler only when the current default handler is not already one, so
        // a handler set earlier stays in place.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        androidx.appcompat.app.ActionBar actionBar;
        actionBar = this.getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.statusBarColor));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_fancynumber) + "</font>"));
        recyclerView = (RecyclerView) findViewById(R.id.listfancy);


        // The dialog opened here is closed a few lines later in the same call, before the adapter
        // is attached.
        BasePage.showProgressDialog(FancyNumberReport.this);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());



        BasePage.closeProgressDialog();

        // The list is read once here, so it must already be filled by FancyReport; an empty list
        // gives an empty screen.
        com.zenranex.adapters.FancyReportAdapter adapter = new FancyReportAdapter(FancyNumberReport.this, R.layout.fancy_report_custom_row, FancyNumber.getReportList());
        recyclerView.setAdapter(adapter);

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
                showRechargeStatus(FancyNumberReport.this);
                break;


            case R.id.action_signout:
                signOut(FancyNumberReport.this);
                break;


        }
        // Returns true for every item, including ids the switch does not handle.
        return true;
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
                // RESULT_OK goes back to FancyReport, which started this screen with request code
                // 23.
                setResult(Activity.RESULT_OK);
                super.onBackPressed();
            }
        } else {
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.closeProgressDialog();
    }


}
