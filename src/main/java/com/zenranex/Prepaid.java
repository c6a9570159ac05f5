package com.zenranex;

import android.content.Intent;

public class Prepaid extends PlainScreen {

    public Prepaid() {
        super(R.string.lbl_prepaid);
    }

    /**
     * Like Postpaid and DTH, back returns to the operator grid of its category.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, OperatorGrid.class);
        intent.putExtra("TAG", "prepaid");
        startActivity(intent);
        finish();
    }
}
