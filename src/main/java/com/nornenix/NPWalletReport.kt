/*
 * Wallet report. NPReportPage requests NPWAWR from NPWA_WalletReport, and each row becomes a
 * ReportItem holding only the six shared fields.
 */
package com.nornenix

import com.nornenix.adapter.WalletReportAdapter
import com.nornenix.model.ReportItem
import org.json.JSONArray

/**
 * The AEPS wallet transactions.
 */
class NPWalletReport : NPReportPage() {

    override fun pageTitle(): String = getString(R.string.walletreport)

    override fun reportRequest(): String = "<REQTYPE>NPWAWR</REQTYPE>"

    override fun reportMethod(): String = "NPWA_WalletReport"

    override fun showRows(rows: JSONArray) {
        val items = ArrayList<ReportItem>()
        for (i in 0 until rows.length()) {
            // Unlike in the settlement report, the transfer mode, IFSC, charge and message fields
            // stay empty.
            items.add(reportItem(rows.getJSONObject(i)))
        }
        reportList.adapter = WalletReportAdapter(this, items, R.layout.walletrpt_npcustom_row)
    }
}
