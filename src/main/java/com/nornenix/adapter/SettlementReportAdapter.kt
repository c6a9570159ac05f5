/*
 * Shows settlement records as rows, one ReportItem per row, inflated from a fixed settlement
 * layout. Each bind copies ten item fields into ten text views that the ViewHolder finds once per
 * row. No listeners or state are kept, so a recycled row shows only the item bound to it last.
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

/**
 * Row count and content come from items alone, and the row layout is fixed in onCreateViewHolder.
 */
class SettlementReportAdapter(
    context: Context,
    private val items: ArrayList<ReportItem>,
    layoutId: Int
) : RecyclerView.Adapter<SettlementReportAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.settelmentrpt_npcustom_row, parent, false)
        return ViewHolder(view)
    }

    /**
     * The settlement id view shows transactionId and the mode view shows transferMode. Every field
     * is set on each bind, so nothing from a reused row's earlier item remains.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.amount.text = item.amount
        holder.settId.text = item.transactionId
        holder.date.text = item.date
        holder.accNo.text = item.accountNo
        holder.status.text = item.status
        holder.bankRefNo.text = item.bankRefNo
        holder.transactionMode.text = item.transferMode
        holder.ifsc.text = item.ifsc
        holder.charge.text = item.charge
        holder.message.text = item.message
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * If an id is missing from the layout, initializing its non-null TextView property throws a
     * NullPointerException.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val settId: TextView = row.findViewById(R.id.txt_npsettid)
        val date: TextView = row.findViewById(R.id.o_date)
        val amount: TextView = row.findViewById(R.id.o_amount)
        val accNo: TextView = row.findViewById(R.id.txt_npacno)
        val status: TextView = row.findViewById(R.id.tstatus)
        val bankRefNo: TextView = row.findViewById(R.id.txt_npbrefno)
        val charge: TextView = row.findViewById(R.id.txt_npcharge)
        val transactionMode: TextView = row.findViewById(R.id.txt_nptrnmode)
        val ifsc: TextView = row.findViewById(R.id.txt_npifsce)
        val message: TextView = row.findViewById(R.id.tstmsg)
    }
}
