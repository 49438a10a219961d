package com.galtenor.kxqp.pay;

/**
 * 支付结果回调（支付插件调用）
 * type: 1 支付宝, 2 微信, 3 JD; result: BasePay.PAY_OK / PAY_CANCEL / PAY_ERROR
 */
public interface PayCallBack {
    void onPayFinish(int type, int result, String payId);
}
