// Stand-in for PermissionMadeEasy's PermissionHelper (com.somesh.permissionmadeeasy.helper), which
// is not served here; it keeps the shrunk names the app calls (c.i.a.b.d_2, builder d_2.d_3,
// one-letter methods). e() asks Android for the permissions: when all are already granted it calls
// the listener's s() at once; otherwise it shows the rationale (when Android says one should be
// shown) and then calls ActivityCompat.requestPermissions, whose answer reaches the activity's
// onRequestPermissionsResult.
package c.i.a.b;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import c.i.a.c.a_2;

public class d_2 {

    private final AppCompatActivity activity;
    private final int requestCode;
    private final a_2 listener;
    private final String[] permissions;
    private final String rationalMessage;

    private d_2(d_3 builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        listener = builder.listener;
        permissions = builder.permissions.toArray(new String[0]);
        rationalMessage = builder.rationalMessage;
    }

    /** Builder(): starts a permission request. */
    public static d_3 a() {
        return new d_3();
    }

    /** requestPermissions */
    public void e() {
        ArrayList<String> granted = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                showRationale = true;
            }
        }
        if (granted.size() == permissions.length) {
            if (listener != null) {
                listener.s(requestCode, granted);
            }
            return;
        }
        if (showRationale && rationalMessage != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationalMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /** The builder stage (IBuild): each setter returns it; a() builds the helper. */
    public static class d_3 {

        private AppCompatActivity activity;
        private int requestCode;
        private a_2 listener;
        private final Set<String> permissions = new LinkedHashSet<>();
        private String rationalMessage;

        /** with: the activity that asks and receives the answer. */
        public d_3 e(AppCompatActivity activity) {
            this.activity = activity;
            return this;
        }

        /** requestCode */
        public d_3 b(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** setPermissionResultCallback */
        public d_3 d(a_2 listener) {
            this.listener = listener;
            return this;
        }

        /** askFor: the permission groups to ask for. */
        public d_3 f(c.i.a.a.a_2... groups) {
            for (c.i.a.a.a_2 group : groups) {
                Collections.addAll(permissions, group.getManifestPermissions());
            }
            return this;
        }

        /** rationalMessage: shown before asking again when Android says a reason should be given. */
        public d_3 c(String message) {
            rationalMessage = message;
            return this;
        }

        /** build */
        public d_2 a() {
            return new d_2(this);
        }
    }
}
