package com.galtenor.kxqp.swipe;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens an app's page in an app market.
 */
public class MarketUtil {

    /**
     * Opens pkg's details page, in the store named by the market code (the channel codes of the
     * app) when that store is installed, else in any market that handles the link.
     */
    public static void openMarket(Context context, String pkg, int market) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String store = storeOf(market);
        PackageManager pm = context.getPackageManager();
        if (store != null) {
            intent.setPackage(store);
            if (pm.queryIntentActivities(intent, 0).isEmpty()) {
                intent.setPackage(null);
            }
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String storeOf(int market) {
        switch (market) {
            case 3:
                return "com.tencent.android.qqdownloader";
            case 8:
                return "com.huawei.appmarket";
            case 15:
                return "com.sec.android.app.samsungapps";
            case 21:
                return "com.baidu.appsearch";
            case 22:
                return "com.qihoo.appstore";
            case 24:
                return "com.oppo.market";
            case 25:
                return "com.meizu.mstore";
            case 26:
                return "com.lenovo.leos.appstore";
            case 27:
                return "com.xiaomi.market";
            case 52:
                return "com.bbk.appstore";
            default:
                return null;
        }
    }
}
