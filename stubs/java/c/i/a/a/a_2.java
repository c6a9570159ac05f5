// Stand-in for PermissionMadeEasy's Permission enum (com.somesh.permissionmadeeasy.enums.Permission),
// which is not served here; shrunk name c.i.a.a.a_2. Each constant stands for the Android runtime
// permissions of one group.
package c.i.a.a;

import android.Manifest;

public enum a_2 {
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    private final String[] manifestPermissions;

    a_2(String... manifestPermissions) {
        this.manifestPermissions = manifestPermissions;
    }

    /** The android.permission.* names this group stands for. */
    public String[] getManifestPermissions() {
        return manifestPermissions.clone();
    }
}
