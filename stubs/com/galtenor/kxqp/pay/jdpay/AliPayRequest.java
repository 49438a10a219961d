/*
 * Stand-in for the JD pay request front (JD cashier / 白条 instalment service, an outside billing
 * service). createPay hands the order to the JD pay plugin (PayType.JD, itself a stand-in that
 * answers unpaid) and returns it, or null when the plugin cannot be loaded. queryBaiTiaoInfo asks
 * JD for instalment terms; the stand-in has none to offer and answers null, which ends the 白条 flow
 * without a payment.
 */
package com.galtenor.kxqp.pay.jdpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.jdpay.callback.AliPayCallback;

import java.util.HashMap;
import java.util.Map;

public class AliPayRequest {
    private static final String TAG = "AliPayRequest";

    /**
     * payType 3 is JD, 4 is JD 白条 (paid in stageNum instalments).
     */
    public static BasePay createPay(Activity activity, String flag, String money, int payType,
                                    int stageNum, PayCallBackImpl callback) {
        BasePay pay = PayType.getPayByType(activity, PayType.JD);
        Log.d(TAG, "createPay: payType=" + payType + ", stageNum=" + stageNum + ", pay=" + pay);
        if (pay == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("flag", flag);
        params.put("payId", flag);
        params.put("money", money);
        params.put("payType", payType);
        params.put("stageNum", stageNum);
        pay.pay(activity, params, callback);
        return pay;
    }

    public static void queryBaiTiaoInfo(Activity activity, String money, final AliPayCallback callback) {
        Log.d(TAG, "queryBaiTiaoInfo: money=" + money);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(null);
            }
        });
    }
}
