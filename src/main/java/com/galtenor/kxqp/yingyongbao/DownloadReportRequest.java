package com.galtenor.kxqp.yingyongbao;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports list entries whose apk finished downloading (ReportUtil, step 3).
 */
public class DownloadReportRequest extends ReportRequest {

    public DownloadReportRequest(String requestVer, String requestCmd, String reportInterfaceName) {
        super(requestVer, requestCmd, reportInterfaceName);
    }

    @Override
    public String getEndpoint() {
        return "reportDownload";
    }

    @Override
    public JSONObject buildBody(Context context, JSONArray list) {
        return entriesBody(list);
    }
}
