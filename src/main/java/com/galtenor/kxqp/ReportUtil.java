package com.galtenor.kxqp;

import android.content.Context;

import com.galtenor.kxqp.sdk.EventReporter;

/**
 * Reports a download entry's step: 2 download started, 3 download finished, 4 installed.
 */
public class ReportUtil {
    public static void report(Context context, int step, DownloadHelper item) {
        if (item == null) {
            return;
        }
        EventReporter.reportEvent(context, "download", String.valueOf(step), item.packageName,
                String.valueOf(item.source), String.valueOf(item.pos));
    }
}
