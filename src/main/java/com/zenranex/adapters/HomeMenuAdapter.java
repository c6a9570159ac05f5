/*
 * Renders home-screen menu tiles from MenuItem2 entries and turns a tap on a tile into navigation
 * or an in-place action. Each tile shows the item's title and, when it has an image resource, an
 * icon loaded through Picasso. The click handler compares the tapped item's title with string
 * resources to pick a target activity and its extras, or to run a dialog, snackbar, listener
 * callback or network fetch. Intent branches fall through to one shared start-and-finish step,
 * while self-handled branches return early. The context is cast to Activity, and for one entry to
 * ActionListener, so the host must be an activity that also implements those where such entries
 * appear.
 */
package com.zenranex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allmodulelib.BasePage;
import com.allmodulelib.OSerDynamicOpt;
import com.allmodulelib.models.MenuItem2;
import com.allmodulelib.models.TopupRequestItem;
import com.allmodulelib.models.UserSession;
import com.allmodulelib.listeners.ResponseListener;
import com.allmodulelib.async.ApiRequest;
import com.crashlytics.android.Crashlytics;
import com.ecommerce.modulelib.EcommerceLauncher;
import com.google.android.material.snackbar.Snackbar;
import com.zenranex.ADDMoneyRoboticsActivity;
import com.zenranex.AEPSSettlement;
import com.zenranex.ComplaintRegister;
import com.zenranex.ComplaintStatus;
import com.zenranex.DTHActivation_connection;
import com.zenranex.FancyNumber;
import com.zenranex.IcIcIUPI;
import com.zenranex.NPPMoneyTransferHome;
import com.zenranex.OperatorGrid;
import com.zenranex.R;
import com.zenranex.Registration;
import com.zenranex.RedeemDialog;
import com.zenranex.ReportList;
import com.zenranex.SendBalance;
import com.zenranex.TopupRequest;
import com.zenranex.TopupRequestList;
import com.zenranex.TopupTransfer;
import com.zenranex.TransactionStatus;
import com.zenranex.VoucherEntry;
import com.zenranex.VoucherReportsInput;
import com.zenranex.listeners.ActionListener;
import com.zenranex.memberdebit;
import com.zenranex.settingList;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class HomeMenuAdapter extends ArrayAdapter<MenuItem2> {
    /**
     * Layout inflated for each tile.
     */
    int layoutResId;
    Context context;
    ArrayList<MenuItem2> items = null;
    /**
     * A single holder field is overwritten on every bind; the click listener reads from items
     * instead, so it does not depend on this field.
     */
    MenuViewHolder holder = null;
    /**
     * Anchor view for the "Coming Soon" snackbars.
     */
    private RelativeLayout rootLayout;

    public HomeMenuAdapter(Context context, int layoutResourceId, ArrayList<MenuItem2> items, RelativeLayout rootLayout) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        this.rootLayout = rootLayout;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater;

        if (view == null) {
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // while leaving it to the list or grid to add the view.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);
            holder = new MenuViewHolder();
            holder.label = (TextView) view.findViewById(R.id.item_text);
            holder.icon = (ImageView) view.findViewById(R.id.item_image);
            view.setTag(holder);

        } else {
            holder = (MenuViewHolder) view.getTag();
        }

        final MenuItem2 menuItem = items.get(position);
        holder.label.setText(menuItem.getTitle());

        // An image value of 0 means the item has no icon. In that case the tile's label and icon
        // are both set to GONE; a reused tile shows them again for an item with an icon.
        if (menuItem.getImage() != 0) {
            holder.label.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            final Picasso picasso = Picasso.get();
            RequestCreator p1 = picasso.load(menuItem.getImage());
            // With onlyScaleDown, an image larger than 100x100 is shrunk to fit, while a smaller
            // one keeps its own size.
            p1.resize(100, 100);
            p1.onlyScaleDown();
            // The same fallback drawable is shown while loading and if loading fails.
            p1.placeholder(R.drawable.imagenotavailable);
            p1.error(R.drawable.imagenotavailable);
            p1.into(holder.icon);
        } else {
            holder.label.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, replacing the one left on a recycled view by its
        // previous item; it captures this call's position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in;
                // Routing depends on the title matching a string resource exactly (case-sensitive,
                // apart from the top-up request list entry); a title that matches none reaches the
                // final else and the tap does nothing.
                String lblText = items.get(position).getTitle();

                if (lblText.equals(context.getResources().getString(R.string.lbl_postpaid))) {
                    in = new Intent(context, OperatorGrid.class);
                    // Several entries share OperatorGrid and differ only in the TAG extra value
                    // passed to it, for example "postpaid" here and "DTH" for the DTH entry.
                    in.putExtra("TAG", "postpaid");
                } else if (lblText.equals(context.getResources().getString(R.string.dth_initialization))) {
                    in = new Intent(context, OperatorGrid.class);
                    in.putExtra("TAG", "dthinit");
                } else if (lblText.equals(context.getResources().getString(R.string.dth_refresh))) {
                    in = new Intent(context, OperatorGrid.class);
                    in.putExtra("TAG", "dthref");
                } else if (lblText.equals(context.getResources().getString(R.string.dth_reversal))) {
                    in = new Intent(context, OperatorGrid.class);
                    in.putExtra("TAG", "dthrev");
                } else if (lblText.equals(context.getResources().getString(R.string.lbl_prepaid))) {
                    in = new Intent(context, OperatorGrid.class);
                    in.putExtra("TAG", "prepaid");
                } else if (lblText.equals(context.getResources().getString(R.string.online_top_up))) {
                    in = new Intent(context, ADDMoneyRoboticsActivity.class);
                } else if (lblText.equals(context.getResources().getString(R.string.lbl_dth))) {
                    in = new Intent(context, OperatorGrid.class);
                    in.putExtra("TAG", "DTH");
                } else if (lblText.equals(context.getResources().getString(R.string.txt_reports))) {
                    in = new Intent(context, ReportList.class);
                } else if (lblText.equals(context.getResources().getString(R.string.txt_complaint))) {
                    in = new Intent(context, ComplaintRegister.class);
                } else if (lblText.equals(context.getResources().getString(R.string.txt_mdebit))) {
                    in = new Intent(context, memberdebit.class);
                } else if (lblText.equals(context.getResources().getString(R.string.txt_complaint_status))) {
                    in = new Intent(context, ComplaintStatus.class);
                } else if (lblText.equals(context.getResources().getString(R.string.txt_Registration))) {
                    in = new Intent(context, Registration.class);
                } else if (lblText.equals(context.getResources().getString(R.string.txt_topup))) {
                    in = new Intent(context, TopupTransfer.class);
                } else if (lblText.equals(context.getResources().getString(R.string.txt_voucher))) {
                    in = new Intent(context, VoucherEntry.class);
                } else if (lblText.equals(context.getResources().getString(R.string.trnstatus))) {
                    in = new Intent(context, TransactionStatus.class);
                } else if (lblText.equals(context.getResources().getString(R.string.txt_vouchersummary))) {
                    in = new Intent(context, VoucherReportsInput.class);
                    in.putExtra("activity_name", "Homepage");
                } else if (lblText.equals(context.getResources().getString(R.string.offlineservices))) {
                    in = new Intent(context, OSerDynamicOpt.class);
                } else if (lblText.equals(context.getResources().getString(R.string.lbl_livesevice))) {
                    ((ActionListener) context).onStatusChanged(0);
                    // Returning early here skips the shared startActivity at the end, where in
                    // would still be unassigned.
                    return;
                } else if (lblText.equals(context.getResources().getString(R.string.setting))) {
                    in = new Intent(context, settingList.class);
                } else if (lblText.equals(context.getResources().getString(R.string.topuprequest))) {
                    in = new Intent(context, TopupRequest.class);
                } else if (lblText.equals(context.getResources().getString(R.string.whatsapp))) {
                    // Builds a wa.me link by appending the stored WhatsApp number to a fixed
                    // prefix and opens it with ACTION_VIEW; unlike the Intent branches, the home
                    // activity is not finished.
                    String msg = "https://wa.me/91" + UserSession.getWhatsappNumber();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(msg));
                    context.startActivity(i);
                    return;
                } else if (lblText.equals(context.getResources().getString(R.string.redeem))) {
                    // The dialog is shown through the activity's platform FragmentManager under
                    // the tag "dialog", with the home screen left open beneath it.
                    android.app.FragmentManager fm = ((Activity) context).getFragmentManager();
                    RedeemDialog redeemDialog = new RedeemDialog();
                    redeemDialog.show(fm, "dialog");
                    return;
                } else if (lblText.equalsIgnoreCase(context.getResources().getString(R.string.topuprequestlist))) {
                    // Navigation is deferred: fetchTopupRequests opens the list only after the
                    // server reply reports success.
                    fetchTopupRequests(context);
                    return;
                } else if (lblText.equals(context.getResources().getString(R.string.bus_st)) || lblText.equals(context.getResources().getString(R.string.bus_private))) {
                    // A duration of -1 is Snackbar.LENGTH_SHORT.
                    Snackbar.make(rootLayout, "Coming Soon", -1).show();
                    return;
                } else if (lblText.equals(context.getResources().getString(R.string.dth_activation))) {
                    in = new Intent(context, DTHActivation_connection.class);
                } else if (lblText.equals(context.getResources().getString(R.string.flightbooking)) ||
                        lblText.equals(context.getResources().getString(R.string.hotelbooking))) {
                    Snackbar.make(rootLayout, "Coming Soon", -1).show();
                    return;
                } else if (lblText.equals(context.getResources().getString(R.string.mtransfer))) {
                    // This entry starts its own activity and finishes the host, then returns so
                    // that the shared start at the end does not run a second time.
                    Intent intent = new Intent(context, NPPMoneyTransferHome.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                    Snackbar.make(rootLayout, "Coming Soon", -1).show();
                    return;
                } else if (lblText.equals(context.getResources().getString(R.string.irctc_booking)) || lblText.equals(context.getResources().getString(R.string.movie_booking))) {
                    Snackbar.make(rootLayout, "Coming Soon", -1).show();
                    return;
                } else if (lblText.equals(context.getResources().getString(R.string.ecommerce))) {
                    EcommerceLauncher.launch((Activity) context);
                    return;
                } else if (lblText.equals(context.getResources().getString(R.string.dth_glkkit))) {
                    in = new Intent(context, OperatorGrid.class);
                    in.putExtra("TAG", "glkkit");
                } else if (lblText.equals(context.getResources().getString(R.string.fancynumber))) {
                    in = new Intent(context, FancyNumber.class);
                } else if (lblText.equals(context.getResources().getString(R.string.aepssettelment))) {
                    // overridePendingTransition is called right after startActivity, so the slide
                    // animation applies to this transition.
                    Intent intent = new Intent(context, AEPSSettlement.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();
                    return;
                } else if (lblText.equals(context.getResources().getString(R.string.addmoney))) {
                    in = new Intent(context, IcIcIUPI.class);
                } else if (lblText.equals(context.getResources().getString(R.string.balancetransfer))) {
                    in = new Intent(context, SendBalance.class);
                } else {
                    // Unmatched titles end here, which also keeps the unassigned in from reaching
                    // startActivity.
                    return;
                }
                // Shared exit for Intent branches: start the chosen screen, then finish the home
                // activity so that Back does not return to it.
                context.startActivity(in);
                ((Activity) context).finish();
            }
        });
        return view;
    }

    /**
     * Checks connectivity, then calls the GetTopupRequestList service. The listener judges success
     * by UserSession's response status, where "0" opens TopupRequestList and finishes the host,
     * rather than by the list passed to it; any other status shows the stored response message.
     */
    private void fetchTopupRequests(final Context context) {
        try {
            if (BasePage.isInternetAvailable(context)) {
                // The string arguments after the listener are passed to ApiRequest's constructor
                // along with it, and the service name goes to callService.
                new ApiRequest(context, new ResponseListener() {
                    @Override
                    public void onResult(ArrayList<TopupRequestItem> alMemberInfo) {
                        if (UserSession.getResponseStatus().equals("0")) {
                            Intent in = new Intent(context, TopupRequestList.class);
                            // The adapter's own context field is used here; when called from the
                            // click handler it is the same object as the context parameter.
                            HomeMenuAdapter.this.context.startActivity(in);
                            ((Activity) HomeMenuAdapter.this.context).finish();

                        } else {
                            BasePage.showMessage(context, UserSession.getResponseMessage(), R.drawable.error);
                        }
                    }
                }, "FIRMNAME", "ORDERID", "ORDERAMT", "MEMBERCODE", "TOPUPAMT", "BANKNAME", "PAYMENTMODE", "DISCPER", "DISCRS", "ORDERDATE", "WT", "WTN").callService("GetTopupRequestList");
            } else {
                // With no connection, no request is made and only an error message is shown.
                BasePage.showMessage(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception ex) {
            // Exceptions are printed and reported to Crashlytics but not rethrown, so a failure
            // here leaves the tap with no visible result.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    private static class MenuViewHolder {
        TextView label;
        ImageView icon;
    }
}
