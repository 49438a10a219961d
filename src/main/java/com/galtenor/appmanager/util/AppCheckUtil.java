package com.galtenor.appmanager.util;

import android.content.Context;

import com.galtenor.kxqp.config.CompatPackages;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.PayUtil;

/**
 * Checks on a clone before the tiled grid acts on it.
 */
public class AppCheckUtil {

    /**
     * The grid's own tiles (negative uids, such as the "more apps" entry) and the apps the host
     * ships itself: their long-press always opens the menu.
     */
    public static boolean isSpecialApp(Context context, String pkg, int uid) {
        return uid < 0 || CompatPackages.INNER_APP_PACKAGES.contains(pkg);
    }

    /**
     * Whether the clone may start without the start-rights gate: only for a paying, VIP, type-6 or
     * free-pay user (the same rights the grid's long-press checks).
     */
    public static boolean canStart(Context context, String pkg, int uid) {
        return PayUtil.isPaid(context) || VipManager.isVipCached(context)
                || VipManager.isType6Any(context) || PayUtil.isFreePayNow(context);
    }
}
