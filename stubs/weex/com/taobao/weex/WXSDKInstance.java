/*
 * Stand-in for the Weex SDK, which no registry serves (see README): only what the app calls, with
 * the SDK's names. It runs no JS.
 */
package com.taobao.weex;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

/**
 * One page: rendering lists it with the render manager and shows a plain view that names the
 * page; onActivityDestroy takes it off the list.
 */
public class WXSDKInstance {
    public static final String BUNDLE_URL = "bundleUrl";

    private final Context mContext;
    private String mBundleUrl;
    private View mContainerView;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public View getContainerView() {
        return mContainerView;
    }

    /**
     * The view exists as soon as this returns, while the Weex SDK builds it from the JS
     * asynchronously and hands it to a render listener.
     */
    public void render(String pageName, String template, Map<String, Object> options,
                       String jsonInitData, WXRenderStrategy flag) {
        mBundleUrl = options == null ? null : (String) options.get(BUNDLE_URL);
        TextView view = new TextView(mContext);
        view.setText(pageName + " (JS: " + (template == null ? 0 : template.length()) + " chars)");
        mContainerView = view;
        WXSDKManager.getInstance().getWXRenderManager().registerInstance(this);
    }

    public void onActivityDestroy() {
        WXSDKManager.getInstance().getWXRenderManager().removeInstance(this);
    }
}
