/*
 * Builds a two-row menu whose rows each show an icon and a title, and opens the report screen for
 * the row picked. Back returns to HomePage.
 */
package com.zenranex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenranex.adapters.IconTitleAdapter;
import com.zenranex.model.CodeMessage;

/**
 * The reports menu: Top-up List and Fancy Report.
 */
public class ReportList extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_list);
        PlainScreen.showTitle(this, getResources().getString(R.string.txt_reports));

        // Each row's code is its icon.
        CodeMessage[] reports = {
                new CodeMessage(R.drawable.report_topup, getResources().getString(R.string.report_topuplist)),
                new CodeMessage(R.drawable.report_fancy, getResources().getString(R.string.report_fancy))
        };
        ListView reportList = (ListView) findViewById(R.id.report_list);
        reportList.setAdapter(new IconTitleAdapter(this, R.layout.icon_title_row, reports));
        // Only position 0 opens TopupList; every other position opens FancyReport. A third row
        // added to reports would therefore also open FancyReport.
        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?> report = (position == 0) ? TopupList.class : FancyReport.class;
                // The menu is not finished, so it stays in the stack under the report it opened.
                startActivity(new Intent(ReportList.this, report));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back skips any earlier screens and returns straight to HomePage.
        PlainScreen.goHome(this);
    }
}
