/*
 * Sends account identification requests. verify builds a JSON body from the account, a position
 * type and device and app identifiers, and postRequest encrypts it, posts it to INDENTIFY_URL and
 * hands the raw reply or failure text to the caller's ResponseCallback. Types 2 and 3 also carry
 * the logged-in user id as rid. The format checks are standalone helpers for callers to run before
 * verify.
 */
package com.galtenor.kxqp.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.HttpUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserAccountUtil {
    private static UserAccountUtil instance;

    private UserAccountUtil() {
    }

    /**
     * Creates the shared instance on first use, checking again under the class lock before
     * creating it.
     */
    public static UserAccountUtil getInstance() {
        if (instance == null) {
            synchronized (UserAccountUtil.class) {
                if (instance == null) {
                    instance = new UserAccountUtil();
                }
            }
        }
        return instance;
    }

    /**
     * @param userAccount 用户的帐号(手机号或名字)
     * @param type        请求的position
     */
    private String buildRequestBody(String userAccount, int type, Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("phoneNum", userAccount);
            json.put("position", type);
            AppHelper appHelper = AppHelper.getInstance();
            String aid = PhoneInfoUser.getAndroidId(context, true);
            String imei = PhoneInfoUser.getDeviceImei(context);
            String imsi = PhoneInfoUser.getSubscriberId2(context);
            String pkg = context.getPackageName();
            String model = PhoneInfoUser.getModel();
            String dpi = PhoneInfoUser.getScreenResolution(context);
            int compVer = ApkInfoUser.getCompVersion(context);
            int mainVer = ApkInfoUser.getMainVersion(context);
            int apkNum = appHelper.getOtaVersion();
            int chid = appHelper.getChannelId();
            int subChid = appHelper.getSubChannelId();
            json.put("aid", aid);
            json.put("imei", imei);
            json.put("imsi", imsi);
            json.put("pkgName", pkg);
            json.put("model", model);
            json.put("screen", dpi);
            json.put("compVer", compVer);
            json.put("mainVer", mainVer);
            json.put("otaVer", apkNum);
            json.put("chid", chid);
            json.put("subchid", subChid);
            // rid is added only for types 2 and 3, only when logged in, and only for a user id
            // that is neither empty nor "0". For example, type 2 with id 0 sends no rid, and type
            // 1 never sends one.
            if (type == 3 || type == 2) {
                if (context != null) {
                    boolean logined = ConfigManager.getInstance().isLoggedIn(context);
                    Log.d("UserAccountUtil", "loginStatus = " + logined);
                    if (logined) {
                        String userId = ConfigManager.getInstance().getUserId(context);
                        Log.d("UserAccountUtil", "rid = " + userId);
                        if (!TextUtils.isEmpty(userId) && !TextUtils.equals(userId, "0")) {
                            json.put("rid", userId);
                        }
                    } else {
                        Log.d("UserAccountUtil", "loginStatus is false");
                    }
                } else {
                    Log.d("UserAccountUtil", "context is null");
                }
            }
            return json.toString();
        } catch (Exception e) {
            Log.d("UserAccountUtil", "has exception");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密并上传请求参数
     */
    private void postRequest(final ResponseCallback callback, String json) {
        // An empty or null body is not sent, and the caller gets onFailure.
        if (TextUtils.isEmpty(json)) {
            Log.d("UserAccountUtil", "未获取到参数");
            callback.onFailure("未获取到参数");
            return;
        }
        String encryptString = EncryptUtil.encrypt(json);
        // Both outcomes pass straight through. The reply is not parsed here, so the caller must
        // handle its format and any flags it carries.
        HttpUtil.getInstance().post(CommonData.INDENTIFY_URL, encryptString, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String orginJson) {
                callback.onSuccess(orginJson);
            }

            @Override
            public void onFailure(String info) {
                Log.d("UserAccountUtil", "onFailed info = " + info);
                callback.onFailure(info);
            }
        });
    }

    //=============================APIS====================================//
    public void verify(String userAccount, int type, ResponseCallback callback, Context context) {
        // Returns at once, and the result arrives only through the callback.
        String json = buildRequestBody(userAccount, type, context);
        postRequest(callback, json);
    }


    /**
     * 验证帐号格式是否正确.
     */
    public boolean isValidAccount(String accountName) {
        // Allows 6 to 20 ASCII letters or digits: abc123 passes, while abc12 (too short) and
        // abc-123 fail.
        Pattern pattern = Pattern.compile("^[0-9A-Za-z]{6,20}$");
        return pattern.matcher(accountName).matches();
    }

    /**
     * 验证是否为手机号
     */
    public boolean isPhoneOrAccount(String account) {
        // Returns exactly what isPhoneNumber returns, so an alphanumeric account name gives false.
        return isPhoneNumber(account);
    }


    /**
     * 验证手机号是否规范
     **/
    public boolean isPhoneNumber(String phone) {
        // The whole string must be exactly 11 digits: 12345678901 is true, while 1234567890 and
        // 1234567890a are false.
        Pattern pattern = Pattern.compile("\\d{11}$");
        return pattern.matcher(phone).matches();
    }


    /**
     * onSuccess gets the reply text as received. onFailure gets the HTTP failure info, or the
     * fixed message when no request body could be built.
     */
    public interface ResponseCallback {
        void onSuccess(String orginJson);

        void onFailure(String msg);
    }
}
