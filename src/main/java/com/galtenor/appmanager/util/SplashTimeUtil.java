/*
 * Keeps the daily start time of the launch splash and decides on each call whether it is due,
 * using the private "adSwitcher" SharedPreferences under keys without a suffix.
 * initSplashStartTime writes the start once. shouldShowSplash reads it and measures the caller's
 * timestamp and the current clock against boundaries every splashPeriod minutes from that start.
 * It rewrites the start whenever the clock has moved past timestamp or jumped back.
 */
package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public class SplashTimeUtil {

    /**
     * 初始化当天的启动广告的起始时间
     */
    public static void initSplashStartTime(Context context, int priStartSplashTime) {
        SharedPreferences share = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        boolean firstUsed = share.getBoolean("is_pri_minute_used", false);// 标记当天是否用过
        // The start is written only while the used flag is false, so after the first call sets the
        // flag, later calls with other values change nothing.
        if (!firstUsed) {
            long curTime = System.currentTimeMillis();
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(curTime);
            // priStartSplashTime is minutes after local midnight: 1200 gives hour 20 and minute 0,
            // so today at 20:00:00.000.
            int hourOfDay = priStartSplashTime / 60;
            instance.set(Calendar.HOUR_OF_DAY, hourOfDay);
            instance.set(Calendar.MINUTE, priStartSplashTime - (hourOfDay * 60));
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            long splashStartTime = instance.getTimeInMillis();
            share.edit()
                    .putBoolean("is_pri_minute_used", true)// 标记当天用过
                    .putLong("splash_start_time", splashStartTime)// 记录当天广告的起始时间
                    .apply();
        }
    }

    /**
     * splashPeriod and preloadInterval are minutes and timestamp is the caller's epoch millisecond
     * value; period 0 means the splash shows on every call.
     */
    public static boolean shouldShowSplash(Context context, int splashPeriod, long timestamp, int preloadInterval) {
        if (splashPeriod == 0) {
            Log.d("SplashTimeUtil", "isReady: every time show splash");
            return true;
        }
        boolean isReady = false;

        SharedPreferences share = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        long splashStartTime = share.getLong("splash_start_time", 0L);// 当天的广告展示的起始时间

        // 记录本次传入的时间间隔，计算时优先使用上次记录的时间间隔
        int splashLastPeriod = share.getInt("splash_last_period", 0);
        // The new period is stored, but the one stored by the previous call is used now, so a
        // change applies from the next call.
        if (splashLastPeriod != splashPeriod) {
            share.edit().putInt("splash_last_period", splashPeriod).apply();
        }
        if (splashLastPeriod != 0) {
            splashPeriod = splashLastPeriod;
        }
        if (splashPeriod == 0) {
            splashPeriod = 12;
        }

        long currentTimeMillis = System.currentTimeMillis();
        Log.v("SplashTimeUtil", "cur minus start>>>>" + (currentTimeMillis - splashStartTime) / (60 * 1000));
        Log.d("SplashTimeUtil", "isReady: " + currentTimeMillis + ", " + timestamp + ", " + splashStartTime + ", 60000");
        // No stored start (default 0) means no splash.
        if (splashStartTime > 0) {
            if (timestamp < splashStartTime) { // 上次启动时，广告未到，不展示。
                // Start not reached at timestamp: ready once now reaches the start and
                // preloadInterval minutes have passed since timestamp.
                isReady = (currentTimeMillis >= splashStartTime) && ((currentTimeMillis - timestamp) >= preloadInterval * 60 * 1000);
                if (currentTimeMillis < timestamp) { // 时间倒退
                    // The clock is at least the preload gap behind timestamp: the start is stepped
                    // back by whole periods until it is at or before now, saved, and the splash
                    // shows.
                    if (timestamp - currentTimeMillis >= preloadInterval * 60 * 1000) { // 时间差值大于缓冲值，重置开始时间
                        // 计算正确的splashStartTime，以便恢复时间后，保证时间点重合
                        long currentTime = currentTimeMillis;
                        long startTime = splashStartTime;
                        while (startTime > currentTime) {
                            long residual = startTime - currentTime;
                            // Example: start 09:00, now 08:10, period 30: residual 50 min, 50 / 30
                            // = 1, plus 1 gives 2 periods, so the start becomes 08:00.
                            startTime = startTime - ((residual / (splashPeriod * (60 * 1000))) + 1) * splashPeriod * 60 * 1000;
                        }

                        share.edit()
                                .putLong("splash_start_time", startTime)
                                .apply();
                        return true;
                    }
                }
            } else { // 上次启动时，应该展示广告。
                // Timestamp is at or after the start and the clock went back by at least the
                // preload gap; if now is still at or after the start, nothing needs moving.
                if (currentTimeMillis < timestamp
                        && timestamp - currentTimeMillis >= preloadInterval * 60 * 1000) { // 时间倒退且差值大于缓冲值，重置开始时间
                    if (currentTimeMillis >= splashStartTime) {
                        return true;
                    }
                    // 计算正确的splashStartTime，以便恢复时间后，保证时间点重合
                    long currentTime = currentTimeMillis;
                    long startTime = splashStartTime;
                    while (startTime > currentTime) {
                        long residual = startTime - currentTime;
                        startTime = startTime - ((residual / (splashPeriod * (60 * 1000))) + 1) * splashPeriod * 60 * 1000;
                    }
                    share.edit()
                            .putLong("splash_start_time", startTime)
                            .apply();
                    return true;
                } else { // 时间正向，或倒退未超过缓冲值
                    long baseMinus = timestamp - splashStartTime;
                    // First boundary strictly after timestamp: start 08:00, period 120, timestamp
                    // 11:10 gives 190 / 120 = 1, plus 1, so 12:00.
                    long nearestTime = splashStartTime + ((baseMinus / (splashPeriod * (60 * 1000))) + 1) * splashPeriod * 60 * 1000;
                    Log.v("SplashTimeUtil", "nearest minus last>>>>" + (nearestTime - timestamp) / (60 * 1000));

                    // Ready only when now is past that boundary and preloadInterval minutes have
                    // passed since timestamp.
                    if (currentTimeMillis > nearestTime) { // 当前时间大于预览展示的时间线
                        isReady = (currentTimeMillis - timestamp) >= preloadInterval * 60 * 1000;
                    } else { // 当前时间还未到上次预览的时间起点
                        isReady = false;
                    }

                    // The boundary is saved whether or not the splash is ready, so after an early
                    // call or a small backward jump the start lies past timestamp and the next
                    // call takes the timestamp < start branch.
                    share.edit()
                            .putLong("splash_start_time", nearestTime)
                            .apply();
                    return isReady;
                }
            }

        } else {
            isReady = false;
        }
        return isReady;
    }
}
