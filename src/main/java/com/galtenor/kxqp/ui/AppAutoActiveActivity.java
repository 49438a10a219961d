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
 * 自动激活: whether cloned apps are started again after a reboot, stored as app_auto_active in "settings".
 */
public class AppAutoActiveActivity extends Activity {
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
        ((TextView) findViewById(R.id.center_title)).setText(R.string.center_auto_active);
        ((TextView) findViewById(R.id.center_content)).setText(R.string.center_auto_active_text);
        final SharedPreferences sp = getSharedPreferences("settings", Context.MODE_MULTI_PROCESS);
        final CustomToggleButton toggle = findViewById(R.id.center_switch);
        toggle.setToggleIndrect(sp.getBoolean("app_auto_active", false));
        toggle.setOnSwitchButtonClickListener(new CustomToggleButton.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(CustomToggleButton toggleButton, boolean isChecked) {
                sp.edit().putBoolean("app_auto_active", isChecked).commit();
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
