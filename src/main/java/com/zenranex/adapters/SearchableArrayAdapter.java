/*
 * Bank account adapter for a searchable drop-down that shows each account's bank name and filters
 * by the start of that name. The superclass holds the full list, while items holds what is shown;
 * getItem, getCount and getView read only items. SearchFilter refills items from originalItems
 * each time results are published. items starts empty, so nothing is listed until a filter has
 * published a non-empty result.
 */
package com.zenranex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.allmodulelib.model.BankAccount;
import com.zenranex.R;

import java.util.ArrayList;

public class SearchableArrayAdapter extends ArrayAdapter<BankAccount> {
    private final ArrayList<BankAccount> originalItems;
    private ArrayList<BankAccount> items = new ArrayList<>();
    private int layoutResId;
    private Context context;

    public SearchableArrayAdapter(Context context, int textViewResourceId, ArrayList<BankAccount> operatorList) {
        super(context, textViewResourceId, operatorList);
        this.context = context;
        // Kept by reference; each filter created later searches this same list.
        this.originalItems = operatorList;
        this.layoutResId = textViewResourceId;
    }

    public BankAccount getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns a new SearchFilter on each call, each reading originalItems.
     */
    public Filter getFilter() {
        return new SearchFilter(this, originalItems);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            // A recycled view is reused as it is, and only its desc text is rewritten. Exceptions,
            // such as a layout without that id, are printed and the view is returned unchanged.
            if (view == null) {
                LayoutInflater vi = LayoutInflater.from(context);
                view = vi.inflate(layoutResId, parent, false);
            }

            BankAccount item = items.get(position);
            ((TextView) view.findViewById(R.id.desc)).setText(item.getBankName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    class SearchFilter extends Filter {
        SearchableArrayAdapter adapter;
        ArrayList<BankAccount> filteredItems;
        ArrayList<BankAccount> sourceItems;

        public SearchFilter(SearchableArrayAdapter adapter, ArrayList<BankAccount> sourceItems) {
            this.adapter = adapter;
            this.sourceItems = sourceItems;
            // Starts as a copy, but each performFiltering run replaces it.
            this.filteredItems = new ArrayList<>(sourceItems);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filteredItems = new ArrayList<>();
            final FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                filteredItems.addAll(sourceItems);
            } else {
                // The constraint is upper-cased and trimmed, while the bank name is only
                // upper-cased: "sta " keeps "State Bank" and drops "Bank of State".
                final String filterPattern = constraint.toString()
                        .toUpperCase().trim();
                for (final BankAccount item : sourceItems) {
                    if (item.getBankName().toUpperCase()
                            .startsWith(filterPattern)) {
                        filteredItems.add(item);
                    }
                }
            }
            // Each run fills a new list, so the one being published is never changed meanwhile;
            // publishResults copies it into items.
            results.values = filteredItems;
            results.count = filteredItems.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            adapter.items.clear();
            // items is emptied on every publish and refilled only when there are matches; the list
            // view is told either way.
            if (results != null && results.count > 0) {
                adapter.items.addAll((ArrayList<BankAccount>) results.values);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
