/*
 * Application that keeps itself in a static field for app-wide access and registers NativeUtil
 * with the Weex engine under the name nativeUtil.
 */
package com.syrilia.bmall;

import android.app.Application;

import com.syrilia.bmall.util.NativeUtil;
import com.taobao.weex.WXSDKEngine;

public class WXApplication extends Application {

    private static WXApplication wxApplication;

    public static WXApplication getWXApplication() {
        return wxApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        wxApplication = this;
        //注册页面可调用的原生模块
        WXSDKEngine.registerModule("nativeUtil", NativeUtil.class);
    }
}
