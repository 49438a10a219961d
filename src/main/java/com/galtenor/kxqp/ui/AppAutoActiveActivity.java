package com.galtenor.kxqp.ui;

import com.galtenor.kxqp.R;

/**
 * 自动激活: whether cloned apps are started again after a reboot, stored as app_auto_active in "settings".
 */
public class AppAutoActiveActivity extends SwitchSettingActivity {
    public AppAutoActiveActivity() {
        super(R.string.center_auto_active, R.string.center_auto_active_text, "app_auto_active", false);
    }
}
