/*
 * Utility transaction report. NPReportPage sends reportRequest to NPWA_UBTrnReport, and showRows
 * copies eleven fields of each STMSG row into a TransactionItem for TransactionAdapter. The class
 * is open, so NPOtherUtilitytransactionReport reuses this method and row handling with its own
 * request and title.
 */
package com.nornenix

import com.nornenix.model.TransactionItem
import org.json.JSONArray

/**
 * The utility bill transactions; a row opens the BBPS receipt and the complaint dialog.
 */
open class NPUtilitytransactionReport : NPReportPage() {

    override fun pageTitle(): String = getString(R.string.utilityreport)

    override fun reportRequest(): String = "<REQTYPE>NPWAUBTR</REQTYPE>"

    override fun reportMethod(): String = "NPWA_UBTrnReport"

    override fun showRows(rows: JSONArray) {
        val items = ArrayList<TransactionItem>()
        for (i in 0 until rows.length()) {
            val row = rows.getJSONObject(i)
            val item = TransactionItem()
            item.amount = row.getString("AMT")
            item.serviceName = row.getString("SERNM")
            item.transactionId = row.getString("TRNID")
            item.customerNo = row.getString("CUSTNO")
            item.transactionDate = row.getString("TRNDATE")
            // Each row has its own STMSG field, separate from the reply-level STMSG array the rows
            // came in.
            item.statusMessage = row.getString("STMSG")
            item.status = row.getString("STATUS")
            item.serviceId = row.getString("SERID")
            item.providerId = row.getString("PROID")
            item.operatorId = row.getString("OPRID")
            item.serviceType = row.getString("SERTYPE")
            items.add(item)
        }
        reportList.adapter = TransactionAdapter(items, this)
    }
}
