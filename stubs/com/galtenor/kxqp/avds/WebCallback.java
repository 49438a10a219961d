// Stand-in for the ad SDK's (avds) callback of a hybrid (web page) ad.
package com.galtenor.kxqp.avds;

public interface WebCallback {
    void onClose(Avds_TongjiData data);

    void onError(Avds_TongjiData data, int errorCode, String errorMsg);

    void onLoadFinished(Avds_TongjiData data);

    void onPageShow(Avds_TongjiData data);
}
