/*
 * Keeps the full member list alongside a separate list of current matches. getCount, getItem and
 * getView all read matches, which starts as a copy of every member and is replaced each time the
 * filter publishes. The filter is built on the first getFilter call and reused after that.
 */
package com.zenranex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.allmodulelib.beans.MemberDetails;
import com.zenranex.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Member suggestions for an AutoCompleteTextView. Typed text matches anywhere in the firm name or
 * the member code, ignoring case; getCount and getItem read the matches.
 */
public class MemberSuggestAdapter extends ArrayAdapter<MemberDetails> {

    private int layoutResId;
    /**
     * This is the list every search runs over. Filtering never changes it.
     */
    private ArrayList<MemberDetails> members;
    /**
     * publishResults replaces this list as a whole; it is never edited in place.
     */
    private ArrayList<MemberDetails> matches;
    private Filter memberFilter;

    public MemberSuggestAdapter(Context context, int layoutResId, ArrayList<MemberDetails> members) {
        // No items are handed to ArrayAdapter, so its own list stays empty and the overrides here
        // have to serve every row.
        super(context, layoutResId);
        this.layoutResId = layoutResId;
        this.members = members;
        // Matches starts as a copy, so before any text is typed the suggestions show every member.
        this.matches = new ArrayList<MemberDetails>(members);
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public MemberDetails getItem(int position) {
        return matches.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row view is reused as it is; only its text is set again.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        MemberDetails member = matches.get(position);
        ((TextView) view.findViewById(R.id.text1)).setText(member.getFirmName() + " - " + member.getMemberCode());
        return view;
    }

    @Override
    public Filter getFilter() {
        if (memberFilter == null) {
            memberFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // performFiltering runs on a worker thread, so it builds a fresh list and
                    // reads only members, never matches.
                    ArrayList<MemberDetails> found = new ArrayList<MemberDetails>();
                    // A null constraint becomes "", which every name contains, so clearing the
                    // field brings back every member. For example, typed "AB" becomes "ab" and
                    // matches member code AB12 as well as any firm name containing "Ab".
                    String typed = (constraint == null) ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                    for (MemberDetails member : members) {
                        // Both sides are lowercased with the device's default locale, so case is
                        // ignored under that locale's rules.
                        if (member.getFirmName().toLowerCase(Locale.getDefault()).contains(typed)
                                || member.getMemberCode().toLowerCase(Locale.getDefault()).contains(typed)) {
                            found.add(member);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // This runs on the main thread. After the swap, notifyDataSetChanged makes
                    // getCount and getView use the new matches.
                    matches = (ArrayList<MemberDetails>) results.values;
                    notifyDataSetChanged();
                }

                /**
                 * A picked suggestion puts the firm name into the text field.
                 */
                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((MemberDetails) resultValue).getFirmName();
                }
            };
        }
        return memberFilter;
    }
}
