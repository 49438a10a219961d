package com.galtenor.kxqp.common.config;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * Pay-in-progress flag. It is set when a payment starts (PaySelectDialogFragment,
 * PayInterfaceUtil.startPay) and cleared when the result is handled; NewPayVipActivity.onResume
 * reads it as "alipay/pay_aciton_with_no_login" to re-query the VIP status after a WeChat payment.
 */
public class CommonConfigHelper {
    private static final String PREFS = "alipay";
    private static final String KEY_PAYING = "pay_aciton_with_no_login";

    public static void setPaying(Context context, boolean paying) {
        PrefsHelper.putBoolean(context, PREFS, KEY_PAYING, paying);
    }

    /**
     * Sets the same flag; LoginFragment clears it once the user has signed in.
     */
    public static void setFlag(Context context, boolean flag) {
        PrefsHelper.putBoolean(context, PREFS, KEY_PAYING, flag);
    }
}
