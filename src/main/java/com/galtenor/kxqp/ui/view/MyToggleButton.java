package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galtenor.kxqp.R;

/**
 * On/off switch drawn as an image. The state starts unknown (-1) and becomes 1 or 0 on the first
 * toggle. With a key set, every toggle is also stored in the "toggle_button" preferences.
 */
public class MyToggleButton extends ImageView {
    private int toggleState = -1;
    private String spKey;

    public MyToggleButton(Context context) {
        super(context);
        showState();
    }

    public MyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
    }

    public void setSpKey(String key) {
        this.spKey = key;
    }

    public void toggle() {
        toggleState = isToggleOn() ? 0 : 1;
        showState();
        if (spKey != null) {
            SharedPreferences sp = getContext().getSharedPreferences("toggle_button", Context.MODE_PRIVATE);
            sp.edit().putBoolean(spKey, isToggleOn()).apply();
        }
    }

    public boolean isToggleOn() {
        return toggleState == 1;
    }

    public int getToggleState() {
        return toggleState;
    }

    private void showState() {
        setImageResource(isToggleOn() ? R.drawable.center_toggle_on : R.drawable.center_toggle_off);
    }
}
