// Stand-in for the splash-screen builder EasySplashScreen (gr.net.maroulis.library), which is not
// served here; it keeps the shrunk names the app calls (d.a.a.a.a_2 and one-letter methods).
// It builds the splash view (header text, before-logo text, logo, after-logo text, footer text on a
// background) and, after the time-out, starts the target activity and finishes the splash.
package d.a.a.a;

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

public class a_2 {

    private final Activity activity;
    private final LinearLayout root;
    private final TextView headerText;
    private final TextView beforeLogoText;
    private final ImageView logo;
    private final TextView afterLogoText;
    private final TextView footerText;
    private Class<?> targetActivity;
    private int splashTimeOut = 2000;

    public a_2(Activity activity) {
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

    /** withFullScreen: hides the status bar and the action bar. */
    public a_2 j() {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().hide();
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
        return this;
    }

    /** withTargetActivity: the activity started when the splash ends. */
    public a_2 n(Class<?> target) {
        targetActivity = target;
        return this;
    }

    /** withSplashTimeOut: how long the splash stays, in milliseconds. */
    public a_2 m(int timeOut) {
        splashTimeOut = timeOut;
        return this;
    }

    /** withBackgroundResource: a drawable or colour resource behind the whole splash. */
    public a_2 g(int resId) {
        root.setBackgroundResource(resId);
        return this;
    }

    /** withHeaderText: the text at the top. */
    public a_2 k(String text) {
        headerText.setText(text);
        return this;
    }

    /** withFooterText: the text at the bottom. */
    public a_2 i(String text) {
        footerText.setText(text);
        return this;
    }

    /** withBeforeLogoText: the text above the logo. */
    public a_2 h(String text) {
        beforeLogoText.setText(text);
        return this;
    }

    /** withLogo: the logo drawable. */
    public a_2 l(int drawableId) {
        logo.setImageResource(drawableId);
        return this;
    }

    /** withAfterLogoText: the text below the logo. */
    public a_2 f(String text) {
        afterLogoText.setText(text);
        return this;
    }

    /** getAfterLogoTextView */
    public TextView c() {
        return afterLogoText;
    }

    /** getBeforeLogoTextView */
    public TextView d() {
        return beforeLogoText;
    }

    /**
     * create: returns the splash view and schedules the switch: after the time-out the target
     * activity starts and the splash activity finishes.
     */
    public View b() {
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
