/*
 * Sets a daily start time for the desktop shortcut splash and decides whether it is due, using the
 * private "adSwitcher" SharedPreferences. initShortcutSplashStartTime stores the start once.
 * shouldShowShortcutSplash only reads it: it splits the distance between the caller's lastTime and
 * the start into splashPeriod-minute periods and answers from the boundaries on either side of
 * lastTime. The decision method writes nothing back, so the stored start does not move here.
 */
package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public class SplashShortcutTimeUtil {

    /**
     * 初始化当天的桌面快捷方式的起始时间
     */
    public static void initShortcutSplashStartTime(Context context, int priStartSplashTime) {
        // Written only while the used flag is false; after the first call sets it, later calls
        // leave the stored start unchanged.
        SharedPreferences share = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        boolean firstUsed = share.getBoolean("is_pri_minute_used_shortcut", false);// 标记当天是否用过
        if (!firstUsed) {
            long curTime = System.currentTimeMillis();
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(curTime);
            // priStartSplashTime counts minutes from local midnight, so 1230 gives hour 20 and
            // minute 30, that is today at 20:30:00.000.
            int hourOfDay = priStartSplashTime / 60;
            instance.set(Calendar.HOUR_OF_DAY, hourOfDay);
            instance.set(Calendar.MINUTE, priStartSplashTime - (hourOfDay * 60));
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            long splashStartTime = instance.getTimeInMillis();
            share.edit()
                    .putBoolean("is_pri_minute_used_shortcut", true)// 标记当天用过
                    .putLong("splash_start_time_shortcut", splashStartTime)// 记录当天广告的起始时间
                    .apply();
        }
    }

    /**
     * Returns true at once for splashPeriod 0; otherwise both minute arguments are turned into
     * milliseconds, and a stored start of 0 gives false.
     */
    public static boolean shouldShowShortcutSplash(Context context, int splashPeriod, long lastTime, int preloadInterval) {
        if (splashPeriod == 0) {
            return true;
        }
        boolean isSplashReady1 = false;

        SharedPreferences share = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        // 当天的广告展示的起始时间
        long splashStartTime = share.getLong("splash_start_time_shortcut", 0L);

        Log.d("SplashShortcutTimeUtil", "splashLastPeriod = " + splashPeriod);

        long currentTime = System.currentTimeMillis();
        long startLastTime = lastTime - splashStartTime;
        Log.v("SplashShortcutTimeUtil", "splashStartTime = " + splashStartTime + ", lastTime = "
                + lastTime + ", cur = " + currentTime
                + ", start last diff >>>>" + Math.abs(startLastTime) / (60 * 1000));

        // nearestCacheTimeGap is the preload gap and preloadInterval1 the period, both in
        // milliseconds; lastTime1 is how far now is past lastTime, negative when the clock went
        // back.
        long nearestCacheTimeGap = preloadInterval * 60 * 1000;
        long preloadInterval1 = splashPeriod * 60 * 1000;
        long lastTime1 = currentTime - lastTime;

        try {
            if (currentTime > splashStartTime) {
                Math.floor((currentTime - splashStartTime) * 1.0d / preloadInterval1);
            } else {
                Math.ceil((splashStartTime - currentTime) * 1.0d / preloadInterval1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (splashStartTime > 0) {
            // lastTime after the start: periodTime counts periods from the start to lastTime, as a
            // fraction.
            if (lastTime > splashStartTime) {
                double periodTime = (startLastTime * 1.0d) / preloadInterval1;
                Log.d("SplashShortcutTimeUtil", "periodTime > = " + periodTime);
                // Any now within the preload gap of lastTime, ahead or behind, gives false.
                if (Math.abs(lastTime1) > nearestCacheTimeGap) {
                    if (lastTime1 > 0) {
                        // Forward case: ceil picks the first boundary at or after lastTime. Start
                        // 08:00, period 60, lastTime 09:20 gives 1.33, ceil 2, boundary 10:00, and
                        // now after 10:00 is ready.
                        double ceil = Math.ceil(periodTime);
                        Log.d("SplashShortcutTimeUtil", "ceil >= " + ceil);
                        if (currentTime > (splashStartTime + (ceil * 60 * 1000 * splashPeriod))) {
                            Log.d("SplashShortcutTimeUtil", "lastTime右边最近的区间 > 区间" + ceil);
                            isSplashReady1 = true;
                        } else {
                            isSplashReady1 = false;
                        }
                        return isSplashReady1;
                    } else {
                        // Clock went back: floor picks the boundary at or before lastTime, 09:00
                        // in the example above, and the splash is due only if now is earlier than
                        // it.
                        double floor1 = Math.floor(periodTime);
                        Log.d("SplashShortcutTimeUtil", "floor = " + floor1);

                        if (currentTime < (splashStartTime + (floor1 * 60 * 1000 * splashPeriod))) {
                            Log.d("SplashShortcutTimeUtil", "lastTime左边最近的区间 > 区间" + floor1);
                            isSplashReady1 = true;
                        } else {
                            isSplashReady1 = false;
                        }
                        return isSplashReady1;
                    }
                } else {
                    isSplashReady1 = false;

                    return isSplashReady1;
                }

            } else {

                // lastTime at or before the start: periods are counted backward from the start, so
                // lastTime equal to the start gives 0.
                double periodTime = ((splashStartTime - lastTime) * 1.0d) / preloadInterval1;
                Log.d("SplashShortcutTimeUtil", "periodTime < = " + periodTime);
                if (Math.abs(lastTime1) > nearestCacheTimeGap) {

                    double floor1 = Math.floor(periodTime);
                    Log.d("SplashShortcutTimeUtil", "floor = " + floor1);

                    // floor picks the boundary at or after lastTime: start 10:00, period 60,
                    // lastTime 07:30 gives 2.5, floor 2, boundary 08:00, so now 08:10 is ready.
                    if (currentTime > (splashStartTime - (floor1 * 60 * 1000 * splashPeriod))) {
                        Log.d("SplashShortcutTimeUtil", "lastTime 右边最近的区间 < 区间" + floor1);

                    } else {
                        // Otherwise ceil picks the boundary at or before lastTime, 07:00 in that
                        // example; only a now strictly earlier than it is ready, and a now between
                        // the two boundaries gives false.
                        double ceil = Math.ceil(periodTime);
                        if (currentTime < (splashStartTime - (ceil * 60 * 1000 * splashPeriod))) {
                            Log.d("SplashShortcutTimeUtil", "lastTime 左边最近的区间 < 区间" + ceil);
                        } else {
                            isSplashReady1 = false;
                            return isSplashReady1;
                        }

                    }
                    isSplashReady1 = true;
                    return isSplashReady1;
                } else {
                    isSplashReady1 = false;

                    return isSplashReady1;
                }
            }
        }
        // Reached only when no start time is stored.
        return isSplashReady1;
    }
}
