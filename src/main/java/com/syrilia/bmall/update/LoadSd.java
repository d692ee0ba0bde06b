/*
 * Reads a whole file at the given path into a String, decoding with the platform default charset.
 * It returns null when the context is null or the path is empty. It returns an empty string when
 * opening or reading fails, after logging the error through the weex logger.
 */
package com.syrilia.bmall.update;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.weex.utils.WXLogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoadSd {

    public static String loadFile(String path, Context context) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        String content = "";
        BufferedReader reader = null;
        InputStream in = null;
        try {
            File file = new File(path) ;
            in = new FileInputStream(file);
            int len = -1;
            // available() is only a size hint for the builder; the loop below reads until end of
            // stream regardless.
            StringBuilder builder = new StringBuilder(in.available() + 10);
            reader = new BufferedReader(new InputStreamReader(in));
            char[] tmp = new char[4096];
            while ((len = reader.read(tmp)) > 0) {
                builder.append(tmp, 0, len);
            }
            content = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            WXLogUtils.e("", e);
        } finally {
            // Closing the reader also closes the wrapped stream, so the second close on in has no
            // further effect.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    WXLogUtils.e("LoadSd loadFile: ", e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    WXLogUtils.e("LoadSd loadFile: ", e);
                }
            }
        }
        return content;
    }

}
