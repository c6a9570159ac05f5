/*
 * List adapter that shows complaint records with id, type, date, description, reply and a status
 * coloured by its value. getView delegates to getCustomView, which inflates a row only when no
 * recycled view is given. The row's text views are kept in a ReportViewHolder set as the view's
 * tag, and each call rebinds all fields.
 */
package com.zenranex.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allmodulelib.model.Complaint;
import com.zenranex.R;

import java.util.ArrayList;

public class ReportArrayAdapter extends ArrayAdapter<Complaint> {
    Context context;
    int layoutResId;
    ArrayList<Complaint> items = new ArrayList<>();

    /**
     * The context must be an Activity, because getCustomView casts it to reach its layout
     * inflater.
     */
    public ReportArrayAdapter(Context context, int layoutResourceId, ArrayList<Complaint> data) {
        super(context, layoutResourceId, data);

        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = data;
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {

        View mySpinner = convertView;
        ReportViewHolder holder = null;
        if (mySpinner == null) {
            // A recycled convertView is expected to come from this adapter, since its tag is read
            // back as a ReportViewHolder.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            mySpinner = inflater.inflate(layoutResId, parent, false);
            holder = new ReportViewHolder();
            holder.idText = (TextView) mySpinner.findViewById(R.id.c_id);
            holder.typeText = (TextView) mySpinner.findViewById(R.id.c_type);
            holder.dateText = (TextView) mySpinner.findViewById(R.id.cdate);
            holder.descriptionText = (TextView) mySpinner.findViewById(R.id.description);
            holder.statusText = (TextView) mySpinner.findViewById(R.id.status);
            holder.replyText = (TextView) mySpinner.findViewById(R.id.reply);
            mySpinner.setTag(holder);
        } else {
            holder = (ReportViewHolder) mySpinner.getTag();
        }

        // The record's status must be non-null, because it is compared with equalsIgnoreCase
        // before it is shown.
        Complaint cur = items.get(position);

        holder.idText.setText(cur.getComplaintId());
        holder.typeText.setText(cur.getComplaintType());
        // Description and reply get fixed label prefixes; a null value shows as "null" after the
        // label.
        holder.descriptionText.setText("Description :" + cur.getDescription());
        holder.dateText.setText(cur.getComplaintDate());
        holder.replyText.setText("Reply :" + cur.getReply());


        // Status is matched ignoring case; any other status takes the colour of the row's other
        // text, whatever a reused row showed before.
        if (cur.getStatus().equalsIgnoreCase("PENDING")) {
            holder.statusText.setTextColor(Color.BLUE);
        } else if (cur.getStatus().equalsIgnoreCase("COMPLETED")) {
            holder.statusText.setTextColor(Color.GREEN);
        } else if (cur.getStatus().equalsIgnoreCase("REJECTED")) {
            holder.statusText.setTextColor(Color.RED);
        } else {
            holder.statusText.setTextColor(holder.idText.getTextColors());
        }

        holder.statusText.setText(cur.getStatus());

        return mySpinner;
    }

    /**
     * Holds one row's six text views, so a recycled row skips the findViewById lookups.
     */
    static class ReportViewHolder {
        TextView idText;
        TextView typeText;
        TextView descriptionText;
        TextView statusText;
        TextView dateText;
        TextView replyText;
    }
}
