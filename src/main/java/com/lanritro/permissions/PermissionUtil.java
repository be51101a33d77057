/*
 * Maps the screens' integer request codes to Android permission names and starts the system
 * permission request. The same code is handed back in the activity's onRequestPermissionsResult,
 * so getPermissionName can recover which permission a reply belongs to.
 */
package com.lanritro.permissions;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Maps the request codes the screens declare to their permissions and asks for them.
 */
public class PermissionUtil {

    /**
     * Unlisted codes fall to the default branch.
     */
    public String getPermissionName(int requestCode) {
        switch (requestCode) {
            case 102:
                return android.Manifest.permission.CAMERA;
            case 106:
                return android.Manifest.permission.READ_PHONE_STATE;
            case 108:
                return android.Manifest.permission.CALL_PHONE;
            case 109:
                return android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case 113:
                return android.Manifest.permission.ACCESS_FINE_LOCATION;
            case 116:
                return android.Manifest.permission.ACCESS_NOTIFICATION_POLICY;
            case 123:
                return android.Manifest.permission.READ_CONTACTS;
            default:
                return "";
        }
    }

    /**
     * The request is always sent without first checking whether the permission is already granted.
     * The answer arrives asynchronously in the activity's onRequestPermissionsResult under the
     * same requestCode.
     */
    public void checkSelfPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
