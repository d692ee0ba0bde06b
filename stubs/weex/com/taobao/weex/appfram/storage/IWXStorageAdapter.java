/*
 * Stand-in for the Weex SDK, which no registry serves (see README): only what the app calls, with
 * the SDK's names. It runs no JS.
 */
package com.taobao.weex.appfram.storage;

import java.util.Map;

/** The key-value store of pages; each answer is a map with "result" and "data". */
public interface IWXStorageAdapter {
    /**
     * Weex's adapter also has removeItem, length and getAllKeys.
     */
    void setItem(String key, String value, OnResultReceivedListener listener);

    void getItem(String key, OnResultReceivedListener listener);

    interface OnResultReceivedListener {
        void onReceived(Map<String, Object> data);
    }
}
