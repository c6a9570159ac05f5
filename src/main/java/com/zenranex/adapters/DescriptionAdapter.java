/*
 * Binds a list of DescriptionItem objects to rows inflated from the given layout, putting each
 * item's description into the desc TextView. getView creates a row and DescriptionHolder only when
 * no recycled view is passed in, and otherwise takes the holder back from the view's tag.
 */
package com.zenranex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenranex.R;
import com.zenranex.beans.DescriptionItem;

import java.util.ArrayList;

public class DescriptionAdapter extends ArrayAdapter<DescriptionItem> {
    ArrayList<DescriptionItem> items = null;
    int layoutResId;
    /**
     * Both holder and selectedItem are instance fields overwritten on every getView call, so they
     * only reflect the row bound most recently.
     */
    DescriptionHolder holder = null;
    DescriptionItem selectedItem = null;
    private Activity activity;

    public DescriptionAdapter(Activity activity, int layoutResourceId, ArrayList<DescriptionItem> items) {
        super(activity, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
            holder = new DescriptionHolder();

            holder.description = (TextView) view.findViewById(R.id.desc);
            // Keeping the holder in the tag lets a recycled row skip the findViewById lookup on
            // later binds.
            view.setTag(holder);
        } else {
            holder = (DescriptionHolder) view.getTag();
        }
        selectedItem = items.get(position);
        holder.description.setText(selectedItem.getDescription());
        return view;
    }

    static class DescriptionHolder {
        TextView description;
    }
}
