/*
 * RecyclerView adapter that shows operator tiles for a single category, identified by
 * categoryPrefix, and opens a recharge screen when a tile is tapped. Each tile's image is looked
 * up by the name prefix plus operator id: first as a bundled drawable, then as a .jpg under
 * BasePage's image directory, and otherwise a placeholder is shown and a download is requested. A
 * tap opens Prepaid for "pr", Postpaid for "po" and DTH for any other prefix, passes the
 * operator's fields as extras and finishes the host, so the context must be an Activity.
 */
package com.zenranex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.BasePage;
import com.allmodulelib.models.ImagePaths;
import com.allmodulelib.models.OperatorItem;
import com.zenranex.DTH;
import com.zenranex.Postpaid;
import com.zenranex.Prepaid;
import com.zenranex.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class ImageRecyclerAdapter extends RecyclerView.Adapter<ImageRecyclerAdapter.ItemViewHolder> {
    int layoutResId;
    Context context;
    ArrayList<OperatorItem> items = null;
    /**
     * The prefix both builds image names and selects the target screen; for example, prefix "pr"
     * with operator id "12" gives the drawable name pr12, the file pr12.jpg and the Prepaid
     * screen.
     */
    private String categoryPrefix = "";
    private BasePage basePage;
    private File imageDir;

    public ImageRecyclerAdapter(Context context, int layoutResourceId, ArrayList<OperatorItem> items, String categoryPrefix) {
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        this.categoryPrefix = categoryPrefix;
        // A BasePage instance is created only to provide the image directory and the download
        // call.
        this.basePage = new BasePage();
        this.imageDir = basePage.getImageDirectory();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        final OperatorItem item = items.get(position);

        holder.titleView.setText(item.getServiceName());
        // Path layout: <image dir>/<ImagePaths folder>/<prefix><operator id>.jpg.
        final File mf = new File(imageDir.getAbsoluteFile() + "/" + ImagePaths.getImageFolder() +"/" + categoryPrefix + item.getOperatorId() + ".jpg");
        String opImage = categoryPrefix + item.getOperatorId();
        // getIdentifier returns 0 when no drawable has that name, which is the case the first
        // branch tests.
        int id = context.getResources().getIdentifier(opImage, "drawable", context.getPackageName());

        // Prefer a bundled drawable, then a downloaded file, else show the placeholder and download the image
        if (id != 0) {
            final Picasso picasso = Picasso.get();
            RequestCreator p1 = picasso.load(id);
            // resize with centerCrop fills the 80x80 box and crops any overflow instead of letting
            // the image keep its aspect ratio within it.
            p1.resize(80, 80);
            p1.centerCrop();
            p1.placeholder(R.drawable.imagenotavailable);
            p1.error(R.drawable.imagenotavailable);
            p1.into(holder.imageView);
        } else if (mf.exists()) {
            final Picasso picasso = Picasso.get();
            RequestCreator p1 = picasso.load(mf);
            p1.resize(80, 80);
            p1.centerCrop();
            p1.placeholder(R.drawable.imagenotavailable);
            p1.error(R.drawable.imagenotavailable);
            p1.into(holder.imageView);
        } else {
            try {
                final Picasso picasso = Picasso.get();
                RequestCreator p1 = picasso.load(R.drawable.imagenotavailable);
                p1.resize(80, 80);
                p1.centerCrop();
                p1.placeholder(R.drawable.imagenotavailable);
                p1.error(R.drawable.imagenotavailable);
                p1.into(holder.imageView);
                // The download is started after the placeholder is set; if a file later exists at
                // mf's path, a later bind takes the second branch. Any exception is only printed,
                // and the tile keeps the placeholder.
                basePage.downloadImage(context, item.getServiceId(), categoryPrefix + item.getOperatorId(), "960");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each field is read at click time using getAdapterPosition(), not the
                    // position captured at bind time, so the tap follows the item if the list has
                    // shifted since binding.
                    String opid = items.get(holder.getAdapterPosition()).getOperatorId();
                    String serId = items.get(holder.getAdapterPosition()).getServiceId();
                    String oprcode = items.get(holder.getAdapterPosition()).getOperatorCode();
                    String serName = items.get(holder.getAdapterPosition()).getServiceName();
                    String plLink = items.get(holder.getAdapterPosition()).getPlanLink();
                    Intent in;
                    // equalsIgnoreCase also accepts "PR" or "Po"; any prefix other than pr or po,
                    // including an empty one, leads to DTH.
                    if (categoryPrefix.equalsIgnoreCase("pr")) {
                        in = new Intent(context, Prepaid.class);

                    } else if (categoryPrefix.equalsIgnoreCase("po")) {
                        in = new Intent(context, Postpaid.class);
                        in.putExtra("oprCode", oprcode);
                        in.putExtra("serName", serName);
                    } else {
                        in = new Intent(context, DTH.class);
                    }

                    in.putExtra("oprid", opid);
                    in.putExtra("serid", serId);
                    in.putExtra("oprCode", oprcode);
                    in.putExtra("serName", serName);
                    in.putExtra("planLink", plLink);
                    // The position extra is the adapter position at the moment of the click.
                    in.putExtra("position", holder.getAdapterPosition());
                    context.startActivity(in);
                    ((Activity) context).finish();
                }
            });

        }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with attachToRoot false is required here because the RecyclerView attaches the
        // item view itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(layoutResId, viewGroup, false);
        ItemViewHolder vh = new ItemViewHolder(v);
        return vh;
    }


    // ViewHolder Pattern
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView imageView;

        ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_text);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
        }
    }
}
