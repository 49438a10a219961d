package com.galtenor.kxqp.yingyongbao;

/**
 * Pages of the "热门应用" list (RecommendListRequest): entries under "recommendList".
 */
public class RecommendListResponse extends BaseResponse {

    @Override
    protected String getListKey() {
        return "recommendList";
    }
}
