// Stand-in for PermissionMadeEasy's PermissionListener, which is not served here. The library's
// onPermissionsDenied is left out: the app's only listener (HomePage) does not implement it.
package com.somesh.permissionmadeeasy.intefaces;

import java.util.ArrayList;

public interface PermissionListener {

    /** The permissions of the request with this code that are granted. */
    void onPermissionsGranted(int requestCode, ArrayList<String> acceptedPermissionList);
}
