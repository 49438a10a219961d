/*
 * Builds a styled two-button notice dialog from layout and resources looked up by name through
 * NotchHelper. The dialog can carry an optional checkbox row, a title, and content wrapped in a
 * centred view. The dialog is returned unshown, and the caller shows it. Button clicks and
 * checkbox changes go to the caller's listeners, which decide whether to dismiss. Null is returned
 * for a null context, empty content, a missing layout or a finishing activity.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

/**
 * 通用自定义弹窗工具类
 */
public class CustomNoticeDialogUtil {
    /**
     * context is cast to Activity below, so it must be an Activity. Every view id is looked up by
     * name, and an id of 0 skips that part of the setup.
     */
    public static Dialog createNoticeDialog(Context context, CharSequence title, boolean isTitleGravityMiddle, boolean isContentLeftGravity, CharSequence content, boolean isHideBtnLeft, String leftBtnStr, String rightBtnStr, final ClickListener clickListener, boolean isShowCheckbox, final CheckListener checkListener) {
        if(context == null){
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if(TextUtils.isEmpty(content)){
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }
        // Returns null when the layout cannot be inflated by name.
        View view = NotchHelper.inflateView(context, "dialog_custom_ly");
        if(view == null){
            return null;
        }
        int dialogTheme = NotchHelper.getStyleId(context, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(context, dialogTheme);
        // The content view and all wiring happen only while the activity is alive. Otherwise the
        // dialog built above is discarded and null is returned.
        if (!((Activity) context).isFinishing()) {
            dialog.setContentView(view);
            // When shown, the checkbox forwards each change to checkListener, if one is given.
            // When hidden, the row is set to GONE and no listener is attached.
            if(isShowCheckbox){
                LinearLayout ll_checkbox = (LinearLayout) view.findViewById(NotchHelper.getId(context, "ll_checkbox"));
                if(ll_checkbox != null){
                    ll_checkbox.setVisibility(View.VISIBLE);
                    CheckBox checkBox = (CheckBox) view.findViewById(NotchHelper.getId(context, "cb_noToast"));
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(checkListener != null){
                                checkListener.onCheckChanged(isChecked);
                            }
                        }
                    });
                }
            }else{
                LinearLayout ll_checkbox = (LinearLayout) view.findViewById(NotchHelper.getId(context, "ll_checkbox"));
                if(ll_checkbox != null){
                    ll_checkbox.setVisibility(View.GONE);
                }
            }
            Window dialogWindow = dialog.getWindow();
            // The window background is the colour resource named "dialog_bg_color".
            dialogWindow.setBackgroundDrawableResource(context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName()));
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // The window spans the full width, is as tall as its content, and is centred.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(params);
            int title_id = NotchHelper.getId(context, "tv_title");
            if(title_id != 0){
                TextView textView_title = (TextView) view.findViewById(title_id);
                // An empty title keeps whatever text the layout already holds.
                if (!TextUtils.isEmpty(title)) {
                    textView_title.setText(title);
                }
                RelativeLayout.LayoutParams params_title = (RelativeLayout.LayoutParams) textView_title.getLayoutParams();
                // The title is centred horizontally only when isTitleGravityMiddle is set.
                params_title.addRule(RelativeLayout.CENTER_HORIZONTAL, isTitleGravityMiddle ? RelativeLayout.TRUE : 0);
                textView_title.setLayoutParams(params_title);
            }
            int contentId = NotchHelper.getId(context, "fl_content");
            if(contentId != 0){
                FrameLayout fl_content = (FrameLayout) view.findViewById(contentId);
                if(fl_content != null){
                    // The content TextView is wrapped in a RelativeLayout centred in its parent.
                    // Any children already in fl_content are removed first, so only this content
                    // shows.
                    if (!TextUtils.isEmpty(content)) {
                        TextView tv_content = new TextView(context);
                        tv_content.setText(content);
                        tv_content.setTextColor(NotchHelper.getColor(context, "dialog_content_color"));
                        tv_content.setTextSize(16);
                        // Adds 15 pixels between lines, with a multiplier of 1.0.
                        tv_content.setLineSpacing(15,1.0f);
                        LinearLayout.LayoutParams params_content = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Content is left-aligned only when isContentLeftGravity is set, and
                        // centred otherwise.
                        if(isContentLeftGravity){
                            tv_content.setGravity(Gravity.LEFT);
                        }else{
                            tv_content.setGravity(Gravity.CENTER);
                        }
                        tv_content.setLayoutParams(params_content);
                        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        RelativeLayout relativeLayout = new RelativeLayout(context);
                        relativeLayout.setLayoutParams(relativeParams);
                        relativeLayout.addView(tv_content);
                        if(fl_content.getChildCount() > 0){
                            fl_content.removeAllViews();
                        }
                        fl_content.addView(relativeLayout);
                    }
                }
            }
            TextView tv_left = null;
            int textView_left_id = NotchHelper.getId(context, "tv_left");
            if(textView_left_id != 0){
                tv_left = (TextView) view.findViewById(textView_left_id);
                // isHideBtnLeft hides the left button, and otherwise it is made visible. An empty
                // leftBtnStr keeps the layout's own label.
                if (isHideBtnLeft) {
                    tv_left.setVisibility(View.GONE);
                }else{
                    tv_left.setVisibility(View.VISIBLE);
                }
                if(!TextUtils.isEmpty(leftBtnStr)){
                    tv_left.setText(leftBtnStr);
                }
            }
            if(tv_left != null){
                tv_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clickListener is called without a null check and does not dismiss the
                        // dialog, so callers pass a listener that handles dismissal.
                        clickListener.onLeftClick(dialog);
                    }
                });
            }
            TextView tv_right = null;
            int textView_right_id = NotchHelper.getId(context, "tv_right");
            if(textView_right_id != 0){
                tv_right = (TextView) view.findViewById(textView_right_id);
                // The right button always gets the "dialog_bt_right_selector" drawable as its
                // background, set through ViewStyleUtil.
                ViewStyleUtil.setBackground(tv_right, ResourceUtil.getDrawable(context, "dialog_bt_right_selector"), "tv_right");
                // An empty rightBtnStr keeps the layout's own label.
                if(!TextUtils.isEmpty(rightBtnStr)){
                    tv_right.setText(rightBtnStr);
                }
            }
            if(tv_right != null){
                tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onRightClick(dialog);
                    }
                });
            }
            return dialog;
        } else {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
    }

    /**
     * Receives every change of the checkbox's checked state, only when the checkbox row is shown.
     */
    public interface CheckListener{
        void onCheckChanged(boolean isChecked);
    }

    /**
     * Each callback receives the dialog, so the listener can dismiss it.
     */
    public interface ClickListener{
        void onLeftClick(Dialog dialog);
        void onRightClick(Dialog dialog);
    }
}
