/*
 * Spinner adapter that renders each SpinnerItem's description into the layout given at
 * construction. getView and getDropDownView both route to getItemView, so the closed spinner and
 * its drop-down list look the same.
 */
package com.zenranex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allmodulelib.model.SpinnerItem;
import com.zenranex.R;

import java.util.ArrayList;

public class DropDownArrayAdapter extends ArrayAdapter<SpinnerItem> {

    ArrayList<SpinnerItem> items;
    int layoutResId;

    public DropDownArrayAdapter(Context context, int textViewResourceId, ArrayList<SpinnerItem> objects) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
        this.items = objects;
    }

    private static class ItemViewHolder {
        TextView descText;
    }

    /**
     * Inflates a fresh view on each call and ignores convertView; the layout must contain a
     * TextView with id desc. Reads from items, which is the same list passed to the superclass.
     */
    public View getItemView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mySpinner = inflater.inflate(layoutResId, parent, false);
        ItemViewHolder holder = new ItemViewHolder();
        holder.descText = (TextView) mySpinner.findViewById(R.id.desc);
        SpinnerItem cur = items.get(position);

        holder.descText.setText(cur.getDescription());


        return mySpinner;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getItemView(pos, cnvtView, prnt);
    }
}
