/*
 * Drives the launch screen. When hot update is on and the app version code is new, it first copies
 * bundled page files to external storage. It then asks the server whether an APK or a hot-fix zip
 * is due, downloads it, and either opens the installer or verifies and unzips the zip. Each long
 * job runs on its own thread while a main-thread Handler re-posts itself every 50 or 100 ms, reads
 * the shared progress object and starts the next step at 100%. Server results go through
 * uiHandler, which shows the update dialogs or moves on. Every path except the APK install ends in
 * jumpWeexPage, which opens the guide page or a Weex page and finishes this activity.
 */
package com.syrilia.bmall;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrilia.bmall.guide.GuideActivity;
import com.syrilia.bmall.update.CopyAssetsFile;
import com.syrilia.bmall.update.Download;
import com.syrilia.bmall.update.FileVersion;
import com.syrilia.bmall.update.ZipUtil;
import com.syrilia.bmall.update.bean.AppVersion;
import com.syrilia.bmall.update.bean.CopyInfo;
import com.syrilia.bmall.update.bean.TaskInfo;
import com.syrilia.bmall.update.bean.UnZipInfo;
import com.syrilia.bmall.util.AppInfoUtil;
import com.syrilia.bmall.util.Const;
import com.syrilia.bmall.util.HttpUtil;
import com.syrilia.bmall.util.MD5;
import com.syrilia.bmall.util.SpUtil;
import com.syrilia.bmall.util.TaggleHotUpdate;
import com.syrilia.bmall.util.helper.ResultCallback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.taobao.weex.appfram.storage.DefaultWXStorage;
import com.taobao.weex.appfram.storage.IWXStorageAdapter;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {

    private static final String USER_INFO = "USER_INFO";

    //存放文件的根目录：
    private static final String BASE_PATH= "/storage/emulated/0/Android/data/com.syrilia.bmall/";

    /**
     * Polling interval in ms for the copy and unzip progress loops; the download loop polls every
     * 100 ms instead.
     */
    private static final int MIN_UNIT = 50;//复制效果频率

    ProgressBar proBar;
    TextView textProgress;
    TextView textTip;

    private TaskInfo info;  //下载的文件信息
    private CopyInfo copyInfo;  //复制的文件信息
    private UnZipInfo unZipInfo; //解压的文件信息

    private CopyAssetsFile copyRunnable;
    private ZipUtil unzipRunable;

    //热修复或者安装包下载的类型:(0安装包，1复修复包)
    private static int downloadType = 0;
    private String md5; //文件md5
    private static String downloadFileName = "";
    private static String downloadFileUrl = "";
    /**
     * Holds the server's isForceUpdate string; "1" selects the forced dialog in handleDownload.
     */
    private String forceUpdate = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        textProgress = findViewById(R.id.textProgress);
        proBar = findViewById(R.id.myProgress);
        textTip = findViewById(R.id.textTip);

        // With hot update on, the copy runs only once per app version code, and otherwise
        // detectUpdate runs at once. With it off, no server check is made.
        if(TaggleHotUpdate.getFlag()){

            //是否需要复制initAssets目录下的基础文件
            if(isNeedCopy()){

                //复制
                startCopy();
            } else{

                //检测更新
                detectUpdate();
            }
        } else{

            delayJump();
        }
    }

    //延迟0.5秒
    private void delayJump(){

        // This 500 ms comes on top of the 500 ms wait inside jumpWeexPage, so with hot update off
        // the splash stays about one second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpWeexPage();
            }
        },500);
    }

    /**
     * 开始安装包和热修复包的下载任务、解压任务和复制任务
     */
    private Handler copyhandler = new Handler(new Handler.Callback() {
        // Main-thread polling loop. Each tick queues the next one 50 ms later and then reads
        // copyInfo, which the CopyAssetsFile thread fills. At 100% it saves the version mark and
        // starts the update check.
        @Override
        public boolean handleMessage(Message msg) {
            proBar.setVisibility(View.VISIBLE);
            textTip.setText("正在正在初始化文件");
            copyhandler.sendEmptyMessageDelayed(1, MIN_UNIT);
            // Example: a length of 25 against a total count of 50 gives 50.
            int progress = (int) (copyInfo.getLength() / (float) copyInfo.getTotalCount() * 100);
            /**
             * 显示进度
             */
            textProgress.setText(progress + "%");
            proBar.setProgress(progress);
            if (progress >= 100) {
                // This also drops the tick queued just above, which would otherwise run the
                // completion steps a second time.
                copyhandler.removeCallbacksAndMessages(null);
                textTip.setText("初始化成功");
                setCopyFinish();//设置复制标记
                //检测更新
                detectUpdate();
            }
            return true;
        }
    });
    /**
     * Download progress loop on the main thread. It re-posts with downloadType as the message code
     * every 100 ms, but the body reads the field, not msg.what.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            proBar.setVisibility(View.VISIBLE);
            if (downloadType == 0) {
                textTip.setText("正在更新APK，请稍后");
            } else if (downloadType == 1) {
                textTip.setText("正在更新热修复包，请稍后");
            }
            handler.sendEmptyMessageDelayed(downloadType, 100);

            int progress = 0;
            // With a content length of 0, a nonzero completed length would divide to Infinity, and
            // its int cast, Integer.MAX_VALUE, would count as finished. The guard keeps progress
            // at 0 until the size is known. Example: 300 of 1200 gives 25.
            if (info.getContentLen() <= 0) {
                progress = 0;
            } else {
                progress = (int) (info.getCompletedLen() / (float) info.getContentLen() * 100);
            }
            System.out.print("*************现在进度：" + progress + "%");
            proBar.setProgress(progress);
            textProgress.setText(progress + "%");
            if (progress >= 100) {
                handler.removeCallbacksAndMessages(null);
                // An APK goes straight to the installer. A hot-fix zip must match the server md5
                // before it is unpacked; on a mismatch it is deleted and the flow continues to
                // jumpWeexPage.
                if (downloadType == 0) {
                    textTip.setText("apk下载完成");
                    startNewApk();

                } else if (downloadType == 1) {
                    textTip.setText("正在校验文件");
                    if (!detectFileMd5()) {
                        textTip.setText("文件校验失败");
                        deleteZipFile();
                        jumpWeexPage();
                        return true;
                    }
                    /**
                     * 解压热更新包
                     */
                    unZip();
                }
            }
            return true;
        }
    });
    /**
     * Uses the same self-reposting pattern as copyhandler, reading unZipInfo's count and total
     * while the ZipUtil thread runs. When done, it deletes the downloaded zip before leaving.
     */
    private Handler ziphandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            textTip.setText("正在解压文件，不耗流量");
            ziphandler.sendEmptyMessageDelayed(1, MIN_UNIT);
            int progress = (int) (unZipInfo.getCount() / (float) unZipInfo.getTotal() * 100);
            /**
             * 显示进度
             */
            textProgress.setText(progress + "%");
            proBar.setProgress(progress);
            if (progress >= 100) {
                ziphandler.removeCallbacksAndMessages(null);
                textTip.setText("解压完成");
                /**
                 * 跳转到weex页面
                 */
                deleteZipFile();
                jumpWeexPage();
            }
            return true;
        }
    });


    /**
     * Clearing the queued messages stops the self-reposting progress loops. The network callbacks
     * test for a null uiHandler so they do nothing once the page is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (copyhandler != null) {
            copyhandler.removeCallbacksAndMessages(null);
            copyhandler = null;
        }
        if (ziphandler != null) {
            ziphandler.removeCallbacksAndMessages(null);
            ziphandler = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }


    /**
     * 判断是否要复制文件
     *
     * @return
     */
    private boolean isNeedCopy() {
        // Example: the stored value defaults to 0, so a fresh install with version code 5 copies.
        // After setCopyFinish stores 5, the next launch skips the copy, and an upgrade to 6 copies
        // again.
        int spVersion = (Integer) SpUtil.get(this, Const.CURRENT_VERSION, 0);
        int appVersion = AppInfoUtil.getAppVersionCode(this);
        if (appVersion > spVersion) {
            return true;
        }
        return false;
    }

    /**
     * 设置复制标记
     */
    private void setCopyFinish() {
        SpUtil.put(this, Const.CURRENT_VERSION, AppInfoUtil.getAppVersionCode(this));
    }

    /**
     * 获取本地的weex版本号
     *
     * @return
     */
    private AppVersion getWeexFileVersion() {
        // Returns null, with a toast, when FileVersion gives no JSON; otherwise maps the JSON onto
        // AppVersion.
        String json = FileVersion.getJson();
        AppVersion appVersion = null;
        if (json == null || json.equals("")) {
            //没有文件版本号
            Toast.makeText(this, "没有版本号", Toast.LENGTH_SHORT).show();
        } else {
            appVersion = JSON.parseObject(json, AppVersion.class);
        }
        return appVersion;
    }

    /**
     * 访问后台检查更新
     */
    private void detectUpdate() {

        AppVersion appVersion = getWeexFileVersion();
        String sourceVersion = null;
        // A missing local version is sent to the server as source version 1.
        if (appVersion == null) {
            sourceVersion = "1";
        } else {
            sourceVersion = appVersion.getVersion();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("clientType", "2");
        map.put("channelCode", "bmall");
        map.put("versionCode", AppInfoUtil.getAppVersionCode(this) + ""); // 版本号
        map.put("sourceVersion", sourceVersion);// 源版本 当前版本号
        // Any request error or unsuccessful response posts message 10, which shows a network toast
        // and continues, so a failed check never blocks launch.
        HttpUtil.getInstance().getAsynHttp("common/checkupdate", map, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (uiHandler == null) { //页面已关闭
                    return;
                }
                uiHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (uiHandler == null) { //页面已关闭
                    return;
                }
                String json = null;
                if (response.isSuccessful()) {
                    json = response.body().string();
                    JSONObject jsonObject = JSON.parseObject(json);
                    dealUpdateJson(jsonObject);
                } else {
                    uiHandler.sendEmptyMessage(10);
                }
            }
        });
    }

    /**
     * 处理更新的json内容
     *
     * @param json
     */
    private void dealUpdateJson(JSONObject json) {
        // Expects a result flag and a data object with updateFlag, fileMd5, isForceUpdate and url.
        // A false result or an empty url falls back to message 10.
        boolean result = json.getBoolean("result");
        if (!result) {
            uiHandler.sendEmptyMessage(10);
        } else {
            JSONObject obj = json.getJSONObject("data");
            //updateFlag: -1 无须更新，0 为apk，1 为js包
            downloadType = obj.getInteger("updateFlag");
            // -1 means nothing to download. Otherwise 0 is an APK and 1 a hot-fix zip, and these
            // same values serve as the download loop's message codes.
            if (downloadType == -1) {
                uiHandler.sendEmptyMessage(11); //则无须更新，直接进weex首页
            } else {
                md5 = obj.getString("fileMd5");
                forceUpdate = obj.getString("isForceUpdate");
                downloadFileUrl = obj.getString("url"); //下载地址
                if (downloadFileUrl == null || downloadFileUrl.equals("")) {
                    uiHandler.sendEmptyMessage(10);
                    return;
                }
                // The saved name is the last path segment of the url; for example, a/b/patch.zip
                // gives patch.zip. Download, md5 check, unzip and delete all join it to BASE_PATH.
                String[] names = downloadFileUrl.split("/");
                downloadFileName = names[names.length - 1];

                handleDownload();
            }
        }
    }

    /**
     * 控制弹出更新窗
     */
    private void handleDownload() {
        // An APK waits for the user in a dialog, optional or forced, posted through uiHandler. A
        // hot-fix zip starts downloading without asking.
        if (downloadType == 0) { //apk
            if (!forceUpdate.equals("1")) {
                uiHandler.sendEmptyMessage(0);
            } else {
                uiHandler.sendEmptyMessage(1);
            }

        } else if (downloadType == 1) {
            startDownload();
        }
    }


    /**
     * 启动新安装的Apk
     */
    private void startNewApk() {
        // Hands the downloaded file to the system package installer by its MIME type, in a new
        // task, then closes the splash.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(BASE_PATH + downloadFileName)), "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }

    /**
     * Created with the activity on the main thread, so the codes posted here run on the main
     * looper: 0 shows the optional dialog, 1 the forced dialog, 10 a toast before continuing, and
     * 11 continues directly.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showDialog();
                    break;
                case 1:
                    showForceUpdateDialog(); //强制更新
                    break;
                case 10:
                    Toast.makeText(SplashActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    jumpWeexPage();
                    break;
                case 11:
                    jumpWeexPage();
                    break;
            }
        }
    };

    private void showDialog() {
        new AlertDialog.Builder(this).setTitle("操作提示").setMessage("检测到最新版本，是否要升级？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                    }
                }).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jumpWeexPage();
            }
        }).show();
    }

    //强制更新
    private void showForceUpdateDialog() {
        // Offers only a confirm button, unlike showDialog, which also lets the user skip to
        // jumpWeexPage.
        new AlertDialog.Builder(this).setTitle("操作提示").setMessage("为了确保正常使用，请更新程序")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                    }
                }).show();
    }

    /**
     * 开始复制项目资源文件
     */
    private void startCopy() {
        // The copy source is "dist" and the target is the app's external files directory. The copy
        // thread and the progress loop start together, and copyhandler reads copyInfo from its
        // first tick.
        File dist = getExternalFilesDir(null);
        Log.i("文件路径",dist.toString());
        copyInfo = new CopyInfo("dist", dist.getPath());
        copyRunnable = new CopyAssetsFile(this, copyInfo);
        new Thread(copyRunnable).start();
        copyhandler.sendEmptyMessage(1);
    }

    /**
     * 开始下载文件
     */
    public void startDownload() {

        /**
         * 获取下载保存文件路径
         */
        info = new TaskInfo(downloadFileName, BASE_PATH, downloadFileUrl);
        // info is shared: the Download runnable works on it on its own thread while handler reads
        // its lengths every 100 ms.
        Download downloadRunable = new Download(info);
        new Thread(downloadRunable).start();
        handler.sendEmptyMessage(downloadType);
    }

    /**
     * 文件解压
     */
    private void unZip() {
        /**
         * zip文件地址
         */
        unZipInfo = new UnZipInfo(BASE_PATH + downloadFileName, BASE_PATH + "files");
        // Extracts into the files folder under BASE_PATH, and ziphandler starts polling unZipInfo
        // straight away.
        unzipRunable = new ZipUtil(unZipInfo);
        new Thread(unzipRunable).start();
        ziphandler.sendEmptyMessage(1);
    }

    /**
     * 删除压缩文件
     */
    private void deleteZipFile() {
        // Runs after a failed checksum and after unzipping, so the zip does not stay in BASE_PATH.
        File file = new File(BASE_PATH + downloadFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 校验md5
     */
    private boolean detectFileMd5() {
        // A hashing error leaves md null, and a missing server md5 is also null; either one makes
        // the check fail, so the zip is never unpacked unverified.
        String md = null;
        try {
            md = MD5.getMD5(BASE_PATH + downloadFileName);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("fileMd5---md5:" + md5);
        System.out.println("fileMd5---md:" + md);
        if (md5 == null || md == null) {
            return false;
        }
        return md.equals(md5);
    }

    /**
     * 跳转weex页面
     */
    private void jumpWeexPage() {
        /**
         * 延迟0.5s钟
         */
        new Handler().postDelayed(new Runnable() {
            // Waits 500 ms, then chooses between the guide page and the login check.
            @Override
            public void run() {
                isJumpGuidePage();
            }
        }, 500);
    }

    /**
     * 判断是否跳转导航页
     * 首次进入需要导航页
     */
    private void isJumpGuidePage() {
        // IS_TO_GUIDE defaults to 0, so a device with no stored value gets the guide page.
        int flag = (Integer) SpUtil.get(SplashActivity.this, Const.IS_TO_GUIDE, 0);
        if (flag == 0) {
            //首次进入，导航页
            jumpGuidePage();
        } else {
            //判断是不是登陆用户，再跳转weex页面
            isLogin();
        }
    }
    //判断是不是登陆用户，是则跳转首页，否则先登陆
    private void isLogin() {
        // Reads the USER_INFO entry from the Weex default storage through a callback. An absent or
        // empty data value leads to the login page, and anything else to the main page.
        DefaultWXStorage storage = new DefaultWXStorage(this.getApplicationContext());
        storage.getItem(USER_INFO, new IWXStorageAdapter.OnResultReceivedListener() {
            @Override
            public void onReceived(Map<String, Object> data) {
                if (data.get("result") == "failed" || data.get("data") == null || data.get("data").toString().equals("")) {
                    //不是登陆用户，跳转登陆页
                    jumpWeex(false);
                } else {
                    //有登陆信息，跳转首页
                    jumpWeex(true);
                }
            }
        });
    }

    /**
     * 跳转Weex页面(首页/登陆页)
     * @param isLogin 是否登陆
     */
    private void jumpWeex(boolean isLogin) {
        String url;
        if (isLogin) {
            // Both targets are built on the base page url from the util package's TaggleHotUpdate,
            // with a fileId query that names the page.
            url = TaggleHotUpdate.getBasePageUrl() + "/main/main.js?fileId=main";

        } else {
            url = TaggleHotUpdate.getBasePageUrl() + "/home/login.js?fileId=login";
        }
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String scheme = Uri.parse(url).getScheme();
            StringBuilder builder = new StringBuilder();
            // A file scheme marks the page as local with the isLocal extra. Any scheme other than
            // http or https gets "http:" prepended, while http and https urls pass unchanged.
            if (TextUtils.equals("file", scheme)) {
                intent.putExtra("isLocal", true);
            } else if (!(TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme))) {
                builder.append("http:");
            }
            builder.append(url);
            Uri uri = Uri.parse(builder.toString());
            intent.setData(uri);
            // The Const.WEEX category and this app's package limit the view intent to an activity
            // of this app. The splash then finishes, so Back does not return to it.
            intent.addCategory(Const.WEEX);
            intent.setPackage(getPackageName());
            startActivity(intent);
            finish();
        }
    }

    /**
     * 跳转导航页
     */
    private void jumpGuidePage() {
        // First-entry path: opens GuideActivity and closes the splash.
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

}
