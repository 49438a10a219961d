package com.galtenor.kxqp.guideline.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The handset's channel for the guides: its maker, lower case ("huawei", "oppo", ...).
 */
public class ChannelHelper {

    /**
     * Name used to pick channel-specific strings ("<channel>_about_vip_question_1").
     */
    public static String getChannelName(Context context) {
        return getLocalChannel(context);
    }

    /**
     * The maker of the handset, lower case and trimmed.
     */
    public static String getManufacturer(Context context) {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer == null ? "" : manufacturer.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The maker saved when a device profile matched, else the handset's own maker.
     */
    public static String getLocalChannel(Context context) {
        String[] saved = DeviceProfile.getSavedDeviceInfo(context);
        if (saved != null && !TextUtils.isEmpty(saved[1])) {
            return saved[1];
        }
        return getManufacturer(context);
    }
}
