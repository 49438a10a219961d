/*
 * Abstract base for payment implementations, holding shared result-code constants and a type id
 * set at construction. Callers start a payment through the map-based pay, pass activity results on
 * through onActivityResult, and release resources with destroy, the one method every subclass must
 * provide. The default map-based pay only logs and returns -1. The older pay overloads either
 * return -1 or repack their arguments into the map form.
 */
package com.galtenor.kxqp.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePay {

    private static final String TAG = "BasePay";
    public static final String JDP_PAY_SUCCESS = "JDP_PAY_SUCCESS";
    public static final String JDP_PAY_CANCEL = "JDP_PAY_CANCEL";
    public static final String JDP_PAY_FAIL = "JDP_PAY_FAIL";
    /**
     * 阿里未知错误
     */
    public static final String PAY_ALI_UNKNOW = "6004";
    /**
     * 阿里操作已经执行成功
     */
    public static final String PAY_ALI_SUCCESS = "9000";
    public static final String PAY_ALI_HANDING = "8000";
    /**
     * 订单重复提交
     */
    public static final String PAY_ALI_REPEAT = "5000";
    /**
     * 基本什么都没做
     */
    public static final String JDP_PAY_NOTHING = "JDP_PAY_NOTHING";
    public static final String PAY_ALI_FAILED = "4000";
    public static final String PAY_ALI_CANCEL = "6001";
    public static final String PAY_ALI_NET_ERROR = "6002";
    public static final int PAY_OK = 0x00;
    public static final int PAY_CANCEL = 0x01;
    public static final int PAY_ERROR = 0x02;
    public static final int PAY_FINISH = 0x03;
    public static final String TYPE_ORDER_CYCLE_PAY = "107";//包月
    /**
     * Package-private and never assigned in this class; none of the pay overloads here store their
     * callback argument in it.
     */
    PayCallBack callback;
    int type = 0;

    public BasePay(int type) {
        this.type = type;
    }

    //开启支付
    @Deprecated
    public int pay(float amount, int price, String orderId, PayCallBack callback) {
        // Returns -1 without acting, so this overload does nothing unless a subclass overrides it.
        return -1;
    }

    //开启支付
    @Deprecated
    public int pay(float amount, int productId, String orderId, String skuId, PayCallBack callback) {
        // Repacks the arguments into the map form: productId as text under "flag", orderId under
        // "payId" and skuId under "money", then forwards them with a null activity.
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("flag", "" + productId);
        mapParams.put("payId", orderId);
        mapParams.put("money", skuId);
        return pay(null, mapParams, callback);
    }

    //开启支付
    public int pay(Activity activity, Map<String, Object> mapParams, PayCallBack callback) {
        Log.d(TAG, "pay " + activity + ", map = " + mapParams);
        // -1 is the result for any subclass that does not override this method.
        return -1;
    }
    //响应支付结果
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    //销毁
    public abstract void destroy();
}
