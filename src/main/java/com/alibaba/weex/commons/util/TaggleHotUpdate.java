/*
 * Holds a fixed hot-update switch and picks the root for loaded files from it: the SD card path
 * when the switch is on, the assets path when it is off.
 */
package com.alibaba.weex.commons.util;

/**
 * 是否开启热更新总开关，默认正式发布的版本值为false，否则为true
 */
public class TaggleHotUpdate {

    //false为不开启热更新，直接从assets目录读文件，true则从SD卡目录去加载js文件
    private static final boolean FLAG = true;

    //SD卡加载页面的js根路径，不同的渠道请自修改文件夹名称
    private static final String SD_PATH = "file:///sdcard/Android/data/com.syrilia.bmall/files";

    //assets目录下加载js文件的路径
    private static final String ASSETS_PATH = "file:///android_asset/dist";

    public static boolean getFlag(){

        return FLAG;

    }

    /**
     * 根据热更新开关获取当前的图片路径
     * @return 返回加载图片的根路径
     */
    public static String getImgBaseUrl(){

        // FLAG is a final true, so this always returns SD_PATH and never ASSETS_PATH.
        return FLAG?SD_PATH:ASSETS_PATH;
    }
}
