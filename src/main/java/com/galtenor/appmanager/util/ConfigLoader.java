package com.galtenor.appmanager.util;

import android.content.Context;

import org.json.JSONObject;

/**
 * Loads config values from the app's config server (CommonData URLs).
 */
public class ConfigLoader {

    /**
     * Asks the config server for the VIP price per day. The callback runs on the main thread with
     * the price text, or with null when the request fails or the answer holds no price.
     */
    public static void fetchVipDailyPrice(Context context, final ConfigCallback callback) {
        HttpUtil.getInstance().fetch(CommonData.VIP_DAILY_PRICE_URL, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String string) {
                String dailyPrice = null;
                try {
                    JSONObject data = new JSONObject(string).optJSONObject("data");
                    if (data != null) {
                        dailyPrice = data.optString("daily_price", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onFetchVipDailyPrice(dailyPrice);
            }

            @Override
            public void onFailure(String error) {
                callback.onFetchVipDailyPrice(null);
            }
        });
    }

    public interface ConfigCallback {
        void onFetchVipDailyPrice(String dailyPrice);
    }
}
