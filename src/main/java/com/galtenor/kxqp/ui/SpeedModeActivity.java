package com.galtenor.kxqp.ui;

import com.galtenor.kxqp.R;

/**
 * 极速模式: one switch, stored as speed_mode_on in the "settings" file that SpeedModeUtil and MoreSettingActivity read.
 */
public class SpeedModeActivity extends SwitchSettingActivity {
    public SpeedModeActivity() {
        super(R.string.center_speed_mode, R.string.center_speed_mode_text, "speed_mode_on", false);
    }
}
