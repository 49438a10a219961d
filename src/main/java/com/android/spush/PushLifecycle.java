package com.android.spush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 推送服务的生命周期：注册时设置每小时一次的拉取闹钟（PULL_INFO_ALARM），注销时取消
 */
public class PushLifecycle {
    private static final long PULL_INTERVAL = 60 * 60 * 1000L;

    private static PendingIntent pullIntent(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".action.PULL_INFO_ALARM");
        intent.setClassName(context, PushServiceRegistry.getServiceClassName());
        return PendingIntent.getService(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void register(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + PULL_INTERVAL,
                    PULL_INTERVAL, pullIntent(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregister(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pullIntent(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
