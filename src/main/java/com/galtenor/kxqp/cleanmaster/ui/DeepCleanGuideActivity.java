/*
 * Guide page that shows the sizes found in the first entry of CleanData.cleanGroups for four
 * categories (images, voices, videos, files) along with a headline figure, then sends the user on
 * to DeepCleanActivity. onCreate inflates the layout and wires the views through initViews, which
 * tags each clickable view with an action number; onClick switches on that tag. Sizes are filled
 * in from onResume rather than onCreate, so they are recomputed each time the page comes to the
 * front. The screen display and each tap are reported through EventTracker under id 74000, with
 * the value telling the actions apart.
 */
package com.galtenor.kxqp.cleanmaster.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.cleanmaster.CleanData;
import com.galtenor.kxqp.cleanmaster.config.CleanConfig;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

import java.util.Map;

/**
 * 微信专清的深度清理引导页
 */
public class DeepCleanGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the activity itself in onCreate before any view lookup, because every ResourceUtil
     * call here resolves names through it.
     */
    private Context context;
    /**
     * Shared CleanConfig instance, assigned in onCreate, so it is ready by the time onResume calls
     * updateSizes.
     */
    private CleanConfig cleanManager;
    private TextView tvState;
    private TextView tvCleanableMemory;
    private TextView tvFileSize;
    private TextView tvImageSize;
    private TextView tvVideoSize;
    private TextView tvVoiceSize;

    private void initViews() {
        // 标题栏
        TextView tvTitle = findViewById(ResourceUtil.getId(context, "tv_title"));
        String wechatCleanTitle = ResourceUtil.getString(this, "wechat_clean_title");
        tvTitle.setText(wechatCleanTitle);
        View btnBack = findViewById(ResourceUtil.getId(context, "iv_back"));
        // The tag numbers are what onClick switches on: 1 is back, 2 is the deep clean button, and
        // 3 to 6 are the image, voice, video and file rows.
        bindClick(btnBack, 1);
        LinearLayout llTop = findViewById(ResourceUtil.getId(context, "ll_top"));
        String headerColor = "add_title_bg";
        llTop.setBackgroundColor(ResourceUtil.getColor(this, headerColor));
        // 深清按钮
        TextView btnSure = findViewById(ResourceUtil.getId(context, "btn_sure"));
        Drawable bg_big_btn = ResourceUtil.getDrawable(context, "bg_big_btn_round4");
        ViewStyleUtil.applyBackground(btnSure, bg_big_btn, "btnSure");
        bindClick(btnSure, 2);
        // 状态 数据
        tvState = findViewById(ResourceUtil.getId(context, "tv_state"));
        tvCleanableMemory = findViewById(ResourceUtil.getId(context, "tv_cleanable_memory"));
        tvImageSize = findViewById(ResourceUtil.getId(context, "tv_image_size"));
        tvVideoSize = findViewById(ResourceUtil.getId(context, "tv_video_size"));
        tvVoiceSize = findViewById(ResourceUtil.getId(context, "tv_voice_size"));
        tvFileSize = findViewById(ResourceUtil.getId(context, "tv_file_size"));
        // 4项子分类
        LinearLayout llImage = findViewById(ResourceUtil.getId(context, "ll_image"));
        bindClick(llImage, 3);
        LinearLayout llVoice = findViewById(ResourceUtil.getId(context, "ll_voice"));
        bindClick(llVoice, 4);
        LinearLayout llVideo = findViewById(ResourceUtil.getId(context, "ll_video"));
        bindClick(llVideo, 5);
        LinearLayout llFile = findViewById(ResourceUtil.getId(context, "ll_file"));
        bindClick(llFile, 6);
    }

    /**
     * Passes a category index as "jump_to" that matches the position of that category's key in
     * CleanConfig.KEYS as read in updateSizes (0 image, 1 voice, 2 video, 3 file). finish ends
     * this guide, so back from the next screen does not return here, and
     * overridePendingTransition(0, 0) drops the switch animation.
     */
    private void jumpToDeepClean(int type) {
        Intent intent = new Intent(context, DeepCleanActivity.class);
        intent.putExtra("jump_to", type);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Stores the index as a boxed Integer tag, which onClick reads back with an int cast, so every
     * view given this listener must be bound through here.
     */
    private void bindClick(View btnSure, int index) {
        btnSure.setOnClickListener(this);
        btnSure.setTag(index);
    }

    private void updateSizes() {
        // 收集深清的缓存，并更新深清的文案
        if (cleanManager.getData() != null && !CleanData.cleanGroups.isEmpty()) {
            // Nothing changes unless data exists and at least one group is present; otherwise the
            // text views keep their current text. Only group 0 is ever read.
            Map<String, CleanData.CleanItem> deletes = CleanData.cleanGroups.get(0);
            CleanData.CleanItem images = deletes.get(CleanConfig.KEYS[0]);
            CleanData.CleanItem voices = deletes.get(CleanConfig.KEYS[1]);
            CleanData.CleanItem videos = deletes.get(CleanConfig.KEYS[2]);
            CleanData.CleanItem files = deletes.get(CleanConfig.KEYS[3]);

            // A category missing from the map leaves its row untouched rather than clearing it.
            if (images != null) {
                tvImageSize.setText(images.text);
            }
            if (voices != null) {
                tvVoiceSize.setText(voices.text);
            }
            if (videos != null) {
                tvVideoSize.setText(videos.text);
            }
            if (files != null) {
                tvFileSize.setText(files.text);
            }
            Intent intent = getIntent();
            // A nonzero "cleaned_memory" extra means the page was opened after a clean. An absent
            // extra or 0 means it was not.
            long cleanedMemory = intent.getLongExtra("cleaned_memory", 0);
            if (cleanedMemory == 0) {
                // 未清理时进入：显示 可深清 的缓存
                long totalSize = (images != null ? images.size : 0)
                        + (voices != null ? voices.size : 0)
                        + (videos != null ? videos.size : 0)
                        + (files != null ? files.size : 0);
                // Example: images 1500, voices missing, videos 500 and files 0 give a totalSize of
                // 2000 with the cleanable text. If every category is missing or zero, totalSize is
                // 0, and cleanedMemory (also 0 on this branch) is formatted next to the
                // nothing-to-clean text.
                if (totalSize == 0) {
                    tvCleanableMemory.setText(cleanManager.formatSize(cleanedMemory));
                    String clean_no_clean = ResourceUtil.getString(context, "wechat_clean_no_clean_file1");
                    tvState.setText(clean_no_clean);
                } else {
                    tvCleanableMemory.setText(cleanManager.formatSize(totalSize));
                    String clean_file1 = ResourceUtil.getString(context, "wechat_clean_deep_cleanable_memory");
                    tvState.setText(clean_file1);
                }
            } else {
                // 深清完成 后进入：显示清理后的缓存
                tvCleanableMemory.setText(cleanManager.formatSize(cleanedMemory));
                String clean_file = ResourceUtil.getString(context, "wechat_clean_cleaned_memory");
                tvState.setText(clean_file);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too quickly after the last one are dropped, including back, so a
        // double tap cannot leave or redirect the page twice.
        if (CleanConfig.isFastClick()) {
            return;
        }
        int index = (int) v.getTag();
        switch (index) {
            case 1:
                finish();
                break;
            case 2:
                // 深清按钮，跳转到深清界面
                EventTracker.getInstance().beginEvent().setLabel("微信专清深度清理引导界面 深度清理按钮点击")
                        .setId(74000).setValue(18).setAccount(CleanConfig.getInstance().getUserId()).commit().report(context);
                // The main button and the image row both pass 0, so they open the same index.
                jumpToDeepClean(0);
                break;
            case 3:
                // 深清的 图片
                EventTracker.getInstance().beginEvent().setLabel("微信专清深度清理引导界面 图片按钮点击")
                        .setId(74000).setValue(10).setAccount(CleanConfig.getInstance().getUserId()).commit().report(context);
                jumpToDeepClean(0);
                break;
            case 4:
                // 深清的 语音
                EventTracker.getInstance().beginEvent().setLabel("微信专清深度清理引导界面 语音按钮点击")
                        .setId(74000).setValue(12).setAccount(CleanConfig.getInstance().getUserId()).commit().report(context);
                jumpToDeepClean(1);
                break;
            case 5:
                // 深清的 视频
                EventTracker.getInstance().beginEvent().setLabel("微信专清深度清理引导界面 视频按钮点击")
                        .setId(74000).setValue(11).setAccount(CleanConfig.getInstance().getUserId()).commit().report(context);
                jumpToDeepClean(2);
                break;
            case 6:
                // 深清的 文件
                EventTracker.getInstance().beginEvent().setLabel("微信专清深度清理引导界面 文件按钮点击")
                        .setId(74000).setValue(13).setAccount(CleanConfig.getInstance().getUserId()).commit().report(context);
                jumpToDeepClean(3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(ResourceUtil.getLayout(context, "activity_deep_clean_guide"));
        // Reports the page display as value 9; the taps use 18, 10, 12, 11 and 13 under the same
        // id.
        EventTracker.getInstance().beginEvent().setLabel("微信专清深度清理引导界面展示").setId(74000).setValue(9)
                .setAccount(CleanConfig.getInstance().getUserId()).commit().report(context);
        cleanManager = CleanConfig.getInstance();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, not only on creation, so the figures reflect the current
        // state of cleanGroups and the intent whenever the page returns.
        updateSizes();
    }
}
