/*
 * Keeps a daily start time for the app splash and decides on each call whether the splash is due,
 * storing state in the private "adSwitcher" SharedPreferences. initAppSplashStartTime writes the
 * start once. shouldShowAppSplash reads it and places the caller's timestamp and the current clock
 * against boundaries spaced splashPeriod minutes from that start. It moves the stored start
 * forward when a boundary is passed, and back when the clock has gone back.
 */
package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public class SplashAppTimeUtil {

    /**
     * 初始化当天的启动广告的起始时间
     */
    public static void initAppSplashStartTime(Context context, int priStartSplashTime) {
        // The start time is written only while the used flag is false; once the flag is set, later
        // calls change nothing, so the first call's priStartSplashTime is the one kept.
        SharedPreferences share = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        boolean firstUsed = share.getBoolean("is_pri_minute_used_app", false);// 标记当天是否用过
        if (!firstUsed) {
            long curTime = System.currentTimeMillis();
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(curTime);
            // priStartSplashTime is minutes after local midnight: 510 gives hour 8 and minute 510
            // - 480 = 30, so today at 08:30:00.000.
            int hourOfDay = priStartSplashTime / 60;
            instance.set(Calendar.HOUR_OF_DAY, hourOfDay);
            instance.set(Calendar.MINUTE, priStartSplashTime - (hourOfDay * 60));
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            long splashStartTime = instance.getTimeInMillis();
            share.edit()
                    .putBoolean("is_pri_minute_used_app", true)// 标记当天用过
                    .putLong("splash_start_time_app", splashStartTime)// 记录当天广告的起始时间
                    .apply();
        }
    }

    /**
     * Returns true for splashPeriod 0 without touching storage; otherwise splashPeriod and
     * preloadInterval are minutes and timestamp is the caller's epoch millisecond value, logged as
     * lastTime.
     */
    public static boolean shouldShowAppSplash(Context context, int splashPeriod, long timestamp, int preloadInterval) {
        if (splashPeriod == 0) {
            return true;
        }
        boolean isReady = false;

        SharedPreferences share = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        long splashStartTime = share.getLong("splash_start_time_app", 0L);// 当天的广告展示的起始时间

        // 记录本次传入的时间间隔，计算时优先使用上次记录的时间间隔
        int splashLastPeriod = share.getInt("splash_last_period_app", 0);
        // The incoming period is saved, but the value saved by the previous call drives this
        // calculation, so a changed period takes effect one call later.
        if (splashLastPeriod != splashPeriod) {
            share.edit().putInt("splash_last_period_app", splashPeriod).apply();
        }
        if (splashLastPeriod != 0) {
            splashPeriod = splashLastPeriod;
        }
        if (splashPeriod == 0) {
            splashPeriod = 720;
        }

        long currentTimeMillis = System.currentTimeMillis();
        Log.v("SplashAppTimeUtil", "splashStartTime = " + splashStartTime + ", lastTime = " + timestamp + ", cur = " + currentTimeMillis
                + ", cur minus start>>>>" + (currentTimeMillis - splashStartTime) / (60 * 1000));
        // With no stored start (default 0) the answer is false.
        if (splashStartTime > 0) {
            if (timestamp < splashStartTime) { // 上次启动时，广告未到，不展示。
                // The start had not been reached at timestamp, so the splash is ready only once
                // now reaches the start and at least preloadInterval minutes have passed since
                // timestamp.
                isReady = (currentTimeMillis >= splashStartTime) && ((currentTimeMillis - timestamp) >= preloadInterval * 60 * 1000);
                if (currentTimeMillis < timestamp) { // 时间倒退
                    // The clock is behind timestamp by at least the preload gap: the start is
                    // moved back by whole periods to at or before now, saved, and true returned.
                    if (timestamp - currentTimeMillis >= preloadInterval * 60 * 1000) { // 时间差值大于缓冲值，重置开始时间
                        // 计算正确的splashStartTime，以便恢复时间后，保证时间点重合
                        long currentTime = currentTimeMillis;
                        long startTime = splashStartTime;
                        while (startTime > currentTime) {
                            long residual = startTime - currentTime;
                            // Example: start 10:00, now 07:30, period 60: residual 150 min, 150 /
                            // 60 = 2, plus 1 gives 3 periods, so the start becomes 07:00 and the
                            // loop ends after one pass.
                            startTime = startTime - ((residual / (splashPeriod * (60 * 1000))) + 1) * splashPeriod * 60l * 1000l;
                        }

                        share.edit()
                                .putLong("splash_start_time_app", startTime)
                                .apply();
                        return true;
                    }
                }
            } else { // 上次启动时，应该展示广告。
                // Timestamp is at or after the start; a backward jump smaller than the preload gap
                // falls through to the final return of false.
                if (currentTimeMillis < timestamp) { // 时间倒退
                    if (timestamp - currentTimeMillis >= preloadInterval * 60 * 1000) { // 时间差值大于缓冲值，重置开始时间
                        // Now is still at or after the start, so the splash shows and the stored
                        // start is left as it is.
                        if (currentTimeMillis >= splashStartTime) {
                            return true;
                        }
                        // 计算正确的splashStartTime，以便恢复时间后，保证时间点重合
                        long currentTime = currentTimeMillis;
                        long startTime = splashStartTime;
                        while (startTime > currentTime) {
                            long residual = startTime - currentTime;
                            startTime = startTime - ((residual / (splashPeriod * (60 * 1000))) + 1) * splashPeriod * 60l * 1000l;
                        }
                        share.edit()
                                .putLong("splash_start_time_app", startTime)
                                .apply();
                        return true;
                    }
                } else { // 时间正向
                    long baseMinus = timestamp - splashStartTime;
                    // First boundary strictly after timestamp: start 08:00, period 120, timestamp
                    // 11:10 gives 190 / 120 = 1, plus 1, so 12:00.
                    long nearestTime = splashStartTime + ((baseMinus / (splashPeriod * (60 * 1000))) + 1) * splashPeriod * 60l * 1000l;
                    Log.v("SplashAppTimeUtil", "nearest minus last>>>>" + (nearestTime - timestamp) / (60 * 1000));

                    // Ready only when now is past that boundary and preloadInterval minutes have
                    // passed since timestamp.
                    if (currentTimeMillis > nearestTime) { // 当前时间大于预览展示的时间线
                        isReady = (currentTimeMillis - timestamp) >= preloadInterval * 60 * 1000;
                    } else { // 当前时间还未到上次预览的时间起点
                        isReady = false;
                    }

                    // Only on success does the boundary become the new start, so the next check
                    // counts periods from it.
                    if (isReady) {
                        share.edit()
                                .putLong("splash_start_time_app", nearestTime)
                                .apply();
                    }
                    return isReady;
                }
            }

        } else {
            isReady = false;
        }
        return isReady;
    }
}
