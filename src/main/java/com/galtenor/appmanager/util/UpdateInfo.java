package com.galtenor.appmanager.util;

/**
 * One release of the app as the update server describes it: the attributes of the {@code upl}
 * tag of the update XML, filled by {@link ApkXmlReadUtil#parseUpdateXml}. The values are kept as
 * the server sent them (version code and size are text); a missing attribute stays null, and
 * targetUpdate / targetId stay 0.
 * <p>
 * Not the same thing as com.android.spush.model.UpdateInfo, which is the push message's update
 * content (a name and a list of items).
 */
public class UpdateInfo {
    /** Package name of the release ("pkg"). */
    private String pkg;
    /** Version code ("vc"). */
    private String versionCode;
    /** Version name ("vn"). */
    private String versionName;
    /** Download URL of the apk ("url"). */
    private String url;
    /** MD5 of the apk ("md5"). */
    private String md5;
    /** Size of the apk ("sz"). */
    private String size;
    /** How the update is offered ("showDialog"), e.g. "2" or "3" offer it with a dialog. */
    private String showDialog;
    /** Text of the release notes ("content"). */
    private String content;
    private int targetUpdate;
    private int targetId;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getShowDialog() {
        return showDialog;
    }

    public void setShowDialog(String showDialog) {
        this.showDialog = showDialog;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTargetUpdate() {
        return targetUpdate;
    }

    public void setTargetUpdate(int targetUpdate) {
        this.targetUpdate = targetUpdate;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    @Override
    public String toString() {
        return "UpdateInfo{pkg=" + pkg + ", versionCode=" + versionCode + ", versionName=" + versionName
                + ", url=" + url + ", md5=" + md5 + ", size=" + size + ", showDialog=" + showDialog
                + ", targetUpdate=" + targetUpdate + ", targetId=" + targetId + "}";
    }
}
