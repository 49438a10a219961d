package com.galtenor.kxqp.ui.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.res.AppResources;

/**
 * The view of one carousel page: a full-size image with a small "广告" hint in its corner.
 * container is the page's root, put into the carousel as the element's view.
 */
public class BannerViewHolder {
    public View container;
    public ImageView imageView;
    public View hintView;

    public BannerViewHolder(Context context) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(context);
        hint.setText(context.getString(AppResources.StringRes.tx_ad));
        hint.setTextSize(10);
        hint.setTextColor(Color.WHITE);
        hint.setBackgroundColor(0x80000000);
        hint.setPadding(6, 2, 6, 2);
        root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        hintView = hint;
        container = root;
    }
}
