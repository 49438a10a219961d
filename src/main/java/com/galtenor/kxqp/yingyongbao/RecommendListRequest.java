package com.galtenor.kxqp.yingyongbao;

import com.galtenor.appmanager.util.CommonData;

/**
 * The "热门应用" list (tab type 1).
 */
public class RecommendListRequest extends BaseRequest {

    public RecommendListRequest() {
        super("1", "recommendList", "RecommendList");
    }

    @Override
    protected String getListUrl() {
        return CommonData.RANKING_RECOMMEND_LIST_URL;
    }
}
