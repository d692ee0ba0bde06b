/*
 * Drives the splash screen's start sequence end to end. A local update server, or a bare HTTP
 * server on the same port that answers when released, serves what the app asks for. Each test
 * builds SplashActivity and runs the looper and app threads until it starts the next activity or
 * shows a dialog, then checks the route taken, the texts on screen and the files left in the app
 * folder. Packages are files named by version, where -force marks a forced update, .apk an app
 * update and .zip a page package. Before each test the app folder and packages are wiped, and
 * after it any server is stopped so the port is free.
 */
package com.syrilia.bmall;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.syrilia.bmall.guide.GuideActivity;
import com.syrilia.bmall.server.UpdateServer;
import com.syrilia.bmall.util.SpUtil;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.appfram.storage.DefaultWXStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The app's files folder, where the bundled and unpacked pages go.
     */
    private static final File FILES = new File(Device.APP_DIR, "files");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder of packages; UpdateServer is given its parent.
     */
    private final File packages = new File("target/update-packages/bmall");
    private UpdateServer server;
    /**
     * Used in place of UpdateServer when a test needs a chosen status or a held-back answer.
     */
    private HttpServer answering;
    private SplashActivity splash;

    @Before
    public void clean() {
        // Each test starts without pages, downloads or packages left from the one before.
        Device.clean(Device.APP_DIR);
        Device.clean(packages.getParentFile());
        packages.mkdirs();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        if (answering != null) {
            answering.stop(0);
        }
    }

    /** In the update server's place: answers each call with status and body once go is let go. */
    private void answer(int status, String body, CountDownLatch go) throws IOException {
        // Binds the same loopback port as UpdateServer, so the app reaches it unchanged; only one
        // of the two may run at a time.
        answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), UpdateServer.PORT), 0);
        answering.createContext("/", exchange -> {
            try {
                // Holding the answer until go is counted down lets a test leave the screen while
                // the request is pending; a latch of 0 answers at once.
                go.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        answering.start();
    }

    private Intent start() throws Exception {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the splash to start its next activity, and fails if none starts within
        // runUntil's limit.
        assertTrue(Device.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        // getNextStartedActivity also removes the intent from the queue, so the next start() sees
        // only new starts.
        return shadowOf(app).getNextStartedActivity();
    }

    private AlertDialog startToDialog() throws Exception {
        // The server is up before the splash is built, so the splash's update check finds the
        // package.
        server = new UpdateServer(packages.getParentFile());
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog() != null));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) splash.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunCopiesBundledPagesOnceThenGoesToGuide() throws Exception {
        server = new UpdateServer(packages.getParentFile());
        Intent guide = start();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("初始化成功", text(R.id.textTip));
        assertEquals("100%", text(R.id.textProgress));
        // Once the bundled pages are copied, the stored current version is 1.
        assertEquals(1, SpUtil.get(app, "current_version", 0));
        for (String page : new String[]{"manifest.json", "views/home/login.js", "views/main/main.js"}) {
            assertTrue(page, new File(FILES, page).isFile());
        }

        // On the second start a version is already stored, so the bundled pages are not copied
        // again and the deleted views stay gone.
        Device.clean(new File(FILES, "views"));
        start();
        assertFalse(new File(FILES, "views").exists());
        // The splash finishes itself after routing on.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void routesToLoginThenToMainOnceUserInfoIsStored() throws Exception {
        server = new UpdateServer(packages.getParentFile());
        // The guide is marked as seen, so the route goes to the login page instead.
        SpUtil.put(app, "is_to_guide", 1);
        Intent login = start();
        assertEquals(Intent.ACTION_VIEW, login.getAction());
        assertTrue(login.hasCategory("com.taobao.android.intent.category.WEEX"));
        assertEquals(app.getPackageName(), login.getPackage());
        assertTrue(login.getBooleanExtra("isLocal", false));
        assertEquals(Uri.parse("file:///storage/emulated/0/Android/data/com.syrilia.bmall/files/views/home/login.js?fileId=login"),
                login.getData());
        // The intent must resolve to WXPageActivity through the manifest's WEEX filter.
        assertEquals(WXPageActivity.class.getName(),
                app.getPackageManager().resolveActivity(login, 0).activityInfo.name);

        // User info saved in Weex storage sends the next start to the main page instead of login.
        new DefaultWXStorage(app).setItem("USER_INFO", "{\"name\":\"guest\"}", null);
        assertEquals("/storage/emulated/0/Android/data/com.syrilia.bmall/files/views/main/main.js",
                start().getData().getPath());
    }

    @Test
    public void networkErrorOrRefusalShowsToastAndGoesOn() throws Exception {
        // No server is running, so the update check can't connect; the app shows a toast and still
        // routes on to the guide.
        Intent next = start();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        ShadowToast.reset();
        // With the package folder deleted while the server runs, the start must end the same way
        // as with no server.
        Device.clean(packages);
        server = new UpdateServer(packages.getParentFile());
        assertEquals(GuideActivity.class.getName(), start().getComponent().getClassName());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        server.stop();
        server = null;
        // An immediate 500 answer is handled like a failed connection.
        answer(500, "error", new CountDownLatch(0));
        assertEquals(GuideActivity.class.getName(), start().getComponent().getClassName());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheUpdateAnswerDropsIt() throws Exception {
        // A stored version skips the first-run copy, leaving the update answer as the only pending
        // work.
        SpUtil.put(app, "current_version", 1);
        CountDownLatch go = new CountDownLatch(1);
        // The answer is held back until the activity has been destroyed.
        answer(200, "{\"result\":true,\"data\":{\"updateFlag\":-1}}", go);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Catches uncaught exceptions on any thread, so a crash from the late answer shows up in
        // crashes instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Robolectric.buildActivity(SplashActivity.class).setup().destroy();
            go.countDown();
            // Gives the app's threads time to receive and handle the late answer.
            Thread.sleep(1000);
        } finally {
            // Restores the previous handler so later tests keep normal crash behaviour.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void optionalApkUpdateCanBeSkipped() throws Exception {
        // A plain version-2 apk offers an optional update, so the dialog shows a skip button.
        Files.write(new File(packages, "2.apk").toPath(), new byte[]{1, 2, 3});
        AlertDialog dialog = startToDialog();
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Device.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(GuideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Skipping downloads nothing into the app folder.
        assertFalse(new File(Device.APP_DIR, "2.apk").exists());
    }

    @Test
    public void forcedApkUpdateDownloadsAndOpensInstaller() throws Exception {
        // 200000 bytes with a nonzero last byte, so a short or zero-filled download fails the byte
        // comparison.
        byte[] apk = new byte[200000];
        apk[199999] = 7;
        Files.write(new File(packages, "2-force.apk").toPath(), apk);
        AlertDialog dialog = startToDialog();
        // The forced form hides the skip button, leaving only the update.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is saved directly in the app's external folder and handed to the installer by
        // file URI.
        assertEquals(Uri.fromFile(new File(Device.APP_DIR, "2-force.apk")), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(new File(Device.APP_DIR, "2-force.apk").toPath()));
        assertEquals("apk下载完成", text(R.id.textTip));
    }

    /**
     * Builds a version-2 page package with a new login page and a manifest naming version 2, then
     * starts the server. The wrong-md5 test changes the file only after this point.
     */
    private File hotFix() throws Exception {
        File zip = new File(packages, "2.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A folder entry comes first, so unpacking handles both folder and file entries.
        out.putNextEntry(new ZipEntry("views/home/"));
        out.putNextEntry(new ZipEntry("views/home/login.js"));
        out.write("// login v2".getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("manifest.json"));
        out.write("{\"version\": \"2\"}".getBytes("UTF-8"));
        out.close();
        server = new UpdateServer(packages.getParentFile());
        return zip;
    }

    @Test
    public void hotFixIsCheckedUnpackedAndDeleted() throws Exception {
        hotFix();
        assertEquals(GuideActivity.class.getName(), start().getComponent().getClassName());
        assertEquals("解压完成", text(R.id.textTip));
        assertEquals("// login v2", new String(Files.readAllBytes(new File(FILES, "views/home/login.js").toPath()), "UTF-8"));
        assertTrue(new String(Files.readAllBytes(new File(FILES, "manifest.json").toPath()), "UTF-8").contains("\"2\""));
        // The downloaded package is deleted once it has been unpacked.
        assertFalse(new File(Device.APP_DIR, "2.zip").exists());
    }

    @Test
    public void hotFixWithWrongMd5IsDeletedUnpacked() throws Exception {
        // Overwrites the package with three bytes after the server has started, so the download no
        // longer passes the checksum check.
        Files.write(hotFix().toPath(), new byte[]{'P', 'K', 0});
        assertEquals(GuideActivity.class.getName(), start().getComponent().getClassName());
        assertEquals("文件校验失败", text(R.id.textTip));
        assertFalse(new File(Device.APP_DIR, "2.zip").exists());
        // The manifest still names the bundled version 1, so nothing from the package was
        // unpacked.
        assertTrue(new String(Files.readAllBytes(new File(FILES, "manifest.json").toPath()), "UTF-8").contains("\"1\""));
    }
}
