/*
 * Static runtime-permission check against the application context from WXApplication, together
 * with the permission list that NativeUtil requests for the device ID.
 */
package com.syrilia.bmall.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.syrilia.bmall.WXApplication;

public class PermissionUtil {
    public static String[] PERMISSION = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Always false before Android M, where runtime grants do not exist.
     */
    public static boolean isLacksOfPermission(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.
                checkSelfPermission(WXApplication.getWXApplication()
                        .getApplicationContext(), permission) == PackageManager.PERMISSION_DENIED;
    }
}
