package com.galtenor.kxqp.bean;

/**
 * An apk the app keeps or fetches for a package, and the space (uid) it is meant for.
 */
public class AppRecord {
    private String packageName;
    private int uid;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
