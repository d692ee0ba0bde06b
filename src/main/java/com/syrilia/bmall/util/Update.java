/*
 * Logs the name of the first entry under the dist assets folder; an empty folder throws an index
 * error, not IOException.
 */
package com.syrilia.bmall.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class Update {
    public static void findAssets(Context context){
        try {
            Log.i("assets------------",context.getAssets().list("dist")[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
