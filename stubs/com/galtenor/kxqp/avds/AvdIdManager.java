// Stand-in for the ad SDK's (avds) ad-unit id store: the stream ad unit id of each ad network,
// kept in the SDK's prefs ("avds_ids", key "stream_<platform>"); empty when none was set.
package com.galtenor.kxqp.avds;

import android.content.Context;

public class AvdIdManager {

    public static String getStreamId(Context context, int platform) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("avds_ids", Context.MODE_PRIVATE)
                .getString("stream_" + platform, "");
    }
}
