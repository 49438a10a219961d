// Stand-in for the ad SDK's (avds) bean of a downloadable app ad (download records of source 3).
// It round-trips through JSON: parse reads the keys toString writes.
package com.galtenor.kxqp.avds;

import android.content.Context;

import com.galtenor.kxqp.DownloadHelper;

import org.json.JSONObject;

public class AdBaseBean extends DownloadHelper {

    /** Fills this bean from json and returns it; null when json is not a JSON object. */
    @Override
    public DownloadHelper parse(Context context, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            name = jsonObject.optString("name");
            packageName = jsonObject.optString("packageName");
            icon = jsonObject.optString("icon");
            downloadUrl = jsonObject.optString("downloadUrl");
            versionCode = jsonObject.optInt("versionCode");
            downloadStatus = jsonObject.optInt("downloadStatus");
            source = jsonObject.optInt("source", 3);
            pos = jsonObject.optInt("pos");
            ownJson = json;
            data = jsonObject;
            return this;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("packageName", packageName);
            jsonObject.put("icon", icon);
            jsonObject.put("downloadUrl", downloadUrl);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("downloadStatus", downloadStatus);
            jsonObject.put("source", source);
            jsonObject.put("pos", pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
