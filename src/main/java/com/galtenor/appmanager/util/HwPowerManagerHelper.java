/*
 * Logs the package with the device brand, manufacturer and SDK level, then runs the callback if
 * one was given and returns false. No dialog is shown by this code.
 */
package com.galtenor.appmanager.util;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.info.PhoneInfoUser;

/**
 * 华为，荣耀手机省电弹窗
 */

public class HwPowerManagerHelper {

    public interface DialogCallback{
        void onDone();
    }

    /**
     * 检查是不是需要显示华为手机提示保护后台弹框；当前总是回调 callback 并返回 false
     */

    public static boolean checkHwPowerDialog(Activity activity, String pkg, DialogCallback callback) {
        Log.d("HwPowerManagerUtil",
                "checkNeedShowDialogForHwPower: " + pkg + ",brand = " + PhoneInfoUser.getBrand() +
                        ", " + PhoneInfoUser.getManufacturer() + ", " + Build.VERSION.SDK_INT);
        // A null callback is allowed and is just skipped.
        if(callback!=null){
            callback.onDone();
        }
        return false;
    }

}
