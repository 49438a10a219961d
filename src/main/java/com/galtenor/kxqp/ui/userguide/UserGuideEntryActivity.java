/*
 * Shows the guide menu: four image tiles, each loaded from a URL with Glide, plus a back button.
 * Opening the screen reports one tracking event. A tile tap reports its own event, then opens
 * UserGuideContentActivity with type 1 (quick start), 2 (VIP rights) or 3 (user tips), or opens
 * the ShareForPay screen, each with a left slide transition. These type numbers must match the
 * branches UserGuideContentActivity uses to choose its page arrays.
 */
package com.galtenor.kxqp.ui.userguide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galtenor.kxqp.pay.share.ShareForPay;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.BaseFragmentActivity;

public class UserGuideEntryActivity extends BaseFragmentActivity implements View.OnClickListener {

    LinearLayout quickStartContainer;
    LinearLayout vipRightsContainer;
    LinearLayout userTipsContainer;
    LinearLayout shareForCouponContainer;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide_entry);
        initViews();
        // All events from this screen share one primary key and differ by secondary key: 2 for
        // this display event, then 6, 7, 10 and 3 for the tiles below.
        EventTracker.getInstance().newBuilder().setDescription("Banner位新手攻略页面展示").setPrimaryKey(113000).setSecondaryKey(2)
                .build().report(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        quickStartContainer = (LinearLayout) findViewById(R.id.quickly_start_container);
        vipRightsContainer = (LinearLayout) findViewById(R.id.vip_rights_container);
        userTipsContainer = (LinearLayout) findViewById(R.id.user_tips_container);
        shareForCouponContainer = (LinearLayout) findViewById(R.id.share_for_coupon_container);
        backButton = (ImageView) findViewById(R.id.user_guide_back);

        quickStartContainer.setOnClickListener(this);
        vipRightsContainer.setOnClickListener(this);
        userTipsContainer.setOnClickListener(this);
        shareForCouponContainer.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Each container's background is replaced by its tile image once that image arrives.
        loadBackground("https://images.example/app_img/41/1601364150411706.png", quickStartContainer);
        loadBackground("https://images.example/app_img/44/1601364607951496.png", vipRightsContainer);
        loadBackground("https://images.example/app_img/43/1601364210291257.png", userTipsContainer);
        loadBackground("https://images.example/app_img/42/1601364177354651.png", shareForCouponContainer);
    }

    /**
     * Loads url as a Bitmap and sets it as the view's background. The view only changes when the
     * bitmap is ready, and because onLoadCleared is empty, clearing the request leaves the last
     * bitmap on the view.
     */
    private void loadBackground(String url, final View view) {
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // setBackground exists from API 16 onward; older releases only have
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(new BitmapDrawable(resource));
                } else {
                    view.setBackgroundDrawable(new BitmapDrawable(resource));
                }
            }
        };

        ((RequestBuilder<Bitmap>) Glide.with(this).asBitmap().load(url).placeholder(R.drawable.default_icon)).into(target);
    }

    @Override
    public void onClick(View v) {
        int containerId = v.getId();
        if (containerId == R.id.quickly_start_container) {
            EventTracker.getInstance().newBuilder().setDescription("新手攻略-快速上手点击").setPrimaryKey(113000).setSecondaryKey(6)
                    .build().report(this);
            startGuide(1);
        } else if (containerId == R.id.vip_rights_container) {
            EventTracker.getInstance().newBuilder().setDescription("新手攻略-会员权益点击").setPrimaryKey(113000).setSecondaryKey(7)
                    .build().report(this);
            startGuide(2);
        } else if (containerId == R.id.user_tips_container) {
            EventTracker.getInstance().newBuilder().setDescription("新手攻略-使用贴士点击").setPrimaryKey(113000).setSecondaryKey(10)
                    .build().report(this);
            startGuide(3);
        } else if (containerId == R.id.share_for_coupon_container) {
            EventTracker.getInstance().newBuilder().setDescription("双开秘籍-邀请与兑奖点击").setPrimaryKey(113000).setSecondaryKey(3)
                    .build().report(this);
            startActivity(new Intent(this, ShareForPay.class));
            // Uses the same slide transition as startGuide.
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (containerId == R.id.user_guide_back) {
            // Back closes this screen directly.
            finish();
        }
    }

    /**
     * The extra key must equal the one readGuideType reads. The slide animation replaces the
     * default transition and is set right after startActivity.
     */
    private void startGuide(int type) {
        Intent intent = new Intent(this, UserGuideContentActivity.class);
        intent.putExtra("user_guide_type", type);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
}
