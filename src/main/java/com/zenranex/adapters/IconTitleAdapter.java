/*
 * Shows an array of CodeMessage entries as rows, with the title taken from message and the icon
 * loaded through Picasso using code as a drawable resource id. Rows are reused by keeping an
 * IconTitleHolder in each view's tag. The context must be an Activity, because the inflater is
 * obtained through that cast.
 */
package com.zenranex.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenranex.R;
import com.zenranex.model.CodeMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class IconTitleAdapter extends ArrayAdapter<CodeMessage> {
    /**
     * Kept as the original array so that getView can index it directly by position.
     */
    CodeMessage[] items = null;
    int layoutResId;
    Context context;

    public IconTitleAdapter(Context context, int layoutResId, CodeMessage[] items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The holder is local here, so each call works only on the holder of the row being bound.
        IconTitleHolder holder = null;
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResId, viewGroup, false);
            holder = new IconTitleHolder();
            holder.icon = (ImageView) view.findViewById(R.id.imgIcon);
            holder.title = (TextView) view.findViewById(R.id.txtTitle);
            view.setTag(holder);
        } else {
            holder = (IconTitleHolder) view.getTag();
        }
        CodeMessage item = items[i];
        holder.title.setText(item.message);
        // Only a positive code is loaded as an image. Zero or a negative code shows no icon, and
        // a reused row's pending load is cancelled.
        if (item.code > 0) {
            Picasso picasso = Picasso.get();
            RequestCreator p1 = picasso.load(item.code);
            // fit() waits until the ImageView is measured and then scales the image to its bounds.
            p1.fit();
            p1.placeholder(R.drawable.imagenotavailable);
            p1.error(R.drawable.imagenotavailable);
            p1.into(holder.icon);
        } else {
            Picasso.get().cancelRequest(holder.icon);
            // Clearing the drawable removes the icon a recycled row may still show from a previous
            // item.
            holder.icon.setImageDrawable(null);
        }
        return view;
    }

    static class IconTitleHolder {
        ImageView icon;
        TextView title;
    }
}
