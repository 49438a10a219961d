package com.galtenor.kxqp.ui;

import com.galtenor.kxqp.R;

/**
 * 通知中心: whether the app may show its notices, stored as notice_enabled in "settings".
 */
public class NoticeficationCenterActivity extends SwitchSettingActivity {
    public NoticeficationCenterActivity() {
        super(R.string.center_notice_center, R.string.center_notice_center_text, "notice_enabled", true);
    }
}
