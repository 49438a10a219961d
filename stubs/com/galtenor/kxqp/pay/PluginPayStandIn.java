/*
 * Stand-in for the payment plugins (Alipay, WeChat, JD, UnionPay SDK wrappers) that the app loads
 * at run time through PayType.getPayByType. Billing is an outside service that is not rebuilt: the
 * stand-in starts no real payment and answers every pay() with "not paid" (cancelled, the way each
 * plugin's callback reports a cancel), asynchronously on the main thread like the real SDKs. Only a
 * test's own call to setAnswerPaid(true) makes it answer "paid".
 */
package com.galtenor.kxqp.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    deliver(callback, paid, payId);
                }
            }
        });
        return 0;
    }

    /** Reports the outcome through the callback in the form this plugin's callers expect. */
    protected abstract void deliver(PayCallBack callback, boolean paid, String payId);

    @Override
    public void destroy() {
        callback = null;
    }
}
