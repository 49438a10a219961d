package com.galtenor.kxqp.yingyongbao;

import com.galtenor.appmanager.util.CommonData;

/**
 * The "装机必备" list (tab type 0).
 */
public class AppListRequest extends BaseRequest {

    public AppListRequest() {
        super("1", "appList", "AppList");
    }

    @Override
    protected String getListUrl() {
        return CommonData.RANKING_APP_LIST_URL;
    }
}
