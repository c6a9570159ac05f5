// Stand-in for the splash-screen builder EasySplashScreen, which is not served here, with the
// members the app calls. It builds the splash view (header text, before-logo text, logo, after-logo
// text, footer text on a background) and, after the time-out, starts the target activity and
// finishes the splash.
package gr.net.maroulis.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class EasySplashScreen {

    private final Activity activity;
    private final LinearLayout root;
    private final TextView headerText;
    private final TextView beforeLogoText;
    private final ImageView logo;
    private final TextView afterLogoText;
    private final TextView footerText;
    private Class<?> targetActivity;
    private int splashTimeOut = 2000;

    public EasySplashScreen(Activity activity) {
        this.activity = activity;

        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        headerText = newText(activity);
        footerText = newText(activity);
        beforeLogoText = newText(activity);
        afterLogoText = newText(activity);
        logo = new ImageView(activity);
        logo.setAdjustViewBounds(true);

        // The logo and its two texts sit centred in the space between header and footer.
        LinearLayout centre = new LinearLayout(activity);
        centre.setOrientation(LinearLayout.VERTICAL);
        centre.setGravity(Gravity.CENTER);
        centre.addView(beforeLogoText);
        centre.addView(logo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        centre.addView(afterLogoText);

        root.addView(headerText);
        root.addView(centre, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(footerText);
    }

    private static TextView newText(Activity activity) {
        TextView text = new TextView(activity);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return text;
    }

    /** Hides the status bar and the action bar. */
    public EasySplashScreen withFullScreen() {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().hide();
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
        return this;
    }

    /** The activity started when the splash ends. */
    public EasySplashScreen withTargetActivity(Class<?> target) {
        targetActivity = target;
        return this;
    }

    /** How long the splash stays, in milliseconds. */
    public EasySplashScreen withSplashTimeOut(int timeOut) {
        splashTimeOut = timeOut;
        return this;
    }

    /** A drawable or colour resource behind the whole splash. */
    public EasySplashScreen withBackgroundResource(int resId) {
        root.setBackgroundResource(resId);
        return this;
    }

    /** The text at the top. */
    public EasySplashScreen withHeaderText(String text) {
        headerText.setText(text);
        return this;
    }

    /** The text at the bottom. */
    public EasySplashScreen withFooterText(String text) {
        footerText.setText(text);
        return this;
    }

    /** The text above the logo. */
    public EasySplashScreen withBeforeLogoText(String text) {
        beforeLogoText.setText(text);
        return this;
    }

    /** The logo drawable. */
    public EasySplashScreen withLogo(int drawableId) {
        logo.setImageResource(drawableId);
        return this;
    }

    /** The text below the logo. */
    public EasySplashScreen withAfterLogoText(String text) {
        afterLogoText.setText(text);
        return this;
    }

    /** The text view below the logo. */
    public TextView getAfterLogoTextView() {
        return afterLogoText;
    }

    /** The text view above the logo. */
    public TextView getBeforeLogoTextView() {
        return beforeLogoText;
    }

    /**
     * Returns the splash view and schedules the switch: after the time-out the target
     * activity starts and the splash activity finishes.
     */
    public View create() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (targetActivity != null) {
                    activity.startActivity(new Intent(activity, targetActivity));
                }
                activity.finish();
            }
        }, splashTimeOut);
        return root;
    }
}
