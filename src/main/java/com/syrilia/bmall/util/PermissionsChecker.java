/*
 * Checks runtime permissions against a Context given at construction; lacksPermissions reports
 * whether any of the given permissions is denied.
 */
package com.syrilia.bmall.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context;
    }

    // 判断权限集合

    public boolean lacksPermissions(String... permissions) {

        // Stops at the first denied permission and prints its name; an empty argument list returns
        // false.
        for (String permission : permissions) {

            if (lacksPermission(permission)) {

                System.out.println("====================permission======================"+permission);
                return true;

            }

        }

        return false;

    }



// 判断是否缺少权限

    private boolean lacksPermission(String permission) {

        return ContextCompat.checkSelfPermission(mContext, permission) ==

                PackageManager.PERMISSION_DENIED;

    }

}
