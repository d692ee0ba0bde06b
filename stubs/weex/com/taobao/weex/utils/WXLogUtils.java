/*
 * Stand-in for the Weex SDK, which no registry serves (see README): only what the app calls, with
 * the SDK's names. It runs no JS.
 */
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {
    public static void e(String tag, Throwable e) {
        Log.e("weex", tag, e);
    }
}
