// Stand-in for the ad SDK's (avds) network order data. The SDK kept the order of ad networks per
// ad type in its own settings; here it is read from the SDK prefs key "order_<adType>" (a comma
// list of platform types). With nothing stored there is no order, and null is returned.
package com.galtenor.kxqp.avds;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class FactoryData {

    public static ArrayList<Integer> getOrderAdsFactory(boolean isBackup, Context context, int adType) {
        if (context == null) {
            return null;
        }
        String order = context.getSharedPreferences("avds_order", Context.MODE_PRIVATE)
                .getString((isBackup ? "backup_order_" : "order_") + adType, null);
        if (TextUtils.isEmpty(order)) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<>();
        for (String s : order.split(",")) {
            try {
                list.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                // skip a broken entry
            }
        }
        return list;
    }
}
