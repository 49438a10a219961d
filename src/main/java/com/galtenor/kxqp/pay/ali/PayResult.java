package com.galtenor.kxqp.pay.ali;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * 支付结果。两种来源：
 * 1. 支付宝插件返回的结果 map（resultStatus / result / memo，result 内为 alipay_trade_app_pay_response）；
 * 2. 服务器支付状态查询（{@link com.galtenor.kxqp.pay.share.ShareUtil#requestPayStatus}）的 type / status。
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String extraInfo;
    private String timestamp;
    private String aliTradeNo;
    private String ourTradeNo;

    /** 服务器返回的会员类型，0 表示未查到 */
    private int type;
    /** 服务器返回的支付状态，0 表示未支付或未查到 */
    private int status;

    public PayResult() {
    }

    public PayResult(Map<String, ?> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : rawResult.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue() == null ? null : String.valueOf(entry.getValue());
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = value;
            } else if (TextUtils.equals(key, "result")) {
                result = value;
            } else if (TextUtils.equals(key, "memo")) {
                memo = value;
            } else if (TextUtils.equals(key, "extendInfo")) {
                extraInfo = value;
            }
        }
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject response = new JSONObject(result).optJSONObject("alipay_trade_app_pay_response");
                if (response != null) {
                    timestamp = response.optString("timestamp", null);
                    aliTradeNo = response.optString("trade_no", null);
                    ourTradeNo = response.optString("out_trade_no", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /** 支付宝交易号 trade_no */
    public String getAliTradeNo() {
        return aliTradeNo;
    }

    /** 本应用的商户订单号 out_trade_no */
    public String getOurTradeNo() {
        return ourTradeNo;
    }

    public String getOutTradeNo() {
        return ourTradeNo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
