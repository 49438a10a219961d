/*
 * Part of the JD pay request front stand-in (see AliPayRequest): receives the 白条 instalment
 * answer, or null when there is none.
 */
package com.galtenor.kxqp.pay.jdpay.callback;

import com.galtenor.kxqp.pay.jdpay.AliPayResult;

public interface AliPayCallback {
    void onResult(AliPayResult result);
}
