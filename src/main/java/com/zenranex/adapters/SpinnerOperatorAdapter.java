/*
 * Spinner adapter for a list of operators in which both the closed view and the drop-down rows are
 * produced by buildView. Position 0 is treated as a prompt row showing the lbl_operator text
 * without an icon. Every other row shows the service name and an icon found, in order, as a
 * bundled drawable named prefix plus operator id, as a downloaded .jpg under BasePage's image
 * directory, or else as a placeholder together with a download request.
 */
package com.zenranex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allmodulelib.BasePage;
import com.allmodulelib.models.ImagePaths;
import com.allmodulelib.models.OperatorItem;
import com.zenranex.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class SpinnerOperatorAdapter extends ArrayAdapter<OperatorItem> {

    int layoutResId;
    ArrayList<OperatorItem> items = null;
    private Activity activity;
    private BasePage basePage;
    private String categoryPrefix = "";
    private File imageDir;

    public SpinnerOperatorAdapter(Activity activity, int layoutResourceId, ArrayList<OperatorItem> items, String categoryPrefix) {
        super(activity, layoutResourceId, items);
        this.activity = activity;
        this.items = items;
        this.layoutResId = layoutResourceId;
        this.basePage = new BasePage();
        this.categoryPrefix = categoryPrefix;
        this.imageDir = basePage.getImageDirectory();
    }

    @Override
    public OperatorItem getItem(int i) {
        // Reads from this adapter's own items list, the same list buildView uses.
        return items.get(i);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup vgroup) {
        return buildView(position, view, vgroup);
    }

    @Override
    public View getView(int position, View view, ViewGroup vgroup) {
        return buildView(position, view, vgroup);
    }

    /**
     * A new row and holder are inflated on each call instead of reusing cView, so each redraw
     * starts the icon loading again.
     */
    public View buildView(final int position, final View cView, final ViewGroup vgroup) {
        View row = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        row = inflater.inflate(layoutResId, vgroup, false);
        SpinnerViewHolder holder = new SpinnerViewHolder();
        holder.icon = (ImageView) row.findViewById(R.id.spinnerimageIcon);
        holder.text = (TextView) row.findViewById(R.id.spinnerOperator);
        OperatorItem item = items.get(position);
        // The first entry is the "select operator" prompt
        if (position == 0) {
            // The icon is hidden on the prompt row, and the item stored at index 0 only keeps its
            // position while its name is replaced by the resource text.
            holder.icon.setVisibility(View.GONE);
            holder.text.setText(activity.getResources().getString(R.string.lbl_operator));
        } else {
            holder.text.setText(item.getServiceName());
            // For prefix "pr" and operator id "5", this file path ends in pr5.jpg, and
            // getIdentifier below looks for a drawable named pr5.
            final File mf = new File(imageDir.getAbsoluteFile() + "/" + ImagePaths.getImageFolder() + "/" + categoryPrefix + item.getOperatorId() + ".jpg");
            String opImage = categoryPrefix + item.getOperatorId();
            // An id of 0 means there is no bundled drawable with that name.
            int id = activity.getResources().getIdentifier(opImage, "drawable", activity.getPackageName());
            if (id != 0) {
                final Picasso picasso = Picasso.get();
                RequestCreator rc = picasso.load(id);
                // fit() scales the icon to the measured size of the ImageView.
                rc.fit();
                rc.placeholder(R.drawable.imagenotavailable);
                rc.error(R.drawable.imagenotavailable);
                rc.into(holder.icon);
            } else if (mf.exists()) {
                final Picasso picasso = Picasso.get();
                RequestCreator rc = picasso.load(mf);
                rc.fit();
                rc.placeholder(R.drawable.imagenotavailable);
                rc.error(R.drawable.imagenotavailable);
                rc.into(holder.icon);
            } else {
                try {
                    final Picasso picasso = Picasso.get();
                    RequestCreator rc = picasso.load(R.drawable.imagenotavailable);
                    rc.fit();
                    rc.placeholder(R.drawable.imagenotavailable);
                    rc.error(R.drawable.imagenotavailable);
                    rc.into(holder.icon);
                    // Requests the missing image in the background while the placeholder shows;
                    // any exception is printed and the row keeps the placeholder.
                    basePage.downloadImage(activity, item.getServiceId(), categoryPrefix + item.getOperatorId(), "959");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return row;
    }

    static class SpinnerViewHolder {
        ImageView icon;
        TextView text;
    }
}
