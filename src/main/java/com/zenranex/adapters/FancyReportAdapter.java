/*
 * Read-only RecyclerView adapter listing fancy number records with their booking date and status.
 * onCreateViewHolder inflates the layout given at construction, FancyReportViewHolder finds the
 * seven text views, and onBindViewHolder copies the record's fields into them. Rows have no click
 * handling.
 */
package com.zenranex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.model.FancyNumber;
import com.zenranex.R;

import java.util.List;

public class FancyReportAdapter extends RecyclerView.Adapter<FancyReportAdapter.FancyReportViewHolder> {
    private List<FancyNumber> items;
    private int layoutResId;

    /**
     * The context argument is not stored. The list is kept by reference, so the caller's later
     * changes show after a notify call.
     */
    public FancyReportAdapter(Context context, int layoutResId, List<FancyNumber> items) {
        this.items = items;
        this.layoutResId = layoutResId;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FancyReportViewHolder holder, final int position) {
        // Uses the bind position directly; all seven fields are set on each bind, so reused rows
        // keep nothing from before.
        FancyNumber person = items.get(position);
        holder.autoNumberText.setText(person.getAutoNumber());
        holder.operatorText.setText(person.getOperator());
        holder.mnpCodeText.setText(person.getMnpCode());
        holder.mobileNumberText.setText(person.getMobileNumber());
        holder.amountText.setText(person.getAmount());
        holder.trnDateText.setText(person.getTrnDate());
        holder.mnpStatusText.setText(person.getMnpStatus());

    }

    @Override
    public FancyReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new FancyReportViewHolder(itemView);
    }


    /**
     * The layout must contain all seven ids; each text view is used without a null check.
     */
    static class FancyReportViewHolder extends RecyclerView.ViewHolder {
        TextView autoNumberText, mobileNumberText, amountText, operatorText, mnpCodeText, trnDateText, mnpStatusText;

        FancyReportViewHolder(View view) {
            super(view);
            autoNumberText = (TextView) view.findViewById(R.id.fancy_autonumber);
            mobileNumberText = (TextView) view.findViewById(R.id.fancy_mobilenumber);
            amountText = (TextView) view.findViewById(R.id.fancy_amount);
            operatorText = (TextView) view.findViewById(R.id.fancy_operator);
            mnpCodeText = (TextView) view.findViewById(R.id.fancy_mnpcode);
            trnDateText = (TextView) view.findViewById(R.id.fancy_trndate);
            mnpStatusText = (TextView) view.findViewById(R.id.fancy_mnpstatus);
            RecyclerView recyclerView1 = (RecyclerView) view.findViewById(R.id.Fancy_Report);
        }
    }
}
