package com.galtenor.kxqp.baseinterface;

/**
 * Result of an OPPO pay (OppoManager.pay): failure with message and code, success with the order
 * id, or a request to fall back to the app's own pay methods.
 */
public interface OppoPayCallBack {
    void onFailure(String error, int code);

    void onSuccess(String orderId);

    void onUseOhterPay();
}
