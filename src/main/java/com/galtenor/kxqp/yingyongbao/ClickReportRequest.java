package com.galtenor.kxqp.yingyongbao;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports taps on list entries. Each entry's data carries its click type under CLICK_TYPE_KEY
 * (900: the row's download button).
 */
public class ClickReportRequest extends ReportRequest {
    public static final String CLICK_TYPE_KEY = "clickType";

    public ClickReportRequest(String requestVer, String requestCmd, String reportInterfaceName) {
        super(requestVer, requestCmd, reportInterfaceName);
    }

    @Override
    public String getEndpoint() {
        return "reportClick";
    }

    @Override
    public JSONObject buildBody(Context context, JSONArray list) {
        return entriesBody(list);
    }
}
