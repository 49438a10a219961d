package com.galtenor.kxqp;

import android.content.Context;

import org.json.JSONObject;

/**
 * Base of a downloadable app entry (ranking list item, ad app). Holds what a download record
 * needs; subclasses read and write their own JSON form in parse/toString.
 */
public abstract class DownloadHelper {
    public String name;
    public String desc;
    public String packageName;
    public String icon;
    public String downloadUrl;
    public int versionCode;
    public String versionName;
    public long bytes;
    /** 0 none, 1 downloaded, 2 download reported, 5 installed. */
    public int downloadStatus;
    public String ownJson;
    public JSONObject data;
    /** Where the record came from: 1 ranking list, 2 ad app, 3 ad banner. */
    public int source;
    public int pos;

    public abstract DownloadHelper parse(Context context, String json);

    /** File name the download service saves this entry's apk under. */
    public static String getDownloadFilename(DownloadHelper item) {
        return item.packageName + "_" + item.versionCode + ".apk";
    }
}
