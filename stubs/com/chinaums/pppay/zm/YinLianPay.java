/*
 * Stand-in for the UnionPay (chinaums) plugin, which the app uses for WeChat-scan pay (pay type 5,
 * PayType.YINLIAN). Answers unpaid: onPayFinish(2, PAY_CANCEL, payId), the WeChat channel's cancel
 * (the callers take type 2 as the WeChat result). See PluginPayStandIn.
 */
package com.chinaums.pppay.zm;

import android.content.Context;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.PluginPayStandIn;

public class YinLianPay extends PluginPayStandIn {
    private static YinLianPay instance;

    private YinLianPay() {
        super(PayType.YINLIAN);
    }

    public static synchronized BasePay getInstance(Context context) {
        if (instance == null) {
            instance = new YinLianPay();
        }
        return instance;
    }

    @Override
    protected void deliver(PayCallBack callback, boolean paid, String payId) {
        callback.onPayFinish(PayType.WX, paid ? PAY_OK : PAY_CANCEL, payId);
    }
}
