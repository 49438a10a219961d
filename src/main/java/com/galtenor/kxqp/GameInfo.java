package com.galtenor.kxqp;

import android.graphics.drawable.Drawable;

/**
 * One app as the registry (VersionManager) and the add-app page know it: its id, package, label,
 * apk path and download data. VersionManager keeps these records per space uid.
 */
public class GameInfo {
    public String appId;
    public String version;
    public String cid;
    public String appName;
    public String pkg;
    public int appType;
    public int status;
    public int progress;
    public int installType;

    public String path;
    public String versionCode;
    public transient Drawable icon;
    public String downloadPath;
    public String downloadUrl;
    public String md5;
    public String iconUrl;
    public boolean isUpdate;
    public String size;
    public long downloadedSize;
    public String gpPackageName;
    public int position;
    public int priority;
    public boolean isRecommend;
    public String desc;
    public String remark;
    public String online;
    public String extra;
    public String summary;
    public String category;
    public String tag;
    public int sortOrder;
    public boolean selected;
    public long timestamp;
    public String url;
    public int count;
    public int score;
    public boolean isNew;
    public int type;
    public Object extraInfo;

    private String letter;

    public GameInfo() {
    }

    public GameInfo(String appId, String version, String cid, String appName, String pkg,
                    int appType, int status, int progress, int installType) {
        this.appId = appId;
        this.version = version;
        this.cid = cid;
        this.appName = appName;
        this.pkg = pkg;
        this.appType = appType;
        this.status = status;
        this.progress = progress;
        this.installType = installType;
    }

    public String getPkg() {
        return pkg;
    }

    public String getLabel() {
        return appName;
    }

    public void setLabel(String label) {
        this.appName = label;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    /** The index letter set by setLetter, or the label's first letter ("#" when none). */
    public String getSortKey() {
        if (letter != null) {
            return letter;
        }
        if (appName != null && appName.length() > 0) {
            return appName.substring(0, 1);
        }
        return "#";
    }

    /** The apk the clone runs from ("" when unknown). */
    public String getSourcePath() {
        return path == null ? "" : path;
    }
}
