/*
 * Activity that renders one Weex page from its intent's data URI. When the isLocal extra is true,
 * it reads the page's script from the URI path on disk. It then hands that script, the URI's last
 * path segment as page name and the full URI as bundle URL to a new Weex instance, and shows the
 * instance's container view.
 */
package com.syrilia.bmall;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syrilia.bmall.update.LoadSd;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Weex页面：接收WEEX类别的VIEW intent，读取本地页面的js交给weex渲染
 */
public class WXPageActivity extends AppCompatActivity {

    private WXSDKInstance mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String template = null;
        // Without the isLocal extra the template stays null and no file is read.
        if (getIntent().getBooleanExtra("isLocal", false)) {
            template = LoadSd.loadFile(uri.getPath(), this);
        }
        Map<String, Object> options = new HashMap<>();
        // The full URI string, query included, becomes the bundle URL that the page later reports.
        options.put(WXSDKInstance.BUNDLE_URL, uri.toString());
        mInstance = new WXSDKInstance(this);
        mInstance.render(uri.getLastPathSegment(), template, options, null, WXRenderStrategy.APPEND_ASYNC);
        setContentView(mInstance.getContainerView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the instance made in onCreate; the tests rely on this to drop it from the render
        // manager's list.
        mInstance.onActivityDestroy();
    }
}
