package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Request bodies that web pages of the app's servers are sent: the device and channel block of
 * RequestParamsBuilder with the signed-in user's name and id.
 */
public class ParamsUtil {
    private static final String TAG = "ParamsUtil";

    /**
     * The device, channel and user block as a JSON string ("" when it cannot be built).
     */
    public static String getSystemInfo(Context context) {
        SharedPreferences userPrefs = context.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        return RequestParamsBuilder.getInstance().buildParams(userPrefs, context);
    }

    /**
     * getSystemInfo with the given fields added (they replace fields of the same name).
     */
    public static String buildParams(Context context, Map<String, String> params) {
        String info = getSystemInfo(context);
        try {
            JSONObject json = info.isEmpty() ? new JSONObject() : new JSONObject(info);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            return json.toString();
        } catch (JSONException e) {
            Log.d(TAG, "buildParams: " + e);
        }
        return "";
    }
}
