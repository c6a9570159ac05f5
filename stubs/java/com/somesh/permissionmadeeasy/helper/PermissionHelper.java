// Stand-in for PermissionMadeEasy's PermissionHelper, which is not served here, with the members the
// app calls. requestPermissions() asks Android for the permissions: when all are already granted it
// calls the listener's onPermissionsGranted at once; otherwise it shows the rationale (when Android
// says one should be shown) and then calls ActivityCompat.requestPermissions, whose answer reaches
// the activity's onRequestPermissionsResult.
package com.somesh.permissionmadeeasy.helper;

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

import com.somesh.permissionmadeeasy.enums.Permission;
import com.somesh.permissionmadeeasy.intefaces.PermissionListener;

public class PermissionHelper {

    private final AppCompatActivity activity;
    private final int requestCode;
    private final PermissionListener listener;
    private final String[] permissions;
    private final String rationalMessage;

    private PermissionHelper(IBuild builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        listener = builder.listener;
        permissions = builder.permissions.toArray(new String[0]);
        rationalMessage = builder.rationalMessage;
    }

    /** Starts a permission request. */
    public static IBuild Builder() {
        return new IBuild();
    }

    /** Asks for the permissions of the request. */
    public void requestPermissions() {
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
                listener.onPermissionsGranted(requestCode, granted);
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

    /** The builder stage: each setter returns it; build() builds the helper. */
    public static class IBuild {

        private AppCompatActivity activity;
        private int requestCode;
        private PermissionListener listener;
        private final Set<String> permissions = new LinkedHashSet<>();
        private String rationalMessage;

        /** The activity that asks and receives the answer. */
        public IBuild with(AppCompatActivity activity) {
            this.activity = activity;
            return this;
        }

        /** The code the answer comes back with. */
        public IBuild requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** Who hears that the permissions are granted. */
        public IBuild setPermissionResultCallback(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /** The permission groups to ask for. */
        public IBuild askFor(Permission... groups) {
            for (Permission group : groups) {
                Collections.addAll(permissions, group.getManifestPermissions());
            }
            return this;
        }

        /** Shown before asking again when Android says a reason should be given. */
        public IBuild rationalMessage(String message) {
            rationalMessage = message;
            return this;
        }

        /** Builds the helper. */
        public PermissionHelper build() {
            return new PermissionHelper(this);
        }
    }
}
