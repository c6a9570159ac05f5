/*
 * Shows menu entries as icon-and-label rows and turns a tap into navigation. Each row's click
 * listener compares the item's title with string resources from top to bottom, and the first match
 * picks the activity to start. Some targets also get a "pagenm" extra. After starting the
 * activity, the adapter casts its context to Activity, applies a slide transition and finishes
 * that Activity, so it must be created with an Activity. One title instead clears four cached
 * database tables and stays on the screen, and a title that matches nothing does nothing.
 */
package com.nornenix.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.DatabaseHelper
import com.nornenix.NPAEPSReport
import com.nornenix.NPAdharPayReport
import com.nornenix.NPOtherUtilitytransactionReport
import com.nornenix.NPPaytmUPIReport
import com.nornenix.NPReportList
import com.nornenix.NPSettingsList
import com.nornenix.NPSettlementReport
import com.nornenix.NPUtilityCategory
import com.nornenix.NPUtilitytransactionReport
import com.nornenix.NPWallet
import com.nornenix.NPWalletReport
import com.nornenix.NP_IPCreditcardReport
import com.nornenix.R
import com.nornenix.common.AppUtils
import com.nornenix.model.MenuItem2

/**
 * The items list sets the row order and count; context supplies the resources, starts the
 * activities and, on a click, is cast to Activity.
 */
class MenuAdapter(private val context: Context, private val items: ArrayList<MenuItem2>) :
    RecyclerView.Adapter<MenuAdapter.ViewHolder>() {

    /**
     * Finds the label and icon views once per inflated row, so that binding only sets what they
     * show.
     */
    class ViewHolder(val row: View) : RecyclerView.ViewHolder(row) {
        val text = row.findViewById<TextView>(R.id.item_text)
        val image = row.findViewById<ImageView>(R.id.item_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cellForRow = inflater.inflate(R.layout.np_linearlayout_row, parent, false)
        return ViewHolder(cellForRow)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.text.text = item.title
        holder.image.setImageResource(item.icon)
        // The listener is replaced on each bind and holds this position's item, so a recycled row
        // acts on its current item only.
        holder.row.setOnClickListener {
            // It is left unassigned only on branches that return, so it is always set by the time
            // startActivity is reached.
            var intent: Intent?

            if (item.title == context.resources.getString(R.string.utility)) {
                intent = Intent(context, NPUtilityCategory::class.java)
                // Here pagenm is the literal "Home", while the two report branches below pass
                // their own title text.
                intent.putExtra("pagenm", "Home")
            } else if (item.title == context.resources.getString(R.string.wallet)) {
                intent = Intent(context, NPWallet::class.java)
            } else if (item.title == context.resources.getString(R.string.report)) {
                intent = Intent(context, NPReportList::class.java)
            } else if (item.title == context.resources.getString(R.string.npsettings)) {
                intent = Intent(context, NPSettingsList::class.java)
            } else if (item.title == context.resources.getString(R.string.walletreport)) {
                intent = Intent(context, NPWalletReport::class.java)
            } else if (item.title == context.resources.getString(R.string.utilityreport)) {
                intent = Intent(context, NPUtilitytransactionReport::class.java)
                intent.putExtra("pagenm", context.resources.getString(R.string.utilityreport))
            } else if (item.title == context.resources.getString(R.string.np_settlemntrpt)) {
                intent = Intent(context, NPSettlementReport::class.java)
            } else if (item.title == context.resources.getString(R.string.npotherutilityreport)) {
                intent = Intent(context, NPOtherUtilitytransactionReport::class.java)
                intent.putExtra(
                    "pagenm",
                    context.resources.getString(R.string.npotherutilityreport)
                )
            } else if (item.title == context.resources.getString(R.string.nprefresh)) {

                // Clears the locally cached tables so they are loaded again
                try {
                    // A new helper is built on each tap, for the database named "NP" plus
                    // AppUtils.databaseSuffix() at AppUtils.databaseVersion().
                    val db = DatabaseHelper(
                        context,
                        "NP" + AppUtils.databaseSuffix(),
                        null,
                        AppUtils.databaseVersion()
                    )
                    // The service, operator, category and parameter tables are emptied in this
                    // order. If one clear throws, the later ones are skipped and the catch shows
                    // the exception message.
                    db.clearTable(db.serviceTableName())
                    db.clearTable(db.operatorTableName())
                    db.clearTable(db.categoryTableName())
                    db.clearTable(db.parameterTableName())
                    Toast.makeText(
                        context,
                        context.resources.getString(R.string.nprefresh) + "Successfully",
                        Toast.LENGTH_LONG
                    ).show()

                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                }
                // This returns only from the listener, so the menu stays open and no transition or
                // finish runs.
                return@setOnClickListener
            }
            else if (item.title == context.resources.getString(R.string.aepsreport)) {
                intent = Intent(context, NPAEPSReport::class.java)
            } else if (item.title == context.resources.getString(R.string.np_aadharpayrpt)) {
                intent = Intent(context, NPAdharPayReport::class.java)
            } else if (item.title == context.resources.getString(R.string.np_creditippayrpt)) {
                intent = Intent(context, NP_IPCreditcardReport::class.java)
            } else if (item.title == context.resources.getString(R.string.np_paytmupirpt)) {
                intent = Intent(context, NPPaytmUPIReport::class.java)
            }  else {
                // A title that equals none of the resource strings is ignored.
                return@setOnClickListener
            }

            // overridePendingTransition comes right after startActivity so that it applies to this
            // launch. The cast throws ClassCastException if the context is not an Activity.
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(
                R.anim.pull_in_right,
                R.anim.push_out_left
            )
            // The cast above smart-casts context to Activity, which makes finish() callable; it
            // removes the menu screen from the back stack.
            context.finish()

        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
