/*
 * Single-field bean for a version string, filled through its setter and read through its getter.
 */
package com.syrilia.bmall.update.bean;

/**
 * manifest.json中的页面版本号
 */
public class AppVersion {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
