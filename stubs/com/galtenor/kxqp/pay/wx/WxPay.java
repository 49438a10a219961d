/*
 * Stand-in for the WeChat pay plugin (loaded by class name in PayType). Answers unpaid:
 * onPayFinish(2, PAY_CANCEL, payId). See PluginPayStandIn.
 */
package com.galtenor.kxqp.pay.wx;

import android.content.Context;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.PluginPayStandIn;

public class WxPay extends PluginPayStandIn {
    private static WxPay instance;

    private WxPay() {
        super(PayType.WX);
    }

    public static synchronized BasePay getInstance(Context context) {
        if (instance == null) {
            instance = new WxPay();
        }
        return instance;
    }

    @Override
    protected void deliver(PayCallBack callback, boolean paid, String payId) {
        callback.onPayFinish(PayType.WX, paid ? PAY_OK : PAY_CANCEL, payId);
    }
}
