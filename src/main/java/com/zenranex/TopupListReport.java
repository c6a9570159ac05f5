/*
 * Turns each item of the static TopupReportItem.getReportList into a four-line text row for
 * DescriptionAdapter. It sends no request of its own, so it shows whatever list was stored last.
 */
package com.zenranex;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.allmodulelib.beans.TopupReportItem;
import com.zenranex.adapters.DescriptionAdapter;
import com.zenranex.beans.DescriptionItem;

import java.util.ArrayList;

/**
 * Shows the top-up list that TopupList's GetTopupList call loaded, one member's top-up per row.
 */
public class TopupListReport extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topup_list_report);
        PlainScreen.showTitle(this, getResources().getString(R.string.topuplist));

        // For example, firm F with code M1 gives "F (M1)", then a line with order date and amount,
        // a line with the payment mode, and a line with top-up date and amount.
        ArrayList<DescriptionItem> rows = new ArrayList<DescriptionItem>();
        // An empty stored list gives an empty screen.
        for (TopupReportItem item : TopupReportItem.getReportList()) {
            rows.add(new DescriptionItem(item.getFirmName() + " (" + item.getMemberCode() + ")"
                    + "\nOrder : " + item.getOrderDate() + "  Amount : " + item.getOrderAmount()
                    + "\nMode : " + item.getPaymentMode()
                    + "\nTop-up : " + item.getTopupDate() + "  Amount : " + item.getTopupAmount()));
        }
        ListView reportView = (ListView) findViewById(R.id.topup_report_list);
        reportView.setAdapter(new DescriptionAdapter(this, R.layout.description_row, rows));
    }

    /**
     * TopupList finished when it opened this screen, so back goes where TopupList's back goes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ReportList.class);
        // CLEAR_TOP closes any screens above a ReportList that is already in the stack, instead of
        // stacking a second ReportList on top of this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
