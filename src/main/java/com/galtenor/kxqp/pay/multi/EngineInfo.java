package com.galtenor.kxqp.pay.multi;

/**
 * 一个多开（防封号）引擎的信息：位置、到期、下载地址和包名
 */
public class EngineInfo {
    private int posId;
    private String tips;
    private String endDate;
    private String endTime;
    private boolean overdue;
    private String apkMd5;
    private String fileSize;
    private String url;
    private String multiPkg;

    public int getPosId() {
        return posId;
    }

    public void setPosId(int posId) {
        this.posId = posId;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMultiPkg() {
        return multiPkg;
    }

    public void setMultiPkg(String multiPkg) {
        this.multiPkg = multiPkg;
    }

    @Override
    public String toString() {
        return "EngineInfo{posId=" + posId + ", tips=" + tips + ", endDate=" + endDate
                + ", endTime=" + endTime + ", overdue=" + overdue + ", apkMd5=" + apkMd5
                + ", fileSize=" + fileSize + ", url=" + url + ", multiPkg=" + multiPkg + "}";
    }
}
