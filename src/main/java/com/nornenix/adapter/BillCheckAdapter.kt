package com.nornenix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.R
import com.nornenix.model.BillItem

/**
 * Shows each bill as a checkbox inflated from the layout id len, and reports the checked amounts
 * to the hosting context.
 */
class BillCheckAdapter(
    private val context: Context,
    private val items:ArrayList<BillItem>,
    private val len:Int) : RecyclerView.Adapter<BillCheckAdapter.ViewHolder>() {

    /**
     * Amounts of checked bills, in check order; duplicates are kept, and remove drops only the
     * first equal entry.
     */
    private var checkedNames= ArrayList<String>()
    /** Positions of the checked bills, so that a recycled row shows its own bill's state. */
    private val checkedPositions = HashSet<Int>()
    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        val checkBox = item.findViewById<AppCompatCheckBox>(R.id.chkamt)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cellForRow = inflater.inflate(len,parent,false)
        return ViewHolder(cellForRow)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        // For example, title "Bill" and amount "100" display as "Bill\n Rs100".
        holder.checkBox.text=item.title+"\n Rs"+item.amount
        // On every change the same list object is passed to context, which must implement
        // npcheckedlist; checking a bill whose amount is null throws. The old row's listener is
        // dropped before the box takes this bill's state.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = checkedPositions.contains(position)
        holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                checkedNames.add(item.amount!!)
                checkedPositions.add(position)
            } else {
                checkedNames.remove(item.amount)
                checkedPositions.remove(position)
            }
            (context as npcheckedlist).onCheckedListChanged(checkedNames)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
