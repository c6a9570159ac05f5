/*
 * Builds an AlertDialog titled with R.string.redeem and one OK button. OK has a null listener, so
 * pressing it only closes the dialog.
 */
package com.zenranex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * The home tile "redeem": a dialog with its title.
 */
public class RedeemDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.redeem)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
