package com.galtenor.appmanager.util;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * Server switches kept beside ConfigManager's. getMultiState is the multi-engine switch: 1 means
 * the multi engine is already in use, so its entry is not offered again.
 */
public class SwitchConfig {
    private static final String CONFIG_FILE = "config_manager";
    private static SwitchConfig instance;

    public static synchronized SwitchConfig getInstance() {
        if (instance == null) {
            instance = new SwitchConfig();
        }
        return instance;
    }

    public int getMultiState(Context context) {
        return PrefsHelper.getInt(context, CONFIG_FILE, "multi_state", 0);
    }

    public void setMultiState(Context context, int state) {
        PrefsHelper.putInt(context, CONFIG_FILE, "multi_state", state);
    }
}
