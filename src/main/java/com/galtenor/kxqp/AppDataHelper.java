package com.galtenor.kxqp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.NetUtils;
import com.galtenor.kxqp.bean.UploadInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * App data used by the apk upload: the server's upload targets, the apps added to the spaces and
 * an apk file's package info.
 */
public class AppDataHelper {

    /**
     * Fetches the upload targets for this app version. The reply is
     * {"data":[{"action","filename","pkg","token","host"},...]}. Returns null when the request
     * fails or the reply cannot be read. Blocking: call off the main thread.
     */
    public static List<UploadInfo> getUploadTargets(int version) {
        String response = NetUtils.get(CommonData.UPLOAD_TARGET_URL + "?version=" + version);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(response).optJSONArray("data");
            List<UploadInfo> list = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o == null) {
                        continue;
                    }
                    list.add(new UploadInfo(o.optString("action"), o.optString("filename"),
                            o.optString("pkg"), o.optString("token"), o.optString("host")));
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every app added to any space.
     */
    public static List<GaltenorAppInfo> getInstalledApps(Context context) {
        return InitialData.getInstance(context).getAppList(-1);
    }

    /**
     * The package info of the apk at path, or null when it cannot be read.
     */
    public static PackageInfo getPackageArchiveInfo(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        return context.getPackageManager().getPackageArchiveInfo(path, 0);
    }
}
