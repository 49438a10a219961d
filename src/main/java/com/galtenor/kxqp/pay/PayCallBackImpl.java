package com.galtenor.kxqp.pay;

/**
 * 支付结果回调，带字符串结果和结果对象（支付宝结果 Map、JD 结果码）
 */
public abstract class PayCallBackImpl implements PayCallBack {

    public abstract void onPayFinish(int type, String result, Object object, String payId);
}
