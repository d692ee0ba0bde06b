/*
 * Gives the app one fixed external folder, which every test checks and cleans, along with helpers
 * to wait on asynchronous app work and to wipe folders between tests. The two nested shadows take
 * effect only through Robolectric's configuration; runUntil and clean are called directly by the
 * tests and the start run.
 */
package com.syrilia.bmall;

import android.content.res.AssetManager;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Makes Robolectric behave as a device where the app's code relies on it (the shadows are set in
 * robolectric.properties), and lets the tests and the start run the app's threads and looper.
 */
public class Device {
    /** The app's external folder, at the fixed place that the app's paths name. */
    public static final File APP_DIR = new File("/storage/emulated/0/Android/data/com.syrilia.bmall");

    /** Robolectric leaves out the files folder that a device puts under the app's external folder. */
    @Implements(className = "android.app.ContextImpl")
    public static class ExternalStorage extends ShadowContextImpl {
        @Implementation
        @Override
        protected File getExternalFilesDir(String type) {
            // A null type maps to the files folder itself, and a type maps to a subfolder: "views"
            // gives APP_DIR/files/views. The folder is made on every call, so callers can write
            // into it at once.
            File dir = new File(APP_DIR, type == null ? "files" : "files/" + type);
            dir.mkdirs();
            return dir;
        }
    }

    /** Robolectric lists every file below an asset folder; a device lists its direct entries. */
    @Implements(value = AssetManager.class, isInAndroidSdk = false)
    public static class Assets extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            Set<String> names = new LinkedHashSet<>();
            for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
                // Keeps only the first path part: "views/home/login.js" listed under the root
                // becomes "views". The ordered set drops repeats but keeps the order in which
                // names were first seen.
                names.add(name.split("/")[0]);
            }
            return names.toArray(new String[0]);
        }
    }

    /** Moves the main looper on in 50 ms steps, letting the app's threads work, until done. */
    public static boolean runUntil(Callable<Boolean> done) throws Exception {
        // At most 400 steps of 50 ms, which is about 20 seconds of looper time and about 4 seconds
        // of real sleep for the app's background threads.
        for (int step = 0; step < 400; step++) {
            if (done.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // One last check after the final step, so work that finishes on that step still counts.
        return done.call();
    }

    /**
     * Deletes a file or a folder tree depth first, since a folder can only be deleted once it is
     * empty. A missing path does nothing, because listFiles gives null and delete simply fails.
     */
    public static void clean(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                clean(child);
            }
        }
        file.delete();
    }
}
