/*
 * Reads the installed package's versionCode from the package manager. If the package can't be
 * found, it prints the error and returns 0, so callers always get a number.
 */
package com.syrilia.bmall.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    /**
     * 获取已安装应用的versionCode
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
