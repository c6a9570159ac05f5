// Stand-in for a bottom-sheet dialog library (the original is not identified and not served here;
// the app's code knew it only by a shrunk name). The app only keeps one in a field and calls
// dismiss(). It shows a custom view in a dialog docked to the bottom of the screen.
package stub.bottomdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class BottomDialog {

    private final Dialog dialog;

    /** Shows the given view in a full-width dialog at the bottom of the screen. */
    public BottomDialog(Context context, View customView) {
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

    /** Closes the dialog. */
    public void dismiss() {
        dialog.dismiss();
    }
}
