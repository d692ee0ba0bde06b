/*
 * Stand-in for the Weex SDK, which no registry serves (see README): only what the app calls, with
 * the SDK's names. It runs no JS.
 */
package com.taobao.weex.common;

public enum WXRenderStrategy {
    /**
     * Weex also has APPEND_ONCE.
     */
    APPEND_ASYNC
}
