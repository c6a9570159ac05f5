/*
 * Utility category grid. NPReportPage requests NPWAUC from NPWA_UtilityCategory, and showRows
 * keeps each row's service name and type for UtilityAdapter, three tiles per row.
 */
package com.nornenix

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.adapter.UtilityAdapter
import com.nornenix.model.TransactionItem
import org.json.JSONArray

/**
 * The utility service categories; a tile opens the service screen for its service type.
 */
class NPUtilityCategory : NPReportPage() {

    override fun pageTitle(): String = getString(R.string.utility)

    override fun reportRequest(): String = "<REQTYPE>NPWAUC</REQTYPE>"

    override fun reportMethod(): String = "NPWA_UtilityCategory"

    override fun listLayout(): RecyclerView.LayoutManager = GridLayoutManager(this, 3)

    override fun showRows(rows: JSONArray) {
        val items = ArrayList<TransactionItem>()
        for (i in 0 until rows.length()) {
            val row = rows.getJSONObject(i)
            val item = TransactionItem()
            item.serviceName = row.getString("SERNM")
            item.serviceType = row.getString("SERTYPE")
            items.add(item)
        }
        // The pagenm this screen was opened with is passed on to UtilityAdapter. When it is
        // absent, "Home" is used.
        reportList.adapter = UtilityAdapter(this, items, intent.getStringExtra("pagenm") ?: "Home")
    }
}
