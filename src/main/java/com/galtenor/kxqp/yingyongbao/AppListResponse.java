package com.galtenor.kxqp.yingyongbao;

/**
 * Pages of the "装机必备" list (AppListRequest): entries under "appList".
 */
public class AppListResponse extends BaseResponse {

    @Override
    protected String getListKey() {
        return "appList";
    }
}
