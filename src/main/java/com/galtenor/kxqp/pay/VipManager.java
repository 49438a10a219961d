/*
 * Answers membership questions from a VIP type number held by ConfigManager, using a one-second
 * in-memory cache and values in the v_p_temp store through PrefsHelper. getVipValue is the only
 * method that reads ConfigManager. Every type check goes through it, and it records each value
 * other than 4 as the last type. checkVipWithFallback combines PayUtil's free-pay result, types
 * 1–3, type 6 or an active multi no-ad free trial, and optionally type 7. Several entry points
 * swap a null context for GlobalConfigStore's context.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.LogUtil;

public class VipManager {
    /**
     * Time of the last ConfigManager read. getVipValue returns cachedVipType for 1000 ms after it.
     */
    private static long lastCheckTime;
    private static int cachedVipType;

    /**
     * After this, the gap from 0 far exceeds one second, so the next getVipValue reads fresh.
     */
    public static void resetCache() {
        lastCheckTime = 0;
    }

    /**
     * 更新vip类型
     */
    public static void updateVipType(Context context, int type) {
        if (context == null) {
            context = GlobalConfigStore.getContext();
        }
        // The cache is not touched, so a read within a second can still return the old type. Call
        // resetCache to see the new type at once.
        ConfigManager.getInstance().setVipType(context, type);
        if (type == 4) {
            PrefsHelper.remove(context, "ext_app_info", "pkg");
        }
    }

    /**
     * vip类型是否为7
     */
    public static boolean isType7(Context context) {
        return getVipType(context) == 7;
    }

    /**
     * vip值大于0且不为4
     */
    public static boolean hasVipValue(Context context, boolean forceRefreash) {
        if (context == null) {
            context = GlobalConfigStore.getContext();
        }
        int vipValue = getVipValue(context, forceRefreash);
        // For example, 5 gives true, while 0 and 4 give false.
        return vipValue > 0 && vipValue != 4;
    }

    public static boolean checkVip(Context context, boolean checkPayResult, boolean includeType7) {
        return checkVipWithFallback(context, checkPayResult, includeType7, true);
    }

    public static boolean checkVipWithFallback(Context context, boolean checkPayResult, boolean includeType7, boolean allowCached) {
        if (context == null) {
            context = GlobalConfigStore.getContext();
        }

        if (checkPayResult) {
            // If the free-pay check fails with allowCached set, vip_status moves from 1 to 2.
            // isFirstEnterInDueFreePay reads that transition.
            if (PayUtil.checkFreePayResult(context, false, allowCached)) {
                return true;
            }
            if (allowCached) {
                if (PrefsHelper.getInt(context, "v_p_temp", "vip_status", 0) == 1) {
                    PrefsHelper.putInt(context, "v_p_temp", "vip_status", 2);
                }
            }
        }

        int vipType = getVipType(context);
        if (vipType == 1
                || vipType == 2
                || vipType == 3) {
            return true;
        }

        if (isType6Any(context)) {
            return true;
        }

        // When includeType7 is false, type 7 does not count as membership.
        return includeType7 && isType7(context);
    }

    public static int getVipValue(Context context, boolean forceRefresh) {
        if (context == null) {
            context = GlobalConfigStore.getContext();
        }
        long curTime = System.currentTimeMillis();
        // Math.abs keeps the cache window working when the clock moves backward.
        if (!forceRefresh && Math.abs(curTime - lastCheckTime) < (1000 /*1second*/)) {
            LogUtil.debug("VipManager", "getVipValue: " + cachedVipType);
            return cachedVipType;
        }

        lastCheckTime = curTime;
        cachedVipType = ConfigManager.getInstance().getVipType(context);
        LogUtil.debug("VipManager", "value = " + cachedVipType);
        // Type 4 is never stored as the last type, so getLastVipType keeps the type from before
        // it.
        if (cachedVipType != 4) {
            saveLastVipType(context, cachedVipType);
        }
        return cachedVipType;
    }

    public static void saveLastVipType(Context context, int vipType) {
        PrefsHelper.putInt(context, "v_p_temp", "v_p_last_type", vipType);
    }

    public static boolean isVip(Context context) {
        return hasVipValue(context, false);
    }

    public static int getVipType(Context context) {
        return getVipValue(context, false);
    }

    public static boolean checkVipNoLocal(Context context, boolean checkPayResult) {
        return checkVip(context, checkPayResult, true);
    }

    public static boolean isVipNoLocal(Context context) {
        return checkVip(context, true, false);
    }

    public static boolean isType5(Context context, boolean checkFreeTrial) {
        if (context == null) {
            context = GlobalConfigStore.getContext();
        }
        // Because of &&, the free-trial flag is consumed only when checkFreeTrial is true.
        boolean nextTimeFlag = checkFreeTrial && FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag();
        return nextTimeFlag ? true : getVipType(context) == 5;
    }

    /**
     * 是vip时vip_status为1返回true，否则vip_status为2返回true
     */
    public static boolean isFirstEnterInDueFreePay(Context context) {
        LogUtil.debug("VipManager", "checkIsFirstEnterInDueFreePay: ");
        // vip_status is read before isVipCached, which can itself rewrite 1 to 2. With status 1
        // and type 2, this call returns true and leaves 2 stored, so the next call returns false.
        int vipLegacyStatus = PrefsHelper.getInt(context, "v_p_temp", "vip_status", 0);
        boolean cached = isVipCached(context);

        boolean result;
        if (cached) {
            result = vipLegacyStatus == 1;
        } else {
            result = vipLegacyStatus == 2;
        }

        LogUtil.debug("VipManager", "checkIsFirstEnterInDueFreePay: result = " + result);
        return result;
    }

    public static boolean isType6(Context context, boolean checkFreeTrial) {
        // Unlike isType5, a null context is used here as given.
        boolean nextTimeFlag = checkFreeTrial && FreeTrialManager.getInstance(context).isMultiNoAdFreeTrialActive();
        return nextTimeFlag ? true : getVipType(context) == 6;
    }

    /**
     * 完整会员（类型 1–3），不含去广告会员和多开会员
     */
    public static boolean isFullVip(Context context) {
        int vipType = getVipType(context);
        return vipType == 1 || vipType == 2 || vipType == 3;
    }

    public static boolean isVipCached(Context context) {
        return checkVipNoLocal(context, true);
    }

    public static boolean isType5Any(Context context) {
        return isType5(context, true);
    }

    public static boolean isType6Any(Context context) {
        return isType6(context, true);
    }

    public static boolean isSubscribed(Context context) {
        return FreeTrialManager.getInstance(context).isMultiNoAdFreeTrialActive();
    }

    public static int getLastVipType(Context context) {
        int vipType = PrefsHelper.getInt(context, "v_p_temp", "v_p_last_type", 0);
        return vipType;
    }

    /**
     * 强制刷新vip值；非vip但免费支付检查通过时返回-1
     */
    public static int getVipValueOrLocal(Context context) {
        // Always reads fresh. It returns -1 only when checkVip with checkPayResult false finds no
        // membership and PayUtil.checkFreePay passes.
        int vipValue = getVipValue(context, true);
        int returnValue = vipValue;
        if (!checkVipNoLocal(context, false)) {
            if (PayUtil.checkFreePay(context, true)) {
                returnValue = -1;
            }
        }
        return returnValue;
    }

    public static boolean isAnyVip(Context context) {
        return checkVip(context, true, true) || PayUtil.isPaid(context) || isType6Any(context);
    }

}
