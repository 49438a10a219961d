package com.galtenor.kxqp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Records launches in the "hello" preferences: launch_count, first_launch_time (set once) and
 * last_launch_time (milliseconds since the epoch).
 */
public class LaunchRecorder {

    public static void record(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences hello = context.getSharedPreferences("hello",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = hello.edit();
        editor.putInt("launch_count", hello.getInt("launch_count", 0) + 1);
        if (!hello.contains("first_launch_time")) {
            editor.putLong("first_launch_time", now);
        }
        editor.putLong("last_launch_time", now);
        editor.apply();
    }
}
