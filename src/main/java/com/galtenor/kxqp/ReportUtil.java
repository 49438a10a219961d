package com.galtenor.kxqp;

import android.content.Context;

import com.galtenor.kxqp.sdk.EventReporter;
import com.galtenor.kxqp.yingyongbao.AppListResponse;
import com.galtenor.kxqp.yingyongbao.BaseResponse;
import com.galtenor.kxqp.yingyongbao.DownloadReportRequest;
import com.galtenor.kxqp.yingyongbao.ReportInstallRequest;
import com.galtenor.kxqp.yingyongbao.ReportRequest;
import com.galtenor.kxqp.yingyongbao.model.RankingItem;

import org.json.JSONArray;

/**
 * Reports a download entry's step: 2 download started, 3 download finished, 4 installed. A
 * ranking list's entry with data (as its click and exposure reports need) also reports steps 3 and
 * 4 to the app store, with the request fields of its list; that call blocks, so it comes from a
 * worker thread (ReportReceiver).
 */
public class ReportUtil {
    public static void report(Context context, int step, DownloadHelper item) {
        if (item == null) {
            return;
        }
        EventReporter.reportEvent(context, "download", String.valueOf(step), item.packageName,
                String.valueOf(item.source), String.valueOf(item.pos));
        if (item instanceof RankingItem && item.data != null && step >= 3) {
            RankingItem entry = (RankingItem) item;
            ReportRequest report = step == 4
                    ? new ReportInstallRequest(entry.requestVer, entry.requestCmd, entry.reportInterfaceName)
                    : new DownloadReportRequest(entry.requestVer, entry.requestCmd, entry.reportInterfaceName);
            BaseResponse.sendWithRetry(context, new AppListResponse(), null, report,
                    new JSONArray().put(entry.data), null);
        }
    }
}
