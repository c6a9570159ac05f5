/*
 * BaseAdapter that shows each string of items as one row, in the textView2 view of the given
 * layout, with the row count taken from the list's size. Rows are reused by keeping a
 * StringListHolder in each view's tag.
 */
package com.zenranex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenranex.R;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter {
    Activity activity;
    int layoutResId;
    ArrayList<String> items;

    public StringListAdapter(Activity activity, int layoutResId, ArrayList<String> items) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        StringListHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (view == null) {
            // Inflating with a null parent means the root layout params from the layout file are
            // not applied by the list.
            view = inflater.inflate(layoutResId, null);
            holder = new StringListHolder();

            holder.label = (TextView) view.findViewById(R.id.textView2);

            view.setTag(holder);
        } else {
            // A recycled view already carries its holder, so only the text below needs updating.
            holder = (StringListHolder) view.getTag();
        }

        holder.label.setText(items.get(position));
        return view;
    }

    private class StringListHolder {
        TextView label;
    }

}
