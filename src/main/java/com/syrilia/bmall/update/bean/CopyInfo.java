/*
 * Mutable holder for one copy job: the source and destination paths are set at construction, and
 * the total file count and per-step file count stay at zero until their setters run.
 */
package com.syrilia.bmall.update.bean;

public class CopyInfo {

    private String srcPath;
    private String disPath;

    private int totalCount;    //总文件数量
    private int length;        //每一次操作的文件数量


    /**
     * Only the paths are set here and nothing is validated, so null or empty paths are stored as
     * given.
     */
    public CopyInfo(String srcPath, String disPath) {
        this.srcPath = srcPath;
        this.disPath = disPath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getDisPath() {
        return disPath;
    }

    public int getLength() {
        return length;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public void setDisPath(String disPath) {
        this.disPath = disPath;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
