/*
 * Reads and writes one private preferences file. It picks int or string storage from the runtime
 * type of the value or of the default.
 */
package com.syrilia.bmall.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取，按值的类型读写
 */
public class SpUtil {
    private static final String FILE_NAME = "bmall";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Anything that isn't an Integer is stored as its string form: a Long 5 becomes "5",
            // and null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but later reads in the same process already see
        // the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        // A non-Integer default must be a String or null, or the cast throws. Reading a key stored
        // as int with a String default also throws ClassCastException.
        return sp.getString(key, (String) defaultValue);
    }
}
