/*
 * Custom layout for a shortcut-editing dialog's content: a name field, ten mutually exclusive icon
 * choices that each have a check marker, a slot for a user-picked image, and a close view. Child
 * views are bound lazily by initIds on the first draw or the first showCheckItem call, and each
 * clickable child gets an integer tag that onClick and showCheckItem switch on. Selecting a choice
 * hides every marker and shows one, so the visible marker is the selection state that
 * getCheckedImgPath and getCheckItemImgName read back. A picked image lands in the bitmap and
 * iconPath fields, which getCheckItemImgPath later saves under a name built from the appInfo given
 * by setGaltenorInfo.
 */
package com.galtenor.kxqp.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.photo_selector.util.BitmapUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.ToastUtil;

public class RelativeLayoutForDialog extends RelativeLayout implements View.OnClickListener {
    private EditText nameEdit;
    private ImageView clearView;

    private RelativeLayout originalAppLayout;
    private RelativeLayout calcLayout;
    private RelativeLayout recorderLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout calendarLayout;
    private RelativeLayout voiceLayout;
    private RelativeLayout mailListLayout;
    private RelativeLayout mapLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout addImgLayout;

    private TextView originalAppChecked;
    private TextView calcChecked;
    private TextView recorderChecked;
    private TextView mailChecked;
    private TextView calendarChecked;
    private TextView voiceChecked;
    private TextView mailListChecked;
    private TextView mapChecked;
    private TextView cameraChecked;
    private TextView addImgChecked;

    private ImageView addImgView; // 用来显示自己添加的图片

    private View leftView;
    private RelativeLayout allViewLayout;
    /**
     * Set by setDialog. dismissDialog nulls it after dismissing, so later dismiss calls do nothing
     * until a dialog is set again.
     */
    private Dialog dialog;
    /**
     * Guards initIds so the view lookups and listener setup run only once, even though initIds is
     * called on every draw.
     */
    private boolean initialized = false;
    /**
     * Image picked through the add-image slot. It is held until getCheckItemImgPath saves it and
     * then clears it.
     */
    private Bitmap bitmap;
    /**
     * Used for system services, resources and the Activity cast in the image picker, so the
     * add-image slot works only when the layout is inflated with an Activity context.
     */
    private Context context;
    private String iconPath; // 自定义图标的保存目录
    private String iconName; // 标记显示的图片名字
    private GaltenorAppInfo appInfo; // 标记设置名字之后的appInfo
    private String packageName;

    public RelativeLayoutForDialog(Context context) {
        this(context, null);
    }

    public RelativeLayoutForDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeLayoutForDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        packageName = context.getPackageName();
        Log.d("RelativeLayoutForDialog", "RelativeLayoutForDialog: ");
    }

    /**
     * Hides the soft keyboard for the window that the given view belongs to. A null view or a
     * missing input service leaves the keyboard as it is.
     */
    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Binds every child view and assigns the click tags 1 to 13 that onClick switches on; tags 3
     * to 12 must also match the cases in showCheckItem. Each lookup result is used at once, so the
     * child views must already be inflated when this first runs. All markers start hidden, which
     * means nothing is selected.
     */
    private void initIds() {
        Log.d("RelativeLayoutForDialog", "initID: " + initialized);

        // After the first pass this returns at once, which matters because dispatchDraw calls it
        // on every frame.
        if (initialized) {
            return;
        }
        initialized = true;

        nameEdit = (EditText) findViewById(AppResources.IdRes.et_pop_name_edit);
        // Tag 1 has no case in onClick, so tapping the field only runs the hint refresh at the end
        // of onClick.
        nameEdit.setTag(1);
        nameEdit.setOnClickListener(this);

        clearView = (ImageView) findViewById(AppResources.IdRes.iv_clear_content);
        clearView.setTag(2);
        clearView.setOnClickListener(this);

        originalAppLayout = (RelativeLayout) findViewById(AppResources.IdRes.rl_orignal_app);
        originalAppLayout.setTag(3);
        originalAppLayout.setOnClickListener(this);
        originalAppChecked = (TextView) findViewById(AppResources.IdRes.tv_orignal_app_checked);
        originalAppChecked.setVisibility(GONE);

        calcLayout = (RelativeLayout) findViewById(AppResources.IdRes.rl_calc);
        calcLayout.setTag(4);
        calcLayout.setOnClickListener(this);
        calcChecked = (TextView) findViewById(AppResources.IdRes.tv_calc_checked);
        calcChecked.setVisibility(GONE);

        recorderLayout = (RelativeLayout) findViewById(AppResources.IdRes.rl_recoder);
        recorderLayout.setTag(5);
        recorderLayout.setOnClickListener(this);
        recorderChecked = (TextView) findViewById(AppResources.IdRes.tv_recoder_checked);
        recorderChecked.setVisibility(GONE);

        emailLayout = (RelativeLayout) findViewById(AppResources.IdRes.rl_email);
        emailLayout.setTag(6);
        emailLayout.setOnClickListener(this);
        mailChecked = (TextView) findViewById(AppResources.IdRes.tv_mail_checked);
        mailChecked.setVisibility(GONE);

        calendarLayout = (RelativeLayout) findViewById(AppResources.IdRes.rl_calendar);
        calendarLayout.setTag(7);
        calendarLayout.setOnClickListener(this);
        calendarChecked = (TextView) findViewById(AppResources.IdRes.tv_calendar_checked);
        calendarChecked.setVisibility(GONE);

        voiceLayout = (RelativeLayout) findViewById(AppResources.IdRes.rl_voice);
        voiceLayout.setTag(8);
        voiceLayout.setOnClickListener(this);
        voiceChecked = (TextView) findViewById(AppResources.IdRes.tv_voice_checked);
        voiceChecked.setVisibility(GONE);

        mailListLayout = (RelativeLayout) findViewById(AppResources.IdRes.rl_mail_list);
        mailListLayout.setTag(9);
        mailListLayout.setOnClickListener(this);
        mailListChecked = (TextView) findViewById(AppResources.IdRes.tv_mail_list_checked);
        mailListChecked.setVisibility(GONE);

        mapLayout = (RelativeLayout) findViewById(AppResources.IdRes.rl_map);
        mapLayout.setTag(10);
        mapLayout.setOnClickListener(this);
        mapChecked = (TextView) findViewById(AppResources.IdRes.tv_map_checked);
        mapChecked.setVisibility(GONE);

        cameraLayout = (RelativeLayout) findViewById(AppResources.IdRes.rl_camrea);
        cameraLayout.setTag(11);
        cameraLayout.setOnClickListener(this);
        cameraChecked = (TextView) findViewById(AppResources.IdRes.tv_camera_checked);
        cameraChecked.setVisibility(GONE);

        addImgLayout = (RelativeLayout) findViewById(AppResources.IdRes.rl_add_img);
        addImgLayout.setTag(12);
        addImgLayout.setOnClickListener(this);
        // The picture view gets no tag or listener here. It only displays the placeholder or the
        // picked bitmap.
        addImgView = (ImageView) findViewById(AppResources.IdRes.iv_add_img);
        addImgChecked = (TextView) findViewById(AppResources.IdRes.tv_add_checked);
        addImgChecked.setVisibility(GONE);

        allViewLayout = (RelativeLayout) findViewById(AppResources.IdRes.all_view_relative);

        // tv_left acts as the close control: tag 13 hides the keyboard and dismisses the dialog.
        leftView = findViewById(AppResources.IdRes.tv_left);
        leftView.setTag(13);
        leftView.setOnClickListener(this);
    }

    /**
     * Clears the selection by hiding all ten markers. Each selecting path hides them first, so at
     * most one marker is visible at a time.
     */
    private void hideAllChecks() {
        originalAppChecked.setVisibility(GONE);
        calcChecked.setVisibility(GONE);
        recorderChecked.setVisibility(GONE);
        mailChecked.setVisibility(GONE);
        calendarChecked.setVisibility(GONE);
        voiceChecked.setVisibility(GONE);
        mailListChecked.setVisibility(GONE);
        mapChecked.setVisibility(GONE);
        cameraChecked.setVisibility(GONE);
        addImgChecked.setVisibility(GONE);
    }

    /**
     * Maps the visible marker to an icon. The original app gives null, and each of the eight
     * built-in choices gives a fixed icon name; markers are checked in declaration order, so the
     * first visible one wins. For the add-image choice it saves and returns the picked bitmap when
     * both it and appInfo are set, returns the path already on appInfo when only appInfo is set,
     * and otherwise returns null.
     */
    private String getCheckItemImgPath() {
        if (originalAppChecked.getVisibility() == VISIBLE) {
            return null;
        }
        if (calcChecked.getVisibility() == VISIBLE) {
            return "shortcut_icon_calc";
        }
        if (recorderChecked.getVisibility() == VISIBLE) {
            return "shortcut_icon_recorder";
        }
        if (mailChecked.getVisibility() == VISIBLE) {
            return "shortcut_icon_mail";
        }
        if (calendarChecked.getVisibility() == VISIBLE) {
            return "shortcut_icon_calendar";
        }
        if (voiceChecked.getVisibility() == VISIBLE) {
            return "shortcut_icon_voice";
        }
        if (mailListChecked.getVisibility() == VISIBLE) {
            return "shortcut_icon_mail_list";
        }
        if (mapChecked.getVisibility() == VISIBLE) {
            return "shortcut_icon_map";
        }
        if (cameraChecked.getVisibility() == VISIBLE) {
            return "shortcut_icon_camera";
        }

        if (addImgChecked.getVisibility() == VISIBLE) {
            Log.d("RelativeLayoutForDialog", "getCheckItemImgPath: mBitmap = " + bitmap + ", " + appInfo);
            // Example: package a.b with uid 7 gives iconName a.b_7, and the returned path is
            // iconPath followed directly by a.b_7, with no separator added here.
            if (bitmap != null && appInfo != null) {
                iconName = appInfo.getAppPackageName() + "_" + appInfo.getUid();
                // Saving is skipped when iconPath is empty, but the path is still recorded and
                // returned below.
                if (!TextUtils.isEmpty(iconPath) && !TextUtils.isEmpty(iconName)) {
                    BitmapUtil.getInstance().saveBitmap(bitmap, 100, 100, iconPath, iconName);
                }

                // appInfo keeps the new path. Clearing appInfo and bitmap makes the save happen
                // once: a second call with the add marker still shown finds appInfo null and
                // returns null.
                appInfo.setIconPath(iconPath + iconName);
                appInfo = null;
                bitmap = null;

                Log.d("RelativeLayoutForDialog", "getCheckItemImgPath: " + iconPath + iconName);
                return iconPath + iconName;
            } else if (appInfo != null) {
                return appInfo.getIconPath();
            }
        }

        return null;
    }

    /**
     * Public entry to the icon lookup. It can write the picked image to storage and use up the
     * pending bitmap, so a repeated call after a pick returns null.
     */
    public String getCheckedImgPath() {
        return getCheckItemImgPath();
    }

    /**
     * Restores a selection from a tag between 3 and 12, matching the tags set in initIds; any
     * other value leaves every marker hidden. Calling initIds first lets this run before the
     * layout has drawn, as long as the children are inflated.
     */
    public void showCheckItem(int checkTag, GaltenorAppInfo appInfo) {
        Log.d("RelativeLayoutForDialog", "showCheckItem: " + checkTag);

        initIds();

        originalAppChecked.setVisibility(GONE);
        calcChecked.setVisibility(GONE);
        recorderChecked.setVisibility(GONE);
        mailChecked.setVisibility(GONE);
        calendarChecked.setVisibility(GONE);
        voiceChecked.setVisibility(GONE);
        mailListChecked.setVisibility(GONE);
        mapChecked.setVisibility(GONE);
        cameraChecked.setVisibility(GONE);
        addImgChecked.setVisibility(GONE);

        TextView checkItem = null;
        switch (checkTag) {
            case 3:
                checkItem = originalAppChecked;
                break;
            case 4:
                checkItem = calcChecked;
                break;
            case 5:
                checkItem = recorderChecked;
                break;
            case 6:
                checkItem = mailChecked;
                break;
            case 7:
                checkItem = calendarChecked;
                break;
            case 8:
                checkItem = voiceChecked;
                break;
            case 9:
                checkItem = mailListChecked;
                break;
            case 10:
                checkItem = mapChecked;
                break;
            case 11:
                checkItem = cameraChecked;
                break;
            case 12:
                checkItem = addImgChecked;
                break;
        }
        if (checkItem != null) {
            checkItem.setVisibility(VISIBLE);
        }

    }

    /**
     * Clears the selection and puts the placeholder add icon back in the image slot. The pending
     * bitmap and the path fields are left unchanged.
     */
    public void resetAddImg() {
        hideAllChecks();

        if (addImgView != null) {
            addImgView.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableRes2.shortcut_icon_add));
        }
    }

    /**
     * Only a dialog that is showing gets dismissed and forgotten; one that is not showing stays
     * referenced.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Binds the children on the first draw when showCheckItem has not already done so.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        initIds();
    }

    /**
     * Returns the label for the selected choice, checked in the same order as getCheckItemImgPath.
     * The original app gets the app name looked up from appInfo's package, so appInfo must be set
     * when that marker shows. Each built-in choice gets a fixed label, and the add-image choice or
     * no selection gets null.
     */
    public String getCheckItemImgName() {
        if (originalAppChecked.getVisibility() == VISIBLE) {
            return AppHelper.getAppName(context, appInfo.getAppPackageName());
        }
        if (calcChecked.getVisibility() == VISIBLE) {
            return "计算器";
        }
        if (recorderChecked.getVisibility() == VISIBLE) {
            return "录音机";
        }
        if (mailChecked.getVisibility() == VISIBLE) {
            return "邮件";
        }
        if (calendarChecked.getVisibility() == VISIBLE) {
            return "日历";
        }
        if (voiceChecked.getVisibility() == VISIBLE) {
            return "语音";
        }
        if (mailListChecked.getVisibility() == VISIBLE) {
            return "通讯录";
        }
        if (mapChecked.getVisibility() == VISIBLE) {
            return "地图";
        }
        if (cameraChecked.getVisibility() == VISIBLE) {
            return "相机";
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Every registered view carries an Integer tag set in initIds, so converting the tag to a
        // string and parsing it gives back the same number.
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            // Clears the typed name; the empty-field check below then puts the selected choice's
            // label back as the hint.
            case 2:
                if (nameEdit != null) {
                    nameEdit.setText("");
                }
                break;
            // Tags 3 to 11 each select one fixed choice by hiding every marker and showing their
            // own.
            case 3:
                hideAllChecks();
                originalAppChecked.setVisibility(VISIBLE);
                break;
            case 4:
                hideAllChecks();
                calcChecked.setVisibility(VISIBLE);
                break;
            case 5:
                hideAllChecks();
                recorderChecked.setVisibility(VISIBLE);
                break;
            case 6:
                hideAllChecks();
                mailChecked.setVisibility(VISIBLE);
                break;
            case 7:
                hideAllChecks();
                calendarChecked.setVisibility(VISIBLE);
                break;
            case 8:
                hideAllChecks();
                voiceChecked.setVisibility(VISIBLE);
                break;
            case 9:
                hideAllChecks();
                mailListChecked.setVisibility(VISIBLE);
                break;
            case 10:
                hideAllChecks();
                mapChecked.setVisibility(VISIBLE);
                break;
            case 11:
                hideAllChecks();
                cameraChecked.setVisibility(VISIBLE);
                break;
            case 12:
                // The picker needs an Activity, so context must be one. The result arrives only
                // through the callback, so this case does not change the selection itself.
                hideKeyboard(v);
                BitmapUtil.getInstance().selectImage((Activity) context, new BitmapUtil.ImageLoadCallback() {
                    @Override
                    public void imageLoadComplete(Bitmap bitmap) {
                        Log.d("RelativeLayoutForDialog", "imageLoadComplete: " + bitmap);
                        if (addImgView != null) {
                            // Hides all markers and restores the placeholder before the new image
                            // becomes the pending selection.
                            resetAddImg();

                            RelativeLayoutForDialog.this.bitmap = bitmap;
                            // This branch runs only when addImgView is non-null, so the directory
                            // passed is the .icon_temp one.
                            iconPath = BitmapUtil.getIconDir(context, addImgView != null ? ".icon_temp" : ".icon"); // 标记使用的临时图片显示地址
                            addImgView.setImageDrawable(new BitmapDrawable(bitmap));
                            // iconName is cleared so that the next save rebuilds it from appInfo,
                            // and the name field is emptied for the new choice.
                            iconName = null;
                            nameEdit.setText("");
                            addImgChecked.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void imageLoadFailed(String errorMessage) {
                        // On failure the selection stays as it was, and a message looked up by
                        // resource name is shown as a toast.
                        String errorHint = NotchHelper.getStringByName(context, "custom_more_error");
                        ToastUtil.showToast(context, errorHint);
                    }
                });
                break;
            case 13:
                hideKeyboard(v);
                // Hiding the keyboard uses the tapped view's window token, so it runs before the
                // dialog and its window are dismissed.
                dismissDialog();
                break;
        }

        // After any click, an empty name field gets the selected choice's label as its hint, with
        // the cursor at position 0; typed text is never overwritten. For the add-image choice the
        // label is null, so the previous hint stays.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            nameEdit.setText("");
            String itemName = getCheckItemImgName();
            if (!TextUtils.isEmpty(itemName)) {
                nameEdit.setHint(itemName);
            }
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    /**
     * The close view and dismissDialog have an effect only after this has been given the hosting
     * dialog.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Supplies the app whose name labels the original-app choice and whose package and uid name a
     * saved custom icon. It is cleared after a custom icon is saved.
     */
    public void setGaltenorInfo(GaltenorAppInfo appInfo) {
        this.appInfo = appInfo;
    }

}
