package com.android.spush;

import android.text.TextUtils;

import java.util.Calendar;

/**
 * 推送的展示时段，形如 "HH:mm-HH:mm"（可跨零点）
 */
public class PushTimeUtil {

    /**
     * 规整时段文本：去空白，全角冒号、破折号换成半角
     */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        return time.replace("：", ":").replace("－", "-").replace("—", "-").replaceAll("\\s", "");
    }

    /**
     * 给定时刻（0 表示现在）是否落在时段内；时段为空或无法解析时返回 defaultShow
     */
    public static boolean isShowTime(String period, boolean defaultShow, long time) {
        if (TextUtils.isEmpty(period)) {
            return defaultShow;
        }
        String[] parts = period.split("-");
        if (parts.length != 2) {
            return defaultShow;
        }
        int start = toMinutes(parts[0]);
        int end = toMinutes(parts[1]);
        if (start < 0 || end < 0) {
            return defaultShow;
        }
        Calendar calendar = Calendar.getInstance();
        if (time != 0L) {
            calendar.setTimeInMillis(time);
        }
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        if (start <= end) {
            return now >= start && now <= end;
        }
        return now >= start || now <= end;
    }

    private static int toMinutes(String hhmm) {
        String[] hm = hhmm.split(":");
        try {
            int h = Integer.parseInt(hm[0]);
            int m = hm.length > 1 ? Integer.parseInt(hm[1]) : 0;
            if (h < 0 || h > 24 || m < 0 || m > 59) {
                return -1;
            }
            return h * 60 + m;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
