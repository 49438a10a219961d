// Stand-in for the news/stream content SDK's callback type. The SDK calls these on the main thread
// (the stand-in's StreamManagerNew / StreamAd do so too).
package com.galtenor.kxqp.stream.impl;

import android.view.View;

import java.util.List;

public abstract class NewsCallBackChild {

    public abstract void onStreamRequest(int requestType, int size);

    public abstract void onError(StreamAd ad, String errorCode);

    public abstract void onGet(StreamAd ad, int size);

    public abstract void onUseCache(StreamAd ad, int size);

    public abstract void onGetSuccess(StreamAd ad, int size);

    public abstract void onFailAndUseCache(StreamAd ad);

    public abstract void onGetNews(List<?> datas, StreamAd ad);

    public abstract void onErrorCode(String errorCode);

    public abstract void onError(String errorString);

    public abstract void onClick(StreamAd streamAd, int position);

    public abstract void onClick(boolean isAd);

    public abstract void onExposure(boolean isAd);

    public abstract void onExposure(boolean isAd, View view, int position);

    public abstract void onLoadMore(List<?> beans);

    public abstract void onLoadMoreFailed();
}
