package com.zenranex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen the app names but says nothing more of: it shows its title (the text of the home tile
 * that opens it) and back returns to HomePage.
 */
public class PlainScreen extends BaseActivity {

    private final int titleResId;

    protected PlainScreen(int titleResId) {
        this.titleResId = titleResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
        String title = getResources().getString(titleResId);
        showTitle(this, title);
        ((TextView) findViewById(R.id.plain_title)).setText(title);
    }

    @Override
    public void onBackPressed() {
        goHome(this);
    }

    /**
     * Colours the action bar and shows the title in white, as every screen of the app does.
     */
    static void showTitle(AppCompatActivity activity, String title) {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + title + "</font>"));
    }

    /**
     * Returns to HomePage, clearing the activities above it, and finishes the given screen.
     */
    static void goHome(Activity activity) {
        Intent intent = new Intent(activity, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
