/*
 * Drives the Weex module registered as nativeUtil through real page activities. Each test writes a
 * small local script under the app folder, opens it through WXPageActivity with a WEEX view
 * intent, takes the newest Weex instance from the render manager and calls module methods on it by
 * name. Every opened page is remembered so the after-hook can destroy them all and wipe the app
 * folder, which keeps instances and files from leaking between tests. The page-closing methods are
 * checked by opening a stack of pages and marking which ones each call finished.
 */
package com.syrilia.bmall;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.syrilia.bmall.util.AesHelper;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilTest {
    /**
     * Controllers of every page opened in the current test, in opening order; finished reads its
     * marks in this order.
     */
    private final List<ActivityController<WXPageActivity>> pages = new ArrayList<>();

    /** Writes a local page and opens it as the app's WEEX intents do, with the URL's fileId. */
    private WXSDKInstance open(String fileId) throws Exception {
        return open(fileId, "?fileId=" + fileId);
    }

    private WXSDKInstance open(String fileId, String query) throws Exception {
        // Pages go at files/views/<fileId>/<fileId>.js: fileId login gives
        // files/views/login/login.js.
        File js = new File(Device.APP_DIR, "files/views/" + fileId + "/" + fileId + ".js");
        js.getParentFile().mkdirs();
        // A one-line script; for login it has 13 characters, which the render test checks.
        Files.write(js.toPath(), ("// page " + fileId).getBytes("UTF-8"));
        // The query follows the file path, so the URI carries the fileId while its path still
        // names the file.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + js + query));
        intent.addCategory("com.taobao.android.intent.category.WEEX");
        intent.putExtra("isLocal", true);
        // setup runs onCreate, which makes and renders the page's Weex instance.
        pages.add(Robolectric.buildActivity(WXPageActivity.class, intent).setup());
        List<WXSDKInstance> instances = WXSDKManager.getInstance().getWXRenderManager().getAllInstances();
        // The new instance is taken as the last one listed, so pages must be opened one at a time.
        return instances.get(instances.size() - 1);
    }

    private Object call(WXSDKInstance page, String method, Object... args) throws Exception {
        // Goes through the engine's module lookup under the name WXApplication registered, as a
        // page script would.
        return WXSDKEngine.callModuleMethod(page, "nativeUtil", method, args);
    }

    @After
    public void closePages() {
        for (ActivityController<WXPageActivity> page : pages) {
            // Destroying each page ends its Weex instance, so the manager's list starts empty in
            // the next test.
            page.destroy();
        }
        // Removes the scripts written by open.
        Device.clean(Device.APP_DIR);
    }

    @Test
    public void pageRendersLocalJsAndStaysListedUntilDestroyed() throws Exception {
        WXSDKInstance page = open("login");
        // The bundle URL is the intent's URI string, query included.
        assertEquals("file:///storage/emulated/0/Android/data/com.syrilia.bmall/files/views/login/login.js?fileId=login",
                page.getBundleUrl());
        // The container shows the page name, which is the URI's last path segment without the
        // query, and the script length: 13 for "// page login".
        assertEquals("login.js (JS: 13 chars)", ((TextView) page.getContainerView()).getText().toString());
        // The Weex instance's context is the activity itself, which the permission tests below
        // rely on.
        assertEquals(pages.get(0).get(), page.getContext());

        // Removing the page from the list keeps closePages from destroying it a second time.
        pages.remove(0).destroy();
        assertTrue(WXSDKManager.getInstance().getWXRenderManager().getAllInstances().isEmpty());
    }

    @Test
    public void consoleLogLogsUnderWeexNativeTag() throws Exception {
        call(open("home"), "consoleLog", "home", "clicked");
        // The log tag is WEEX-NATIVE followed by the first argument, and the second argument is
        // the message.
        assertEquals("clicked", ShadowLog.getLogsForTag("WEEX-NATIVEhome").get(0).msg);
    }

    @Test
    public void callTelDialsWhenGrantedAndAsksWhenNot() throws Exception {
        WXSDKInstance page = open("shop");
        Activity activity = (Activity) page.getContext();
        // With the permission denied, callTel asks for it with request code 0 instead of dialing;
        // Robolectric records the request as a started activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        call(page, "callTel", "10086");
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        // Once the permission is granted, the same call starts ACTION_CALL with a tel URI of the
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call(page, "callTel", "10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
    }

    /**
     * Opens pages a (its URL with no query), b, c, b and calls the method from the last; 'x' marks
     * each page it finished.
     */
    private String finished(String method, String pageName) throws Exception {
        // Resets between calls in one test, so each call starts from four fresh pages; clear drops
        // the controllers already destroyed.
        closePages();
        pages.clear();
        // Page a is opened with an empty query, so its URI has no fileId.
        open("a", "");
        for (String fileId : new String[]{"b", "c"}) {
            open(fileId);
        }
        WXSDKInstance last = open("b");
        if (pageName == null) {
            call(last, method);
        } else {
            call(last, method, pageName);
        }
        StringBuilder finished = new StringBuilder();
        for (ActivityController<WXPageActivity> page : pages) {
            // One character per page in opening order, x for finished and . for open: "...x" means
            // only the last b was finished.
            finished.append(page.get().isFinishing() ? 'x' : '.');
        }
        return finished.toString();
    }

    @Test
    public void pageClosersFinishPagesByFileId() throws Exception {
        // backTo c finishes only the pages above the last c, which is just the final b.
        assertEquals("...x", finished("backTo", "c"));
        // backTo a finishes every page above the bottom one, the same result as backToIndex.
        assertEquals(".xxx", finished("backTo", "a"));
        assertEquals(".xxx", finished("backToIndex", null));
        // remainFile b keeps both b pages and finishes every other page, the bottom one included.
        assertEquals("x.x.", finished("remainFile", "b"));
        // closeFile b finishes both b pages and leaves the rest open.
        assertEquals(".x.x", finished("closeFile", "b"));
        for (String method : new String[]{"backTo", "remainFile", "closeFile"}) {
            // An empty page name makes each of these three methods throw NullPointerException.
            assertThrows(NullPointerException.class, () -> finished(method, ""));
        }
    }

    @Test
    public void aesEncodesAndDecodesTextAndObjects() throws Exception {
        WXSDKInstance page = open("pay");
        final Object[] result = new Object[1];
        // Keeps whatever the module hands to the callback; the one-element array lets the lambda
        // write it.
        JSCallback callback = data -> result[0] = data;

        call(page, "getAesEncode", "手机 13800138000", callback);
        String encoded = (String) result[0];
        // The encoded text uses only URL-safe Base64 characters, so it can go into a URL
        // unescaped.
        assertTrue(encoded, encoded.matches("[A-Za-z0-9_=-]+"));
        call(page, "getAesDecode", encoded, callback);
        assertEquals("手机 13800138000", result[0]);

        // The object form encrypts each value on its own, as text, and keeps the keys, so the
        // number 12.5 decodes to "12.5".
        call(page, "getObjectAesEncode", "{\"user\":\"guest\",\"amount\":12.5}", callback);
        JSONObject object = new JSONObject((String) result[0]);
        assertEquals(2, object.length());
        assertEquals("guest", AesHelper.decode(object.getString("user")));
        assertEquals("12.5", AesHelper.decode(object.getString("amount")));

        // Cleared first, so the null below proves no callback came for text that isn't JSON.
        result[0] = null;
        call(page, "getObjectAesEncode", "{not json", callback);
        assertNull(result[0]);
    }

    @Test
    public void deviceIdGoesToCallbackWhenGrantedAndIsAskedForWhenNot() throws Exception {
        WXSDKInstance page = open("mine");
        final Object[] result = new Object[1];
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        call(page, "getDeviceId", (JSCallback) data -> result[0] = data);
        // Without READ_PHONE_STATE the module asks for it with request code 18 and leaves the
        // callback uncalled.
        assertEquals(18, shadowOf((Activity) page.getContext()).getLastRequestedPermission().requestCode);
        assertNull(result[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission granted, the module reads the id from the TelephonyManager and hands
        // it straight to the callback.
        shadowOf((TelephonyManager) page.getContext().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("868000000000001");
        call(page, "getDeviceId", (JSCallback) data -> result[0] = data);
        assertEquals("868000000000001", result[0]);
    }
}
