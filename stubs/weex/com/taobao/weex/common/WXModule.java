/*
 * Stand-in for the Weex SDK, which no registry serves (see README): only what the app calls, with
 * the SDK's names. It runs no JS.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/** A native module that pages call; the engine sets the calling page's instance. */
public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
