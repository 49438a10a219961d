/*
 * Stand-in for the JD pay plugin (loaded by class name in PayType; used for JD and JD 白条).
 * Answers unpaid: onPayFinish(3, JDP_PAY_CANCEL, null, payId). See PluginPayStandIn.
 */
package com.galtenor.kxqp.pay.jd;

import android.content.Context;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.PluginPayStandIn;

public class JDPay extends PluginPayStandIn {
    private static JDPay instance;

    private JDPay() {
        super(PayType.JD);
    }

    public static synchronized BasePay getInstance(Context context) {
        if (instance == null) {
            instance = new JDPay();
        }
        return instance;
    }

    @Override
    protected void deliver(PayCallBack callback, boolean paid, String payId) {
        if (callback instanceof PayCallBackImpl) {
            ((PayCallBackImpl) callback).onPayFinish(PayType.JD, paid ? JDP_PAY_SUCCESS : JDP_PAY_CANCEL,
                    null, payId);
        } else {
            callback.onPayFinish(PayType.JD, paid ? PAY_OK : PAY_CANCEL, payId);
        }
    }
}
