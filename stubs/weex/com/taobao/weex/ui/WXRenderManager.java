/*
 * Stand-in for the Weex SDK, which no registry serves (see README): only what the app calls, with
 * the SDK's names. It runs no JS.
 */
package com.taobao.weex.ui;

import com.taobao.weex.WXSDKInstance;

import java.util.ArrayList;
import java.util.List;

/** The live page instances, oldest first. */
public class WXRenderManager {
    private final List<WXSDKInstance> mInstances = new ArrayList<>();

    public synchronized void registerInstance(WXSDKInstance instance) {
        mInstances.add(instance);
    }

    public synchronized void removeInstance(WXSDKInstance instance) {
        mInstances.remove(instance);
    }

    public synchronized List<WXSDKInstance> getAllInstances() {
        return new ArrayList<>(mInstances);
    }
}
