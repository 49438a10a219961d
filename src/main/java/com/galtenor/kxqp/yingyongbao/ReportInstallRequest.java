/*
 * Builds the JSON body for an install report. Each incoming app entry becomes one object that
 * combines device identifiers, the host app's version code, the entry's own ids and a timestamp,
 * and all of these objects go under the single key "appList". The interface name comes from the
 * superclass, which also receives the constructor's three values.
 */
package com.galtenor.kxqp.yingyongbao;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportInstallRequest extends ReportRequest {

    public ReportInstallRequest(String requestVer, String requestCmd, String reportInterfaceName) {
        super(requestVer, requestCmd, reportInterfaceName);
    }

    @Override
    public String getEndpoint() {
        return "reportInstall";
    }

    @Override
    public JSONObject buildBody(Context context, JSONArray list) {
        JSONObject params = new JSONObject();
        JSONArray appList = new JSONArray();
        // A null list still yields {"appList": []}. An entry whose puts throw JSONException is
        // logged and left out, and the remaining entries are still added.
        if(list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject app = new JSONObject();
                try {
                    app.put("imei", PhoneInfoUser.getDeviceImei(context));
                    app.put("imsi", PhoneInfoUser.getSubscriberId2(context));
                    app.put("macAddr", BaseRequest.getMacAddress());
                    JSONObject temp = list.optJSONObject(i);
                    app.put("appId", temp.optLong("appId"));
                    app.put("apkId", temp.optLong("apkId"));
                    // opt returns null for a missing key, and org.json's put with a null value
                    // removes that key, so an absent packageName, versionCode, recommendId, source
                    // or channelId is simply omitted from the entry.
                    app.put("packageName", temp.opt("packageName"));
                    app.put("versionCode", temp.opt("versionCode"));
                    app.put("interfaceName", getInterfaceName());
                    // The time is in seconds, not milliseconds: 1234567 ms becomes 1234.
                    app.put("operateTime", System.currentTimeMillis() / 1000);
                    app.put("recommendId", temp.opt("recommendId"));
                    app.put("source", temp.opt("source"));
                    app.put("channelId", temp.opt("channelId"));
                    app.put("dataAnalysisId", temp.optString("dataAnalysisId"));
                    app.put("hostVersionCode", ApkInfoUser.getApkVersionCode(context));
                    app.put("lastInterfaceName", "");
                    appList.put(app);
                } catch (JSONException e) {
                    Log.e("ReportInstall", "getBody: " + e);
                }
            }
        }


        try {
            params.put("appList", appList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }
}
