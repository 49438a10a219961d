package com.galtenor.kxqp.ui.multiple;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * State of the multi-select mode on the home grid, and the small animation played on an icon
 * when it is picked.
 */
public class MultipleSelectHelper {
    private static final MultipleSelectHelper INSTANCE = new MultipleSelectHelper();

    public boolean selecting;

    public static MultipleSelectHelper getInstance() {
        return INSTANCE;
    }

    public void playSelectAnimation(Context context, LinearLayout item, ImageView userView, ImageView frameBg) {
        if (frameBg != null) {
            frameBg.setVisibility(View.VISIBLE);
        }
        if (item != null) {
            item.setScaleX(0.9f);
            item.setScaleY(0.9f);
            item.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
        if (userView != null) {
            userView.setAlpha(0f);
            userView.animate().alpha(1f).setDuration(200).start();
        }
    }
}
