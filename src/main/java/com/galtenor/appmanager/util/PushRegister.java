package com.galtenor.appmanager.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the user for push messages with the app server (CommonData.PUSH_REGIST_URL) after a
 * payment or a sign-up. The caller encodes the parameters; the server's answer goes to the
 * callback on the main thread, and nothing is called when the request fails.
 */
public class PushRegister {
    private static final String TAG = "PushRegister";

    public interface RegisterCallback {
        void onSuccess(String body);
    }

    public static String buildParams(Context context, String rid, String uid) {
        JSONObject json = new JSONObject();
        try {
            json.put("rid", rid);
            json.put("uid", uid);
            json.put("pkgName", context.getPackageName());
        } catch (JSONException e) {
            Log.d(TAG, "buildParams: " + e);
        }
        return json.toString();
    }

    public static void register(Context context, final String params, final RegisterCallback callback) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final String body = NetUtils.post(CommonData.PUSH_REGIST_URL, params);
                Log.d(TAG, "register: " + body);
                if (TextUtils.isEmpty(body) || callback == null) {
                    return;
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body);
                    }
                });
            }
        });
    }
}
