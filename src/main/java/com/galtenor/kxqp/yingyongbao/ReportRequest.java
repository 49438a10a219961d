package com.galtenor.kxqp.yingyongbao;

import android.content.Context;

import com.galtenor.appmanager.util.CommonData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A report to the app store about list entries (exposure, click, install). It is posted as JSON
 * to the report base address plus getEndpoint(); the request fields of the list it came from go
 * with it.
 */
public abstract class ReportRequest {
    private final String requestVer;
    private final String requestCmd;
    private final String interfaceName;

    public ReportRequest(String requestVer, String requestCmd, String reportInterfaceName) {
        this.requestVer = requestVer;
        this.requestCmd = requestCmd;
        this.interfaceName = reportInterfaceName;
    }

    public abstract String getEndpoint();

    /** The posted body for the given entries' data objects. */
    public abstract JSONObject buildBody(Context context, JSONArray list);

    public String getInterfaceName() {
        return interfaceName;
    }

    String getUrl() {
        return CommonData.RANKING_REPORT_URL + getEndpoint();
    }

    /** Body holding the entries as they are, with the list's request fields. */
    JSONObject entriesBody(JSONArray list) {
        JSONObject params = new JSONObject();
        try {
            params.put("requestVer", requestVer);
            params.put("requestCmd", requestCmd);
            params.put("interfaceName", interfaceName);
            params.put("appList", list == null ? new JSONArray() : list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
