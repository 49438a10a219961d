// Stand-in for the ad SDK's (avds) reward-video callback. Callers override only the events they
// use, so every event has an empty default.
package com.galtenor.kxqp.avds;

import android.view.ViewGroup;

public interface AvdRewardCallBack {
    default void onComplete() {
    }

    default void onError(Avds_TongjiData tongjiData, String msg, int requestStep) {
    }

    default void onError(String msg, int requestStep) {
    }

    default void onAdClose() {
    }

    default void onAdLoaded(ViewGroup adContainer, Avds_TongjiData tongjiData) {
    }

    default void onAdclick(Avds_TongjiData tongjiData) {
    }

    default void onAdShow() {
    }
}
