package com.galtenor.kxqp.push;

import android.content.Context;

/**
 * Stand-in for the phone makers' push channels (Huawei, Xiaomi, OPPO, vivo push SDKs). None of
 * them is in this build: every push message comes through the app's own push service, so none
 * arrived through a maker's channel.
 */
public class PushLoader {

    /**
     * Whether the push message with this index came through a phone maker's push channel.
     */
    public static boolean checkIsManufacturerPush(Context context, int index) {
        return false;
    }
}
