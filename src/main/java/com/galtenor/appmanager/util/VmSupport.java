package com.galtenor.appmanager.util;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * Remembers that an app was once added into the virtual space successfully on this device.
 */
public class VmSupport {
    private static final String FILE = "sundry_config";
    private static final String KEY = "support_vm";
    private static final VmSupport INSTANCE = new VmSupport();

    public static VmSupport getInstance() {
        return INSTANCE;
    }

    public boolean isSupportVM(Context context) {
        return PrefsHelper.getBoolean(context, FILE, KEY, false);
    }

    public void setSupportVM(Context context) {
        PrefsHelper.putBoolean(context, FILE, KEY, true);
    }
}
