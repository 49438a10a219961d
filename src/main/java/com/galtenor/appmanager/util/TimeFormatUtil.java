package com.galtenor.appmanager.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * Time checks and countdown text.
 */
public class TimeFormatUtil {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * True when at least the given number of whole days (24 h each) have passed since time.
     */
    public static boolean isExpired(long time, int days) {
        return System.currentTimeMillis() - time >= days * DAY_MILLIS;
    }

    /**
     * True when today is at least the given number of calendar days after the day of time.
     */
    public static boolean isOutdated(long time, int days) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        startOfDay(then);
        Calendar today = Calendar.getInstance();
        startOfDay(today);
        long diff = Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / (double) DAY_MILLIS);
        return diff >= days;
    }

    /**
     * Seconds as "HH:mm:ss" (hours may pass 24).
     */
    public static String formatSeconds(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }

    private static void startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
