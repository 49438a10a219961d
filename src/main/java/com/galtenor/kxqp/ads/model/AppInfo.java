/*
 * Holds one ad-supplied app with its tracking URLs, on top of the download fields inherited from
 * DownloadHelper, and converts it to and from a flat JSON form. toString writes that form and
 * fromJson, reached through parse, reads it back, so an object can be stored as text and restored.
 * The nested server format is parsed in AdsApi instead.
 */
package com.galtenor.kxqp.ads.model;

import android.content.Context;

import com.galtenor.kxqp.DownloadHelper;

import org.json.JSONObject;

public class AppInfo extends DownloadHelper {
    public String securityStatus;
    public String imprUrl; //app 展示链接
    public String adsType; //是否是广告
    public String paidType; //是否需要收费
    public String downloadStartUrl; //下载开始链接
    public String downloadFinishUrl; //下载完成链接
    public String installFinishUrl; //安装完成链接
    public String appType;

    /**
     * Fills this object from the flat JSON written by toString and returns this, or null if the
     * text is not a JSON object. Missing keys give "" for strings and 0 for numbers, except
     * source, which defaults to 2. ownJson is set to the whole input text, not to its "ownJson"
     * key.
     */
    public AppInfo fromJson(Context context, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.name = jsonObject.optString("title");
            this.desc = jsonObject.optString("tagline");
            this.packageName = jsonObject.optString("packageName");
            this.icon = jsonObject.optString("icon");
            this.appType = jsonObject.optString("appType");
            this.downloadUrl = jsonObject.optString("downloadUrl");
            this.versionCode = jsonObject.optInt("versionCode");
            this.versionName = jsonObject.optString("versionName");
            this.securityStatus = jsonObject.optString("securityStatus");
            this.adsType = jsonObject.optString("adsType");
            this.paidType = jsonObject.optString("paidType");
            this.bytes = jsonObject.optLong("bytes");
            this.imprUrl = jsonObject.optString("imprUrl");
            this.downloadStartUrl = jsonObject.optString("downloadStartUrl");
            this.downloadFinishUrl = jsonObject.optString("downloadFinishUrl");
            this.installFinishUrl = jsonObject.optString("installFinishUrl");
            this.downloadStatus = jsonObject.optInt("downloadStatus");
            this.ownJson = json;
            this.data = jsonObject;
            this.source = jsonObject.optInt("source", 2);
            this.pos = jsonObject.optInt("pos");
            return this;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadHelper parse(Context context, String json) {
        // Lets DownloadHelper code rebuild an AppInfo from stored JSON; the context is not used.
        return fromJson(context, json);
    }

    @Override
    public String toString() {
        // org.json drops a key when it is put with a null value, so unset string fields are
        // omitted and fromJson reads them back as empty strings.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", this.name);
            jsonObject.put("tagline", this.desc);
            jsonObject.put("packageName", this.packageName);
            jsonObject.put("icon", this.icon);
            jsonObject.put("appType", this.appType);
            jsonObject.put("downloadUrl", this.downloadUrl);
            jsonObject.put("versionCode", this.versionCode);
            jsonObject.put("versionName", this.versionName);
            jsonObject.put("securityStatus", securityStatus);
            jsonObject.put("adsType", adsType);
            jsonObject.put("paidType", paidType);
            jsonObject.put("bytes", bytes);
            jsonObject.put("imprUrl", imprUrl);
            jsonObject.put("downloadStartUrl", downloadStartUrl);
            jsonObject.put("downloadFinishUrl", downloadFinishUrl);
            jsonObject.put("installFinishUrl", installFinishUrl);
            jsonObject.put("downloadStatus", downloadStatus);
            jsonObject.put("ownJson", ownJson);
            // data is nested as a JSON object, while ownJson is nested as a string that itself
            // holds JSON.
            jsonObject.put("data", data);
            jsonObject.put("source", source);
            jsonObject.put("pos", pos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
