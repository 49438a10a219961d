/*
 * Stand-in for the payment plugins (Alipay, WeChat, JD, UnionPay SDK wrappers) that the app loads
 * at run time through PayType.getPayByType. Billing is an outside service that is not rebuilt: the
 * stand-in starts no real payment and answers every pay() with "not paid" (cancelled, the way each
 * plugin's callback reports a cancel), asynchronously on the main thread like the real SDKs. Only a
 * test's own call to setAnswerPaid(true) makes it answer "paid".
 * Like the real plugins it hands each order to the app's pay server first (CommonData.PAY_ORDER_URL:
 * the trade number PayHandleUtil builds, the flag, the money and who pays), off the main thread; and
 * only when it answers paid does it send the payment service's notice (CommonData.PAY_NOTIFY_URL),
 * after which the pay server grants what the order bought.
 */
package com.galtenor.kxqp.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PluginPayStandIn extends BasePay {
    private static final String TAG = "PluginPayStandIn";
    private static volatile boolean answerPaid = false;

    protected PluginPayStandIn(int type) {
        super(type);
    }

    /** For tests only: makes every later payment answer paid (true) or unpaid (false). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Whether the stand-ins answer paid (set only by tests through setAnswerPaid). */
    public static boolean isAnswerPaid() {
        return answerPaid;
    }

    @Override
    public int pay(Activity activity, Map<String, Object> mapParams, final PayCallBack callback) {
        Log.d(TAG, "pay type " + type + ", params = " + mapParams);
        this.callback = callback;
        final boolean paid = isAnswerPaid();
        final String payId = mapParams == null || mapParams.get("flag") == null
                ? "" : String.valueOf(mapParams.get("flag"));
        final Context context = activity == null ? null : activity.getApplicationContext();
        final String money = mapParams == null || mapParams.get("money") == null
                ? "" : String.valueOf(mapParams.get("money"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    String tradeNo = PayHandleUtil.getOutTradeNo(context, payId);
                    Map<String, String> order = new LinkedHashMap<>();
                    order.put("out_trade_no", tradeNo);
                    order.put("flag", payId);
                    order.put("money", money);
                    order.put("pay_type", String.valueOf(type));
                    order.put("uid", ConfigManager.getInstance().getUid(context));
                    order.put("aid", PayHandleUtil.getAndroidId(context));
                    order.put("rid", ConfigManager.getInstance().getRid(context));
                    if (post(CommonData.PAY_ORDER_URL, order) && paid) {
                        Map<String, String> notice = new LinkedHashMap<>();
                        notice.put("out_trade_no", tradeNo);
                        post(CommonData.PAY_NOTIFY_URL, notice);
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            deliver(callback, paid, payId);
                        }
                    }
                });
            }
        }).start();
        return 0;
    }

    /** POSTs the form to the pay server; true on a 200 reply. */
    private static boolean post(String url, Map<String, String> form) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            return conn.getResponseCode() == 200;
        } catch (Exception e) {
            Log.w(TAG, "pay server " + url + ": " + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Reports the outcome through the callback in the form this plugin's callers expect. */
    protected abstract void deliver(PayCallBack callback, boolean paid, String payId);

    @Override
    public void destroy() {
        callback = null;
    }
}
