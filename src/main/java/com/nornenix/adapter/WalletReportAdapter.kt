/*
 * Shows wallet transactions as rows from a fixed wallet report layout, copying six ReportItem
 * fields into text views on each bind. Rows keep no listeners or state of their own.
 */
package com.nornenix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.R
import com.nornenix.model.ReportItem

class WalletReportAdapter(context: Context, private val items: ArrayList<ReportItem>, layoutId: Int) :
    RecyclerView.Adapter<WalletReportAdapter.ViewHolder>() {

    /**
     * The six views are found once in init and reused for every item this row is bound to.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val date: TextView
        val amount: TextView
        val bankRefNo: TextView
        val mobNo: TextView
        val status: TextView
        val tranId: TextView

        init {
            tranId = row.findViewById(R.id.tranid)
            date = row.findViewById(R.id.o_date)
            amount = row.findViewById(R.id.o_amount)
            mobNo = row.findViewById(R.id.tmobno)
            status = row.findViewById(R.id.tstatus)
            bankRefNo = row.findViewById(R.id.tbrefno)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(R.layout.walletrpt_npcustom_row, parent, false))
    }

    /**
     * The mobile number view is filled from accountNo. All six views are overwritten on each bind,
     * so recycled rows carry nothing over from their previous item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        holder.amount.text = item.amount
        holder.tranId.text = item.transactionId
        holder.date.text = item.date
        holder.mobNo.text = item.accountNo
        holder.status.text = item.status
        holder.bankRefNo.text = item.bankRefNo
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
