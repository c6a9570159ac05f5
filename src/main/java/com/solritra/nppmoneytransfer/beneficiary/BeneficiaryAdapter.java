/*
 * Shows a list of bank beneficiaries in a RecyclerView, one row per BankBeneficiary, using a
 * layout id that the caller chooses. onCreateViewHolder inflates that layout, and the view holder
 * looks up its text views and add button once. onBindViewHolder then fills them from the list and
 * wires the button to the BeneficiaryActionListener. The listener receives the row's bank name,
 * beneficiary number, account number, name and IFSC code.
 */
package com.solritra.nppmoneytransfer.beneficiary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.listener.BeneficiaryActionListener;
import com.solritra.nppmoneytransfer.R;
import com.solritra.nppmoneytransfer.model.BankBeneficiary;

import java.util.List;

public class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.BeneficiaryViewHolder> {
    /**
     * The adapter keeps the caller's own list rather than a copy, so changes the caller makes show
     * up once the adapter is notified. getItemCount reads its size directly, so the list must not
     * be null.
     */
    private List<BankBeneficiary> beneficiaries;
    /**
     * Any layout passed here must contain every id the view holder looks up. A missing id leaves
     * that field null, and binding then fails when it calls setText on it.
     */
    private int layoutResId;
    private BeneficiaryActionListener listener;

    public BeneficiaryAdapter(Context context, List<BankBeneficiary> beneficiaries, int layoutResId, BeneficiaryActionListener listener) {
        this.beneficiaries = beneficiaries;
        this.layoutResId = layoutResId;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return beneficiaries.size();
    }

    @Override
    public void onBindViewHolder(BeneficiaryViewHolder holder, int i) {
        // The item is read by the holder's current adapter position and kept final so the click
        // handler below can capture it and report this row's values.
        final BankBeneficiary benificiary = beneficiaries.get(holder.getAdapterPosition());
        holder.bankNameView.setText(benificiary.getBankName());
        holder.beneficiaryNoView.setText(benificiary.getBeneficiaryNo());
        holder.accountNoView.setText(benificiary.getAccountNo());
        holder.beneficiaryNameView.setText(benificiary.getBeneficiaryName());
        holder.ifscCodeView.setText(benificiary.getIfscCode());
        holder.lastTrnDateView.setText(benificiary.getLastTrnDate());
        holder.verifiedView.setText(benificiary.getVerified());

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only five fields go to the listener; the last transaction date and the verified
                // text are shown in the row but are not passed on.
                listener.onAddBeneficiary(benificiary.getBankName(), benificiary.getBeneficiaryNo(), benificiary.getAccountNo(), benificiary.getBeneficiaryName(), benificiary.getIfscCode());
            }
        });
    }

    @Override
    public BeneficiaryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing the parent
        // still lets the layout's own size parameters apply.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
        return new BeneficiaryViewHolder(itemView);
    }

    static class BeneficiaryViewHolder extends RecyclerView.ViewHolder {
        TextView bankNameView, beneficiaryNoView, accountNoView, beneficiaryNameView, ifscCodeView, verifiedView, lastTrnDateView;
        Button addButton;

        BeneficiaryViewHolder(View itemView) {
            super(itemView);
            bankNameView = (TextView) itemView.findViewById(R.id.txtBankName);
            accountNoView = (TextView) itemView.findViewById(R.id.txtAccNo);
            beneficiaryNameView = (TextView) itemView.findViewById(R.id.txtBeneficiaryName);
            beneficiaryNoView = (TextView) itemView.findViewById(R.id.txtBeneficiaryNo);
            ifscCodeView = (TextView) itemView.findViewById(R.id.txtIFSCCode);
            verifiedView = (TextView) itemView.findViewById(R.id.txtVerified);
            lastTrnDateView = (TextView) itemView.findViewById(R.id.txtlasttrndate);
            addButton = (Button) itemView.findViewById(R.id.btnadd);
        }
    }
}
