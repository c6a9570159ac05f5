// Stand-in for PermissionMadeEasy's PermissionListener
// (com.somesh.permissionmadeeasy.intefaces.PermissionListener), which is not served here; shrunk
// name c.i.a.c.a_2 with onPermissionsGranted as s(). The library's onPermissionsDenied is left out:
// the app's only listener (HomePage) does not implement it.
package c.i.a.c;

import java.util.ArrayList;

public interface a_2 {

    /** onPermissionsGranted: the permissions of the request with this code that are granted. */
    void s(int requestCode, ArrayList<String> acceptedPermissionList);
}
