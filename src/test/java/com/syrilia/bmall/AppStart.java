/*
 * start drives the run, launch turns an intent into a running activity through the package
 * manager, and texts flattens a view tree into bracketed strings. Each turn takes at most one
 * pending activity start and rebuilds a line from the current screen, any showing dialog and the
 * latest toast. The line is printed only when it differs from the last one, and a print resets the
 * quiet counter that ends the run.
 */
package com.syrilia.bmall;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrilia.bmall.server.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, not part of the test run (README): with the update server
 * stand-in serving -Dupdates (default target/updates), it launches the manifest's launcher
 * activity, follows the activities that the app starts and prints what each screen shows until
 * nothing changes for three seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        File updates = new File(System.getProperty("updates", "target/updates"));
        // The bmall folder is made beforehand, so the server finds its package folder even when no
        // packages were prepared.
        new File(updates, "bmall").mkdirs();
        UpdateServer server = new UpdateServer(updates);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Activity screen = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            String shown = "";
            // quiet counts turns since the printed line last changed; every change resets it, so
            // the run ends only after 30 unchanged turns in a row.
            for (int quiet = 0; quiet < 30; quiet++) {
                Intent next = shadowOf(app).getNextStartedActivity();
                // Only one started activity is taken per turn; if it can't be resolved, the old
                // screen stays current.
                Activity started = next == null ? null : launch(next);
                if (started != null) {
                    screen = started;
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The dialog and toast parts are appended only when present, so a toast appearing
                // or a dialog closing counts as a change.
                String now = screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView())
                        + (dialog != null && dialog.isShowing() ? " | dialog: " + texts(dialog.getWindow().getDecorView()) : "")
                        + (ShadowToast.getTextOfLatestToast() != null ? " | toast: " + ShadowToast.getTextOfLatestToast() : "");
                if (!now.equals(shown)) {
                    System.out.println(now);
                    shown = now;
                    quiet = 0;
                }
                // Moves the main looper's clock on by 100 ms, running any work due by then; the
                // short real sleep lets the app's background threads make progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } finally {
            // Stops the server even when a launch or the loop throws.
            server.stop();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Resolution goes through the manifest, so an intent whose action, category or scheme no
        // activity declares gives null instead of an exception.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        System.out.println("-> " + intent);
        if (target == null) {
            System.out.println("   no activity of this device takes it");
            return null;
        }
        // setup runs create, start and resume, so the screen is ready to read once this returns.
        return Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private static String texts(View view) {
        // Hidden or gone views add nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Checked before the ViewGroup case: a pager reports its position as a 1-based page of the
        // total, e.g. [page 2 of 3], instead of its pages' texts.
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            return "[page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + "] ";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out so blank fields don't add brackets.
            return text.length() == 0 ? "" : "[" + text + "] ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
