// Stand-in for PermissionMadeEasy's Permission enum, which is not served here. Each constant stands
// for the Android runtime permissions of one group.
package com.somesh.permissionmadeeasy.enums;

import android.Manifest;

public enum Permission {
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    private final String[] manifestPermissions;

    Permission(String... manifestPermissions) {
        this.manifestPermissions = manifestPermissions;
    }

    /** The android.permission.* names this group stands for. */
    public String[] getManifestPermissions() {
        return manifestPermissions.clone();
    }
}
