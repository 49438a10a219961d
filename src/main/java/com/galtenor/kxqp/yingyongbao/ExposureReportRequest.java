package com.galtenor.kxqp.yingyongbao;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports the list entries that were shown (BaseRequest.exposureRequest()).
 */
public class ExposureReportRequest extends ReportRequest {

    public ExposureReportRequest(String requestVer, String requestCmd, String reportInterfaceName) {
        super(requestVer, requestCmd, reportInterfaceName);
    }

    @Override
    public String getEndpoint() {
        return "reportExposure";
    }

    @Override
    public JSONObject buildBody(Context context, JSONArray list) {
        return entriesBody(list);
    }
}
