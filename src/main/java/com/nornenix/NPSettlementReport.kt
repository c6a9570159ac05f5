/*
 * Settlement report screen. NPReportPage sends NPWASR to NPWA_SettlementReport when the screen
 * opens. showRows turns each STMSG row into a ReportItem for SettlementReportAdapter.
 */
package com.nornenix

import com.nornenix.adapter.SettlementReportAdapter
import com.nornenix.model.ReportItem
import org.json.JSONArray

/**
 * The AEPS settlements to the agent's bank account.
 */
class NPSettlementReport : NPReportPage() {

    override fun pageTitle(): String = getString(R.string.np_settlemntrpt)

    override fun reportRequest(): String = "<REQTYPE>NPWASR</REQTYPE>"

    override fun reportMethod(): String = "NPWA_SettlementReport"

    override fun showRows(rows: JSONArray) {
        val items = ArrayList<ReportItem>()
        for (i in 0 until rows.length()) {
            val row = rows.getJSONObject(i)
            // reportItem fills the fields shared with the wallet report, and each row must also
            // carry TRMD, IFSC, CHARGE and MSG. One missing key in any row drops the whole list,
            // and NPReportPage shows the generic error.
            val item = reportItem(row)
            item.transferMode = row.getString("TRMD")
            item.ifsc = row.getString("IFSC")
            item.charge = row.getString("CHARGE")
            item.message = row.getString("MSG")
            items.add(item)
        }
        reportList.adapter = SettlementReportAdapter(this, items, R.layout.settelmentrpt_npcustom_row)
    }
}
