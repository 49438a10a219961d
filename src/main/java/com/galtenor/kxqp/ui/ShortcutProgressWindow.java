package com.galtenor.kxqp.ui;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtenor.kxqp.res.AppResources;

/**
 * Small non-cancelable window shown while pending desktop shortcuts are created; its bar fills
 * over the set duration.
 */
public class ShortcutProgressWindow {
    private int duration;
    private Dialog dialog;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void show(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setText(AppResources.StringRes.main_creating_shortcuts);
        layout.addView(text);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
        ObjectAnimator animator = ObjectAnimator.ofInt(bar, "progress", 0, 100);
        animator.setDuration(Math.max(duration, 0));
        animator.start();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog = null;
    }
}
