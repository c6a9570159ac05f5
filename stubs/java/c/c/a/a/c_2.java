// Stand-in for AwesomeDialog's info dialog (AwesomeInfoDialog), which is not served here; it keeps
// the shrunk names the app calls (c.c.a.a.c_2, one-letter methods). On top of the builder base it
// has a negative and a positive button; a button appears once its text is set, and a click runs its
// Closure (if any) and then dismisses the dialog.
package c.c.a.a;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class c_2 extends a_2<c_2> {

    private final Button negativeButton;
    private final Button positiveButton;
    private c.c.a.a.j.a_2 negativeClick;
    private c.c.a.a.j.a_2 positiveClick;

    public c_2(Context context) {
        super(context);
        negativeButton = newButton(context);
        positiveButton = newButton(context);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeClick != null) {
                    negativeClick.a();
                }
                dialog().dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveClick != null) {
                    positiveClick.a();
                }
                dialog().dismiss();
            }
        });
        buttonRow().addView(negativeButton);
        buttonRow().addView(positiveButton);
    }

    private static Button newButton(Context context) {
        Button button = new Button(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        button.setBackground(shape);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
        params.setMargins(margin, 0, margin, 0);
        button.setLayoutParams(params);
        button.setVisibility(View.GONE);
        return button;
    }

    /** setNegativeButtonClick */
    public c_2 p(c.c.a.a.j.a_2 closure) {
        negativeClick = closure;
        return this;
    }

    /** setNegativeButtonText: also shows the negative button. */
    public c_2 q(String text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    /** setNegativeButtonTextColor (colour resource) */
    public c_2 r(int colorRes) {
        negativeButton.setTextColor(color(colorRes));
        return this;
    }

    /** setNegativeButtonbackgroundColor (colour resource) */
    public c_2 s(int colorRes) {
        ((GradientDrawable) negativeButton.getBackground()).setColor(color(colorRes));
        return this;
    }

    /** setPositiveButtonClick */
    public c_2 t(c.c.a.a.j.a_2 closure) {
        positiveClick = closure;
        return this;
    }

    /** setPositiveButtonText: also shows the positive button. */
    public c_2 u(String text) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    /** setPositiveButtonTextColor (colour resource) */
    public c_2 v(int colorRes) {
        positiveButton.setTextColor(color(colorRes));
        return this;
    }

    /** setPositiveButtonbackgroundColor (colour resource) */
    public c_2 w(int colorRes) {
        ((GradientDrawable) positiveButton.getBackground()).setColor(color(colorRes));
        return this;
    }
}
