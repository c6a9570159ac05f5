/*
 * String adapter whose filter keeps the items that contain the typed text, ignoring case. It keeps
 * a copy of the starting list in originalItems and swaps items for each filter result. getItem and
 * getCount read items, so the shown list follows the last published result while the superclass
 * keeps the list it was given.
 */
package com.zenranex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Locale;

public class FilterableStringAdapter extends ArrayAdapter<String> implements Filterable {

    private ArrayList<String> items;
    private ArrayList<String> originalItems;
    private ValueFilter valueFilter;

    public FilterableStringAdapter(Context context, int resource, int textViewResourceId,
            ArrayList<String> items) {
        super(context, resource, textViewResourceId, items);
        this.items = items;
        // Filtering searches this copy, so an empty constraint restores the starting list even
        // after items has been narrowed; later changes to the caller's list do not reach it.
        this.originalItems = new ArrayList<String>(items);
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused by later calls.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    private class ValueFilter extends Filter {

        private Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (originalItems == null) {
                // We need to copy the items to the original list
                // for the filter to work
                synchronized (lock) {
                    originalItems = new ArrayList<String>(items);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                ArrayList<String> list;
                synchronized (lock) {
                    list = new ArrayList<String>(originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Matches anywhere in the item, not only at its start, with both sides lower-cased
                // in the default locale: "ta" keeps "Tata Sky" and drops "Airtel".
                String prefixString = prefix.toString().toLowerCase( Locale.getDefault() );
                ArrayList<String> values = originalItems;
                int count = values.size();

                ArrayList<String> newValues = new ArrayList<String>(count);

                for (int i = 0; i < count; i++) {
                    String item = values.get(i);
                    if (item.toLowerCase( Locale.getDefault() ).contains(prefixString)) {
                        newValues.add(item);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
        	Object resValues = results.values;
            if (resValues != null) {
                // items is replaced by the result list rather than updated in place, so the list
                // given to the constructor is left unchanged.
                items = (ArrayList<String>) resValues;
            } else {
                items = new ArrayList<String>();
            }
            // Zero matches invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
