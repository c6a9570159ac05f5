// Stand-in for a bottom-sheet dialog library (a "BottomDialog"; the original is not identified and
// not served here), under the shrunk name the app uses (c.f.a.a.a_2). The app only keeps one in a
// field and calls a() (dismiss). It shows a custom view in a dialog docked to the bottom of the
// screen.
package c.f.a.a;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class a_2 {

    private final Dialog dialog;

    /** Shows the given view in a full-width dialog at the bottom of the screen. */
    public a_2(Context context, View customView) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(customView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /** dismiss: closes the dialog. */
    public void a() {
        dialog.dismiss();
    }
}
