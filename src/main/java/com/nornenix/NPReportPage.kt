package com.nornenix

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.callback.ResponseCallback
import com.nornenix.model.ReportItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A list screen of the AEPS module: one request to the backend when it opens; the rows of the
 * reply (an STMSG array) are shown by the screen's adapter.
 */
abstract class NPReportPage : NPPlainPage() {

    protected lateinit var reportList: RecyclerView

    /** The request fields inside MRREQ, starting with REQTYPE. */
    protected abstract fun reportRequest(): String

    /** The SOAP operation on AppService.asmx. */
    protected abstract fun reportMethod(): String

    /** Puts an adapter over the rows on reportList. */
    protected abstract fun showRows(rows: JSONArray)

    override fun pageLayout(): Int = R.layout.np_reportpage

    protected open fun listLayout(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    /** The fields a settlement row and a wallet row share. */
    protected fun reportItem(row: JSONObject): ReportItem {
        val item = ReportItem()
        item.amount = row.getString("AMT")
        item.transactionId = row.getString("TRNID")
        item.date = row.getString("TRNDATE")
        item.accountNo = row.getString("ACNO")
        item.status = row.getString("STATUS")
        item.bankRefNo = row.getString("BRNO")
        return item
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reportList = findViewById(R.id.np_rvreport)
        reportList.layoutManager = listLayout()
        callWebService(reportRequest(), reportMethod(), "AppService.asmx", this, object : ResponseCallback {
            override fun onResponse(jsonObject: JSONObject) {
                try {
                    if (jsonObject.getInt("STCODE") == 0) {
                        showRows(jsonObject.getJSONArray("STMSG"))
                    } else {
                        showMessage(this@NPReportPage, jsonObject.getString("STMSG"), R.drawable.nperror)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    showMessage(this@NPReportPage, getString(R.string.nperror_occured), R.drawable.nperror)
                }
            }
        })
    }
}
