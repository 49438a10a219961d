/*
 * Part of the JD pay request front stand-in (see AliPayRequest): the 白条 instalment answer.
 */
package com.galtenor.kxqp.pay.jdpay;

public class AliPayResult {
    private int stageNum;

    public int getStageNum() {
        return stageNum;
    }
}
