/*
 * Stand-in for the Weex SDK, which no registry serves (see README): only what the app calls, with
 * the SDK's names. It runs no JS.
 */
package com.taobao.weex;

import com.taobao.weex.ui.WXRenderManager;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final WXRenderManager mWXRenderManager = new WXRenderManager();

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    public WXRenderManager getWXRenderManager() {
        return mWXRenderManager;
    }
}
