package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.widget.CustomToggleButton;

/**
 * 极速模式: one switch, stored as speed_mode_on in the "settings" file that SpeedModeUtil and MoreSettingActivity read.
 */
public class SpeedModeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_simple_page);
        findViewById(R.id.center_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.center_title)).setText(R.string.center_speed_mode);
        ((TextView) findViewById(R.id.center_content)).setText(R.string.center_speed_mode_text);
        final SharedPreferences sp = getSharedPreferences("settings", Context.MODE_MULTI_PROCESS);
        final CustomToggleButton toggle = findViewById(R.id.center_switch);
        toggle.setToggleIndrect(sp.getBoolean("speed_mode_on", false));
        toggle.setOnSwitchButtonClickListener(new CustomToggleButton.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(CustomToggleButton toggleButton, boolean isChecked) {
                sp.edit().putBoolean("speed_mode_on", isChecked).commit();
            }
        });
        findViewById(R.id.center_switch_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle.toggle();
            }
        });
    }
}
