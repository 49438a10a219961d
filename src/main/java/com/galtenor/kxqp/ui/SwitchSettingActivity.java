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
 * A settings page of one switch (center_simple_page): its title and text, and the boolean it keeps
 * under key in "settings".
 */
public abstract class SwitchSettingActivity extends Activity {
    private final int titleRes;
    private final int textRes;
    private final String key;
    private final boolean defaultValue;

    protected SwitchSettingActivity(int titleRes, int textRes, String key, boolean defaultValue) {
        this.titleRes = titleRes;
        this.textRes = textRes;
        this.key = key;
        this.defaultValue = defaultValue;
    }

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
        ((TextView) findViewById(R.id.center_title)).setText(titleRes);
        ((TextView) findViewById(R.id.center_content)).setText(textRes);
        final SharedPreferences sp = getSharedPreferences("settings", Context.MODE_MULTI_PROCESS);
        final CustomToggleButton toggle = findViewById(R.id.center_switch);
        toggle.setToggleIndrect(sp.getBoolean(key, defaultValue));
        toggle.setOnSwitchButtonClickListener(new CustomToggleButton.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(CustomToggleButton toggleButton, boolean isChecked) {
                sp.edit().putBoolean(key, isChecked).commit();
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
