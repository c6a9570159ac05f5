package com.allmodulelib;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenranex.HomePage;
import com.zenranex.R;

/**
 * The offline services screen: shows its title; back returns to the home page.
 */
public class OSerDynamicOpt extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.offlineservices);
        TextView titleView = new TextView(this);
        titleView.setText(R.string.offlineservices);
        titleView.setGravity(Gravity.CENTER);
        setContentView(titleView);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
