package com.galtenor.kxqp.swipe;

import android.content.Context;

import com.galtenor.kxqp.info.ApkInfoUser;

/**
 * "给我们评分": opens this app's page in the app market of the install channel.
 */
public class GradeUtil {

    public static void openGrade(Context context) {
        if (context == null) {
            return;
        }
        MarketUtil.openMarket(context, context.getPackageName(), ApkInfoUser.getMainChannel(context));
    }
}
