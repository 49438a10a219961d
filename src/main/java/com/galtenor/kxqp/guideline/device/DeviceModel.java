/*
 * Supplies the device model name used to pick profiles and resource folders, preferring a model
 * saved by detection over the raw system model.
 */
package com.galtenor.kxqp.guideline.device;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.info.PhoneInfoUser;

/**
 * Description： 检测手机机型
 */
public class DeviceModel {
    /**
     * 读手机机型
     */
    public static String readDeviceModel() {
        return PhoneInfoUser.getModel();
    }

    /**
     * 获取小写手机型号，会进行必要的 trim 操作
     */
    public static String getModelName(Context context) {
        String[] phoneInfo = DeviceProfile.getSavedDeviceInfo(context);
        // The first call may run detection inside DeviceProfile.getSavedDeviceInfo. A saved model
        // is returned as stored; the fallback is lowercased and trimmed.
        return (phoneInfo != null && phoneInfo[0] != null) ? phoneInfo[0] : readDeviceModel().toLowerCase().trim();
    }

    public static String getModel() {
        String model = readDeviceModel().toLowerCase().trim();
        Log.d("Phone_Model", "getModel: " + model);
        return model;
    }
}
