/*
 * Stand-in for the OPPO pay SDK (an outside billing service). init does nothing; pay takes the
 * order and answers unpaid through OppoPayCallBack.onFailure, on the main thread. Only a test's own
 * call to PluginPayStandIn.setAnswerPaid(true) makes it answer onSuccess(order_id).
 */
package com.galtenor.kxqp.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galtenor.kxqp.baseinterface.OppoPayCallBack;
import com.galtenor.kxqp.pay.PluginPayStandIn;

import java.util.Map;

public class OppoManager {
    private static final String TAG = "OppoManager";
    private static OppoManager instance;

    public static synchronized OppoManager getInstance() {
        if (instance == null) {
            instance = new OppoManager();
        }
        return instance;
    }

    public void init(Context context) {
        Log.d(TAG, "init");
    }

    /** Returns true when the pay request was taken; the outcome comes through the callback. */
    public boolean pay(Context context, final Map<String, String> params, final OppoPayCallBack callback) {
        final boolean paid = PluginPayStandIn.isAnswerPaid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onSuccess(params.get("order_id"));
                } else {
                    callback.onFailure("cancelled", -1);
                }
            }
        });
        return true;
    }
}
