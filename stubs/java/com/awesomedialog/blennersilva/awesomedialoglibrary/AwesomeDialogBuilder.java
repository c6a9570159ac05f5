// Stand-in for AwesomeDialog's builder base, which is not served here, with the members the app
// calls. It owns an android.app.Dialog laid out with plain views: a coloured circle holding the
// icon, the title, the message and a button row that subclasses fill. Each setter returns the
// concrete builder (T).
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AwesomeDialogBuilder<T extends AwesomeDialogBuilder<T>> {

    private final Context context;
    private final Dialog dialog;
    private final FrameLayout circle;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final LinearLayout buttonRow;

    protected AwesomeDialogBuilder(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        int circleSize = (int) (72 * density);
        circle = new FrameLayout(context);
        GradientDrawable circleShape = new GradientDrawable();
        circleShape.setShape(GradientDrawable.OVAL);
        circleShape.setColor(Color.GRAY);
        circle.setBackground(circleShape);
        icon = new ImageView(context);
        int iconSize = (int) (40 * density);
        circle.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        root.addView(circle, new LinearLayout.LayoutParams(circleSize, circleSize));

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setPadding(0, padding, 0, padding / 2);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.DKGRAY);
        message.setPadding(0, 0, 0, padding);
        root.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /** The dialog itself, for subclasses whose buttons dismiss it. */
    Dialog dialog() {
        return dialog;
    }

    /** The row at the bottom where subclasses put their buttons. */
    LinearLayout buttonRow() {
        return buttonRow;
    }

    /** Looks up a colour resource. */
    int color(int colorRes) {
        return context.getResources().getColor(colorRes, context.getTheme());
    }

    /** The title. */
    public T setTitle(CharSequence text) {
        title.setText(text);
        return self();
    }

    /** The title, from a string resource. */
    public T setTitle(int textRes) {
        title.setText(textRes);
        return self();
    }

    /** The message. */
    public T setMessage(CharSequence text) {
        message.setText(text);
        return self();
    }

    /** Fills the circle behind the icon with this colour resource. */
    public T setColoredCircle(int colorRes) {
        ((GradientDrawable) circle.getBackground()).setColor(color(colorRes));
        return self();
    }

    /** The icon drawable and the colour resource it is tinted with. */
    public T setDialogIconAndColor(int iconRes, int colorRes) {
        icon.setImageResource(iconRes);
        icon.setColorFilter(color(colorRes));
        return self();
    }

    /** Whether Back or a touch outside closes the dialog. */
    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return self();
    }

    /** Shows the dialog and returns it. */
    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
