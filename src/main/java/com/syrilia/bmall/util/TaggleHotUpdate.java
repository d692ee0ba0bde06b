/*
 * Exposes a fixed hot-update flag and the base URL for pages stored in the app's external files
 * directory.
 */
package com.syrilia.bmall.util;

public class TaggleHotUpdate {

    private static final boolean FLAG=true;//true启用线上资源包测试 false走assets资源包路径
    public static boolean getFlag(){
        return FLAG;
    }
    public static String getBasePageUrl(){
        return Const.SD_PAGE_BASE_PATH;
    }
}
