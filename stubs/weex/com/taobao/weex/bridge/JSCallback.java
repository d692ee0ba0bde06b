/*
 * Stand-in for the Weex SDK, which no registry serves (see README): only what the app calls, with
 * the SDK's names. It runs no JS.
 */
package com.taobao.weex.bridge;

/** Hands a module's result back to the calling page. */
public interface JSCallback {
    /**
     * Weex adds invokeAndKeepAlive.
     */
    void invoke(Object data);
}
