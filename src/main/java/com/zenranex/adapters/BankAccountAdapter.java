/*
 * RecyclerView adapter that shows one row per bank account from the caller's list and hands a
 * row's account details back to the hosting context when its edit view is clicked.
 * onCreateViewHolder inflates the given layout, BankViewHolder finds the seven text views, and
 * onBindViewHolder fills them from the account at the holder's position. The context must
 * implement AccountSelectListener, because the click handler casts it.
 */
package com.zenranex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.model.BankAccount;
import com.zenranex.R;
import com.zenranex.listeners.AccountSelectListener;

import java.util.List;

public class BankAccountAdapter extends RecyclerView.Adapter<BankAccountAdapter.BankViewHolder> {
    private List<BankAccount> accounts;
    private int layoutResId;
    private Context context;

    /**
     * The list is kept by reference, not copied; the caller's later changes show once the adapter
     * is notified.
     */
    public BankAccountAdapter(Context context, List<BankAccount> persons, int layoutResourceId) {
        this.accounts = persons;
        this.context = context;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public void onBindViewHolder(final BankViewHolder holder, int position) {
        // Reads the holder's current adapter position rather than the position argument.
        final BankAccount doc = accounts.get(holder.getAdapterPosition());
        // A "select" entry (in any case) shows only the bank name; a reused holder's other fields
        // and edit click are cleared.
        if (doc.getBankName().equalsIgnoreCase("select")) {
            holder.bankNameText.setText(doc.getBankName());
            holder.branchNameText.setText("");
            holder.accountNoText.setText("");
            holder.holderNameText.setText("");
            holder.ifscText.setText("");
            holder.accountTypeText.setText("");
            holder.editText.setOnClickListener(null);
        }else {
            holder.bankNameText.setText(doc.getBankName());
            holder.branchNameText.setText(doc.getBranchName());
            holder.accountNoText.setText(doc.getAccountNo());
            holder.holderNameText.setText(doc.getAccountName());
            holder.ifscText.setText(doc.getIfscCode());
            holder.accountTypeText.setText(doc.getAccountType());

            // The click passes the seven account fields, with the account id last, to the context;
            // a context that is not an AccountSelectListener throws ClassCastException on click.
            holder.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AccountSelectListener) context).onAccountSelected(doc.getBankName(), doc.getBranchName(), doc.getAccountNo(), doc.getAccountName(), doc.getIfscCode(), doc.getAccountType(), doc.getBankAccountId());
                }
            });
        }
    }

    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new BankViewHolder(itemView);
    }

    /**
     * Looks up the row views once per inflated layout; the layout must contain all seven ids, as
     * each view is used without a null check.
     */
    static class BankViewHolder extends RecyclerView.ViewHolder {
        TextView bankNameText, branchNameText, accountNoText, holderNameText, ifscText, accountTypeText, editText;

        BankViewHolder(View view) {
            super(view);
            bankNameText = (TextView) view.findViewById(R.id.txtBankName);
            branchNameText = (TextView) view.findViewById(R.id.txtBranchName);
            accountNoText = (TextView) view.findViewById(R.id.txtAccNo);
            holderNameText = (TextView) view.findViewById(R.id.txtAccountHolderName);
            ifscText = (TextView) view.findViewById(R.id.txtIFSCCode);
            accountTypeText = (TextView) view.findViewById(R.id.txtAccType);
            editText = (TextView) view.findViewById(R.id.txtedit);
        }
    }
}
