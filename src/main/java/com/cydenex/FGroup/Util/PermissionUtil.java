/*
 * Static wrappers over EasyPermissions. checkPermission is true only when every listed permission
 * is granted; requestPermission asks for them, with message as the rationale and requestCode
 * passed to the result callback.
 */
package com.cydenex.FGroup.Util;

import android.app.Activity;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtil {

    private PermissionUtil() {
    }

    public static boolean checkPermission(Activity activity, String[] permission){
        return EasyPermissions.hasPermissions(activity, permission);
    }

    public static void requestPermission(Activity activity, String message, int requestCode, String[] permissions){
        EasyPermissions.requestPermissions(activity, message, requestCode, permissions);
    }

}
