/*
 * Robolectric tests for three app helpers: ActivityStack's back and backTo,
 * PermissionsChecker.lacksPermissions and Update.findAssets. Each test builds its state through
 * Robolectric (created activities, granted or denied permissions, the captured log) and then
 * checks what the helper did with it. The stack test reaches one shared ActivityStack through
 * mySingle(), so its checks rest on the order of the add and back calls made on it.
 */
package com.syrilia.bmall;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.syrilia.bmall.util.PermissionsChecker;
import com.syrilia.bmall.util.Update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void activityStackBacksToTheGivenDepth() {
        Activity[] acts = new Activity[4];
        for (int i = 0; i < acts.length; i++) {
            acts[i] = Robolectric.buildActivity(Activity.class).create().get();
            ActivityStack.mySingle().addAct(acts[i]);
        }
        // After back() and then backTo(0) on four added activities, the test expects the first and
        // the last still running and the two between them finishing.
        ActivityStack.mySingle().back();
        ActivityStack.mySingle().backTo(0);
        assertFalse(acts[0].isFinishing());
        assertTrue(acts[1].isFinishing());
        assertTrue(acts[2].isFinishing());
        assertFalse(acts[3].isFinishing());

        // The finished ones were dropped: only the root now stands below a new activity.
        Activity next = Robolectric.buildActivity(Activity.class).create().get();
        ActivityStack.mySingle().addAct(next);
        ActivityStack.mySingle().backTo(1);
        assertFalse(next.isFinishing());
    }

    @Test
    public void lacksPermissionsWhenAnyIsDenied() {
        Application app = RuntimeEnvironment.getApplication();
        // With both permissions granted, lacksPermissions must return false; denying just one of
        // the two below must be enough to turn it true.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        PermissionsChecker checker = new PermissionsChecker(app);
        assertFalse(checker.lacksPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(checker.lacksPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void findAssetsLogsTheFirstBundledName() {
        Update.findAssets(RuntimeEnvironment.getApplication());
        // Only the first line logged under this tag is checked, so manifest.json must be the first
        // name that the app's asset listing returns.
        assertEquals("manifest.json", ShadowLog.getLogsForTag("assets------------").get(0).msg);
    }
}
