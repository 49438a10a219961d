package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.user.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies of the account server requests (login, account check, user / VIP / ticket
 * queries). Every body carries the channel and device block that RegisterFragment sends with a
 * registration (chid, subchid, pkgName, aid, andVer, sdkVer, imei, imsi, model, screen, netType,
 * memInfo, AppHelper's common params, vercode, vername and the server uid from the "userInfo"
 * prefs when there is one), plus the fields of the request. A body that cannot be built is "".
 */
public class RequestParamsBuilder {

    private static final String TAG = "RequestParamsBuilder";

    private static RequestParamsBuilder instance;

    public static synchronized RequestParamsBuilder getInstance() {
        if (instance == null) {
            instance = new RequestParamsBuilder();
        }
        return instance;
    }

    /** Login with account and password; type is the request reason ("rsn"). */
    public String build(Context context, String account, String password, int type) {
        try {
            JSONObject json = baseParams(context);
            json.put("userName", account);
            json.put("pwd", password);
            json.put("phoneNumber", "");
            json.put("rsn", type);
            json.put("issl", "0");
            return json.toString();
        } catch (JSONException e) {
            Log.d(TAG, "build: " + e);
        }
        return "";
    }

    /** Query about one account (is it registered, which devices); type is the request reason. */
    public String buildAccountParams(Context context, String account, int type) {
        try {
            JSONObject json = baseParams(context);
            json.put("userName", account);
            json.put("rsn", type);
            json.put("issl", "0");
            return json.toString();
        } catch (JSONException e) {
            Log.d(TAG, "buildAccountParams: " + e);
        }
        return "";
    }

    /** Requests about the signed-in user, whose name and id are read from the USERINFO prefs. */
    public String buildParams(SharedPreferences userPrefs, Context context) {
        try {
            JSONObject json = baseParams(context);
            json.put("userName", ConfigManager.getInstance().getString(userPrefs, "USER_NAME"));
            json.put("rid", ConfigManager.getInstance().getInt(userPrefs, "USER_ID"));
            json.put("issl", "0");
            return json.toString();
        } catch (JSONException e) {
            Log.d(TAG, "buildParams: " + e);
        }
        return "";
    }

    public String buildUserParams(SharedPreferences userPrefs, Context context) {
        return buildParams(userPrefs, context);
    }

    public String buildTicketParams(SharedPreferences userPrefs, Context context) {
        return buildParams(userPrefs, context);
    }

    public String buildRequestParams(SharedPreferences userPrefs, Context context) {
        return buildParams(userPrefs, context);
    }

    /**
     * Sign-in handed over by a web page: data is a JSON object with "account" and "pwd". They are kept
     * in the USERINFO prefs where LoginFragment's automatic login reads them, and the login page opens.
     */
    public void autoLogin(Context context, String data) {
        try {
            JSONObject json = new JSONObject(data);
            String account = json.optString("account");
            String pwd = json.optString("pwd");
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                return;
            }
            SharedPreferences userPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            ConfigManager.getInstance().putString(userPrefs, CommonData.USER_PHONENUMBER, account);
            ConfigManager.getInstance().putString(userPrefs, "USER_P002", pwd);
            Intent intent = new Intent(context, LoginActivity.class);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (JSONException e) {
            Log.d(TAG, "autoLogin: " + e);
        }
    }

    private JSONObject baseParams(Context context) throws JSONException {
        AppHelper appHelper = AppHelper.getInstance();
        JSONObject json = new JSONObject();
        json.put("chid", appHelper.getChannelId());
        json.put("subchid", appHelper.getSubChannelId());
        json.put("pkgName", context.getPackageName());
        json.put("aid", PhoneInfoUser.getAndroidId(context, true));
        json.put("andVer", PhoneInfoUser.getOsRelease());
        json.put("sdkVer", PhoneInfoUser.getSdkIntString());
        json.put("imei", PhoneInfoUser.getDeviceImei(context));
        json.put("imsi", PhoneInfoUser.getSubscriberId2(context));
        json.put("model", PhoneInfoUser.getModel());
        json.put("screen", PhoneInfoUser.getScreenResolution(context));
        json.put("netType", PhoneInfoUser.getNetworkTypeName(context));
        json.put("memInfo", appHelper.getMemInfo());
        json = appHelper.appendCommonParams(context, json);
        json.put("vercode", ApkInfoUser.getApkVersionCode(context));
        json.put("vername", ApkInfoUser.getApkVersionName(context));
        SharedPreferences devicePrefs = context.getSharedPreferences("userInfo",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String uid = devicePrefs.getString("uid", null);
        if (!TextUtils.isEmpty(uid)) {
            json.put("uid", uid);
        }
        return json;
    }
}
