/*
 * Stand-in for the Weex SDK, which no registry serves (see README): only what the app calls, with
 * the SDK's names. It runs no JS.
 */
package com.taobao.weex.appfram.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** The pages' store, kept in the app's own preferences file "weex_storage". */
public class DefaultWXStorage implements IWXStorageAdapter {
    private final SharedPreferences mStore;

    public DefaultWXStorage(Context context) {
        mStore = context.getSharedPreferences("weex_storage", Context.MODE_PRIVATE);
    }

    @Override
    public void setItem(String key, String value, OnResultReceivedListener listener) {
        // Writes with commit and answers on the calling thread, while the Weex SDK keeps items in
        // SQLite and answers from a worker thread.
        boolean saved = mStore.edit().putString(key, value).commit();
        if (listener != null) {
            listener.onReceived(result(saved, value));
        }
    }

    @Override
    public void getItem(String key, OnResultReceivedListener listener) {
        String value = mStore.getString(key, null);
        listener.onReceived(result(value != null, value));
    }

    private static Map<String, Object> result(boolean success, String data) {
        Map<String, Object> result = new HashMap<>();
        result.put("result", success ? "success" : "failed");
        result.put("data", data);
        return result;
    }
}
