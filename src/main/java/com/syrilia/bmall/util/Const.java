/*
 * Shared string constants: a Weex intent category, base URLs for page bundles shipped in assets or
 * stored in the app's external files, and two key names.
 */
package com.syrilia.bmall.util;

public class Const {
    //WEEX
    public static final String WEEX = "com.taobao.android.intent.category.WEEX";

    /**
     * assets路径
     */
    public static final String ASSETS_PAGE_BASE_PATH = "file://assets/dist/views";
    public static final String SD_PAGE_BASE_PATH="file:///storage/emulated/0/Android/data/com.syrilia.bmall/files/views";

    public static final String IS_TO_GUIDE = "is_to_guide";
    public static final String CURRENT_VERSION="current_version";
}
