/*
 * Mutable holder for one unzip job: the source and destination paths are fixed by the constructor,
 * and the total and count integers start at zero and change only through their setters.
 */
package com.syrilia.bmall.update.bean;

public class UnZipInfo {
    private String srcPath;
    private String distPath;

    private int total;
    private int count;

    /**
     * No validation happens here, so null or empty paths are kept exactly as passed.
     */
    public UnZipInfo(String srcPath, String distPath) {
        this.srcPath = srcPath;
        this.distPath = distPath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getDistPath() {
        return distPath;
    }

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public void setDistPath(String distPath) {
        this.distPath = distPath;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
