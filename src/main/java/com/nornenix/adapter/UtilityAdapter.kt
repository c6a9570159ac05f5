/*
 * Lists utility services as icon-and-name rows and opens a service screen when one is tapped. At
 * bind time the icon is looked up as a drawable named "img_st" plus the service type and loaded
 * with Picasso, with a placeholder image as the fallback. A tap starts one of two service
 * activities, chosen by pageName, and passes the service type and page name as extras. It then
 * finishes the hosting Activity with a slide transition.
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
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.MainActivity
import com.nornenix.NPOtherUtilityService
import com.nornenix.NPUtilityService
import com.nornenix.R
import com.nornenix.model.TransactionItem
import com.squareup.picasso.Picasso

class UtilityAdapter(
    private val context: Context,
    private val items:ArrayList<TransactionItem>,
    private val pageName:String) : RecyclerView.Adapter<UtilityAdapter.ViewHolder>() {

    init {
        MainActivity()
    }

    class ViewHolder(val row: View) : RecyclerView.ViewHolder(row) {
        val text = row.findViewById<TextView>(R.id.item_text)
        val image = row.findViewById<ImageView>(R.id.item_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cellForRow = inflater.inflate(R.layout.np_linearlayout_row,parent,false)
        return ViewHolder(cellForRow)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.text.text = item.serviceName

        // Uses the bundled drawable for this service type, or the placeholder when none exists
        val imageName = "img_st" + item.serviceType
        // getIdentifier returns 0 when no drawable has that name; for example, serviceType "5"
        // looks up img_st5.
        val resourceId = context.resources.getIdentifier(imageName, "drawable", context.packageName)
        if (resourceId != 0) {
            // fit() scales the image to the ImageView, so Picasso waits until the view has been
            // measured before loading.
            Picasso.get().load(resourceId).fit().placeholder(R.drawable.npic_imagenotavailable).error(R.drawable.npic_imagenotavailable).into(holder.image)
        }else{
            try {
                Picasso.get().load(R.drawable.npic_imagenotavailable).fit().placeholder(R.drawable.npic_imagenotavailable).error(R.drawable.npic_imagenotavailable).into(holder.image)
            }catch(e:Exception){e.printStackTrace()}


        }
        // If pageName equals the otherutility string, the tap opens NPOtherUtilityService; any
        // other value opens NPUtilityService.
        holder.row.setOnClickListener{
            var intent=Intent(context, NPUtilityService::class.java)
            if (pageName==context.resources.getString(R.string.otherutility))
            {
                intent=Intent(context,NPOtherUtilityService::class.java)
            }
            intent.putExtra("sertype",item.serviceType)
            intent.putExtra("pagenm",pageName)
            // The context is cast to Activity only after the new screen has been started, so a
            // context that is not an Activity throws ClassCastException at that point.
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left)
            (context as Activity).finish()

        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
