package com.galtenor.kxqp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galtenor.kxqp.R;

/**
 * On/off switch. A tap, or toggle(), flips it and tells the listener; setToggleIndrect sets the
 * state without telling anyone.
 */
public class CustomToggleButton extends ImageView {
    private boolean checked;
    private OnSwitchButtonClickListener listener;

    public interface OnSwitchButtonClickListener {
        void onSwitchButtonClick(CustomToggleButton toggleButton, boolean isChecked);
    }

    public CustomToggleButton(Context context) {
        this(context, null);
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnSwitchButtonClickListener(OnSwitchButtonClickListener listener) {
        this.listener = listener;
    }

    public void setToggleIndrect(boolean checked) {
        this.checked = checked;
        showState();
    }

    public void toggle() {
        checked = !checked;
        showState();
        if (listener != null) {
            listener.onSwitchButtonClick(this, checked);
        }
    }

    private void showState() {
        setImageResource(checked ? R.drawable.center_toggle_on : R.drawable.center_toggle_off);
    }
}
