package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.freetrial.FreeTrialCallbacks;
import com.galtenor.kxqp.pay.VipManager;

import org.json.JSONObject;

public class VipStatusChecker {
    /**
     * Returns without calling the callback when the request params are empty.
     */
    public void checkVipStatus(Context mContext, final FreeTrialCallbacks.FreeTrialStateAdapter callback) {
        SharedPreferences sp = mContext.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 4);
        String requestParams = RequestParamsBuilder.getInstance().buildRequestParams(sp, mContext);
        if (TextUtils.isEmpty(requestParams)) {
            return;
        }

        Log.d("FreeActivityForMulti", "requestParams = " + requestParams);
        String encrypt = EncryptUtil.encrypt(requestParams);
        //未登录账号时是否支付成功过
        boolean isLogin = ConfigManager.getInstance().isLoggedIn(mContext);
        boolean isMulti = AppHelper.isFreeVersion(mContext);
        Boolean payFlag = PrefsHelper.getBoolean(mContext, "pay_pre_use_file", "user_pay_success", false);
        // True only for a multi-device, logged-out user with a recorded earlier payment. Such a
        // user gets a different URL and a shorter reply path.
        boolean diffLoginUid = isMulti && !isLogin && payFlag;
        String switchDeviceUrl = CommonData.switchDeviceUrl;
        String url = diffLoginUid ? CommonData.diffloginUidUrl : switchDeviceUrl;

        HttpUtil.getInstance().post(url, encrypt, new HttpUtil.StringCallback() {

            @Override
            public void onSuccess(String body) {
                Log.d("FreeActivityForMulti", "success " + body);
                if (TextUtils.isEmpty(body)) {
                    Log.d("FreeActivityForMulti", "server return empty");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int flag = jsonObject.optInt("flag");
                    int vip_p = jsonObject.optInt("vip");
                    Log.d("FreeActivityForMulti", "flag = " + flag + "v_p = " + vip_p);
                    String endtime = jsonObject.optString("endtime");
                    String current = jsonObject.optString("current");
                    // Times are saved before any branch. A non-numeric value throws and leads to
                    // onError.
                    if (!TextUtils.isEmpty(endtime)) {
                        long vipCloseTime = Long.parseLong(endtime);
                        sp.edit().putLong("vip_close_time", vipCloseTime).commit();
                    }
                    if (!TextUtils.isEmpty(current)) {
                        long currentTime = Long.parseLong(current);
                        sp.edit().putLong("vip_current_time", currentTime).commit();
                    }
                    // Saves the vip type only, then returns without calling the callback.
                    if (diffLoginUid) {
                        ConfigManager.getInstance().saveVipType(sp, "USER_V001", vip_p);
                        return;
                    }
                    boolean result = false;
                    if (flag == 1) {
                        ConfigManager.getInstance().saveVipType(sp, "USER_V001", vip_p);
                        Log.d("FreeActivityForMulti", "无其他设备登录该账号");

                        // Only vip values above 1, other than 4, update the type and the expiry
                        // data.
                        if (vip_p != 4 && vip_p > 1) {
                            Log.d("FreeActivityForMulti", "endtime = " + endtime);
                            VipManager.updateVipType(mContext, vip_p);
                            ConfigManager.getInstance().setFlag(mContext, true);
                            VipManager.resetCache();
                            try {
                                // The difference is divided by 86400, so both values are taken as
                                // seconds: 345,600 gives 4.0, which is over 3.
                                long diffTime = Math.abs(Long.parseLong(endtime) - Long.parseLong(current));
                                double result1 = diffTime * 1.0 / 86400.0;
                                result = result1 > 3;
                                Log.d("FreeActivityForMulti", "diffTime = " + diffTime + ", result = "
                                        + result1 + ", diffResult = " + result);
                                String prefixKey = ConfigManager.getInstance().getUserPrefix(mContext);
                                if (result) {
                                    sp.edit().putInt(prefixKey + "HASEXPIRATION", 0).commit();
                                }

                                int lastTime = AppHelper.calcRemainDays(current, endtime);
                                Log.d("FreeActivityForMulti", "lastTime = " + lastTime);
                                // Holds the remaining days only when they are 1 to 3, and 0
                                // otherwise.
                                if (lastTime > 0 && lastTime <= 3) {
                                    Log.d("FreeActivityForMulti", "----最后几天----");
                                    sp.edit().putInt(prefixKey + "DUE_321_TIME", lastTime).apply();
                                } else {
                                    sp.edit().putInt(prefixKey + "DUE_321_TIME", 0).apply();
                                }
                            } catch (Exception e) {
                                // Errors here are swallowed, and onSuccess is still called.
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // Any flag other than 1 changes nothing beyond the saved times but still
                        // reports success.
                        Log.d("FreeActivityForMulti", "先不管");
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    // JSON and number parse errors end here and report onError.
                    e.printStackTrace();
                    Log.d("FreeActivityForMulti", "json exception");
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }


            @Override
            public void onFailure(String body) {
                Log.d("FreeActivityForMulti", "failed = " + body);
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }
}
