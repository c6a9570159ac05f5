// Stand-in for AwesomeDialog's info dialog, which is not served here, with the members the app
// calls. On top of the builder base it has a negative and a positive button; a button appears once
// its text is set, and a click runs its Closure (if any) and then dismisses the dialog.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeInfoDialog extends AwesomeDialogBuilder<AwesomeInfoDialog> {

    private final Button negativeButton;
    private final Button positiveButton;
    private Closure negativeClick;
    private Closure positiveClick;

    public AwesomeInfoDialog(Context context) {
        super(context);
        negativeButton = newButton(context);
        positiveButton = newButton(context);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeClick != null) {
                    negativeClick.exec();
                }
                dialog().dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveClick != null) {
                    positiveClick.exec();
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

    /** The action of the negative button. */
    public AwesomeInfoDialog setNegativeButtonClick(Closure closure) {
        negativeClick = closure;
        return this;
    }

    /** The negative button's text; also shows the button. */
    public AwesomeInfoDialog setNegativeButtonText(String text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    /** The negative button's text colour (colour resource). */
    public AwesomeInfoDialog setNegativeButtonTextColor(int colorRes) {
        negativeButton.setTextColor(color(colorRes));
        return this;
    }

    /** The negative button's background colour (colour resource). */
    public AwesomeInfoDialog setNegativeButtonbackgroundColor(int colorRes) {
        ((GradientDrawable) negativeButton.getBackground()).setColor(color(colorRes));
        return this;
    }

    /** The action of the positive button. */
    public AwesomeInfoDialog setPositiveButtonClick(Closure closure) {
        positiveClick = closure;
        return this;
    }

    /** The positive button's text; also shows the button. */
    public AwesomeInfoDialog setPositiveButtonText(String text) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    /** The positive button's text colour (colour resource). */
    public AwesomeInfoDialog setPositiveButtonTextColor(int colorRes) {
        positiveButton.setTextColor(color(colorRes));
        return this;
    }

    /** The positive button's background colour (colour resource). */
    public AwesomeInfoDialog setPositiveButtonbackgroundColor(int colorRes) {
        ((GradientDrawable) positiveButton.getBackground()).setColor(color(colorRes));
        return this;
    }
}
