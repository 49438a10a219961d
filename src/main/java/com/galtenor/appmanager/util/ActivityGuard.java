package com.galtenor.appmanager.util;

import android.content.Context;
import android.os.SystemClock;

/**
 * Guard against double taps on the home tiles: a tap that comes within a short time of the one
 * before is blocked, so an app or a page is not started twice.
 */
public class ActivityGuard {
    private static final long MIN_INTERVAL_MS = 800;
    private static long lastTime;

    /** True when this tap follows the last accepted one too closely and must be ignored. */
    public static synchronized boolean isBlocked(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (lastTime != 0 && now - lastTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
