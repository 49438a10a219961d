package com.android.spush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 点击推送通知时收到广播，再启动通知里带的 realIntent
 */
public class PushNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "PushNotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent realIntent = intent.getParcelableExtra("realIntent");
        Log.d(TAG, "realIntent = " + realIntent);
        if (realIntent == null) {
            return;
        }
        realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(realIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
