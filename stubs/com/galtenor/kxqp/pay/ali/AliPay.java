/*
 * Stand-in for the Alipay plugin (loaded by class name in PayType). Answers unpaid: the result
 * map an Alipay cancel gives (resultStatus 6001). See PluginPayStandIn.
 */
package com.galtenor.kxqp.pay.ali;

import android.content.Context;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.PluginPayStandIn;

import java.util.HashMap;
import java.util.Map;

public class AliPay extends PluginPayStandIn {
    private static AliPay instance;

    private AliPay() {
        super(PayType.ALI);
    }

    public static synchronized BasePay getInstance(Context context) {
        if (instance == null) {
            instance = new AliPay();
        }
        return instance;
    }

    @Override
    protected void deliver(PayCallBack callback, boolean paid, String payId) {
        Map<String, String> result = new HashMap<>();
        String status = paid ? PAY_ALI_SUCCESS : PAY_ALI_CANCEL;
        result.put("resultStatus", status);
        result.put("result", paid ? "{\"out_trade_no\":\"" + payId + "\"}" : "");
        result.put("memo", paid ? "支付成功" : "用户取消");
        if (callback instanceof PayCallBackImpl) {
            ((PayCallBackImpl) callback).onPayFinish(PayType.ALI, status, result, payId);
        } else {
            callback.onPayFinish(PayType.ALI, paid ? PAY_OK : PAY_CANCEL, payId);
        }
    }
}
