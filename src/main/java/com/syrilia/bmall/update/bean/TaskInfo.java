/*
 * Holds one download's file name, target folder and URL, which are fixed at construction. It also
 * holds two progress lengths that Download writes from its worker thread and that other code reads
 * to show progress.
 */
package com.syrilia.bmall.update.bean;

/**
 * 下载任务：文件名、保存目录、下载地址，以及总长度和已下载长度
 */
public class TaskInfo {
    private String name;
    private String path;
    private String url;

    private long contentLen;    //文件总长度
    private long completedLen;  //已下载长度

    public TaskInfo(String name, String path, String url) {
        this.name = name;
        this.path = path;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public long getContentLen() {
        return contentLen;
    }

    public long getCompletedLen() {
        return completedLen;
    }

    /**
     * Download sets this to -1 when the server sends no length.
     */
    public void setContentLen(long contentLen) {
        this.contentLen = contentLen;
    }

    public void setCompletedLen(long completedLen) {
        this.completedLen = completedLen;
    }
}
