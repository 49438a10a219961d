// Stand-in for the ad SDK's (avds) splash-ad callback. Callers override only the events they
// use, so every event has an empty default.
package com.galtenor.kxqp.avds;

import android.view.ViewGroup;

import java.util.Map;

public interface AvdSplashCallBack {
    default void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData data) {
    }

    default void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData data, Map<String, Object> extra) {
    }

    default void onAdLoadResult(Avds_TongjiData data, Map<String, Object> extra) {
    }

    default void onError(String msg, int errorCode) {
    }

    default void onError(Avds_TongjiData data, String errorMsg, int errorCode) {
    }

    default void onAdclick(Avds_TongjiData data) {
    }

    default void onAdclick(Avds_TongjiData data, Map<String, Object> extra) {
    }

    default void onAdDismissed() {
    }

    default void onAdHandle(int action, Map<String, Object> extra) {
    }

    default void onGetStatusCode(int statusCode, int supplierId, String adId) {
    }

    default void onAdHowHandleClicked() {
    }
}
