package com.android.spush;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * 记录最近一次向推送服务器拉取的时间
 */
public class PushTracker {
    private static final String FILE = "push_config";
    private static final String KEY_LAST_PULL = "last_pull_time";

    public static void track(Context context) {
        PrefsHelper.putLong(context, FILE, KEY_LAST_PULL, System.currentTimeMillis());
    }

    public static long getLastResetTime(Context context) {
        return PrefsHelper.getLong(context, FILE, KEY_LAST_PULL, 0L);
    }
}
