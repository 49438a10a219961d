package com.galtenor.appmanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's two-button dialogs (also what the code called CustomDialog), built in code: an optional
 * title, a message or a caller's view, an optional "don't remind me" check box, and a left and a
 * right button. A single-button dialog shows only the right button. The buttons do not close the
 * dialog themselves: the DialogClickListener gets the dialog and decides.
 * The create / show methods return the dialog already showing (when the context is not a finishing
 * activity); {@link DialogBuilder#build(Context)} and {@link DialogBuilder#create(Context)} return it
 * unshown.
 */
public class DialogUtil {

    public interface DialogClickListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

    public interface DialogCheckListener {
        void onCheckChanged(boolean checked);
    }

    public interface SimpleCallback {
        void onCallback();
    }

    // ---- message dialogs: (context, message, singleButton, left, right, listener) ----

    public static Dialog createDialog(Context context, String message, boolean singleButton,
                                      String left, String right, DialogClickListener listener) {
        return showNew(context, new DialogBuilder().setContent(message).setSingleButton(singleButton)
                .setLeftText(left).setRightText(right).setClickListener(listener));
    }

    // ---- dialogs around a caller's view: (context, view, singleButton, left, right, listener) ----

    public static Dialog createDialog(Context context, ViewGroup view, boolean singleButton,
                                      String left, String right, DialogClickListener listener) {
        return showNew(context, new DialogBuilder().setContentView(view).setSingleButton(singleButton)
                .setLeftText(left).setRightText(right).setClickListener(listener));
    }

    // ---- (context, cancelable, message, singleButton, left, right, listener, showCheckBox, checkListener) ----

    public static Dialog createDialog(Context context, boolean cancelable, String message, boolean singleButton,
                                      String left, String right, DialogClickListener listener,
                                      boolean showCheckBox, DialogCheckListener checkListener) {
        return showNew(context, new DialogBuilder().setCancelable(cancelable).setContent(message)
                .setSingleButton(singleButton).setLeftText(left).setRightText(right)
                .setClickListener(listener).setShowCheckBox(showCheckBox).setCheckListener(checkListener));
    }

    // ---- fixed dialogs ----

    /** A one-button notice with the message; the button closes it. */
    public static void showMessage(Activity activity, String message) {
        createDialog(activity, message, true, null, getStringByName(activity, "ok"), new DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onClickRight(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Tells that no more copies of pkg can be added (the multi-app limit is reached); the check box
     * ("don't remind me") is shown when showCheckBox is set.
     */
    public static Dialog showMultiLimitDialog(Context context, String pkg, boolean showCheckBox,
                                              DialogClickListener listener) {
        return createDialog(context, true, getStringByName(context, "multi_limit_dialog_content"), false,
                getStringByName(context, "chose_cancel"), getStringByName(context, "go_on"), listener,
                showCheckBox, null);
    }

    /** Tells that the multi-app service for pkg (added through multiPkg) has run out. */
    public static Dialog showMultiOverdueDialog(Context context, String pkg, String multiPkg,
                                                DialogClickListener listener) {
        return createDialog(context, true, getStringByName(context, "multi_overdue_dialog_content"), false,
                getStringByName(context, "chose_cancel"), getStringByName(context, "go_on"), listener,
                false, null);
    }

    /** Dialog windows take 85% of the screen width. */
    /**
     * Fills an inflated dialog_multi layout for the multi-engine update: the title, the update
     * message, and for type 1 with a positive size (bytes, shown in MB) the download size.
     */
    public static void initMultiDialogView(Context context, float size, ViewGroup layout, int type,
                                           boolean isIdentifyPkg, com.galtenor.kxqp.platforms.GaltenorAppInfo info) {
        String pkg = context.getPackageName();
        int titleId = context.getResources().getIdentifier("tv_updateTitle", "id", pkg);
        int titleText = context.getResources().getIdentifier("version_update_title_multi", "string", pkg);
        if (titleId != 0 && titleText != 0 && layout.findViewById(titleId) instanceof TextView) {
            ((TextView) layout.findViewById(titleId)).setText(titleText);
        }
        int contentId = context.getResources().getIdentifier("tv_updateContent", "id", pkg);
        int contentText = context.getResources().getIdentifier("multi_new_version", "string", pkg);
        if (contentId != 0 && contentText != 0 && layout.findViewById(contentId) instanceof TextView) {
            String message = context.getString(contentText);
            if (type == 1 && size > 0) {
                // Under 0.1 MB (104857.6 bytes) shows as 0.1 MB.
                float mb = size < 104857.6F ? 0.1F : size / 1048576F;
                message = message + String.format(java.util.Locale.getDefault(), " (%.1fMB)", mb);
            }
            ((TextView) layout.findViewById(contentId)).setText(message);
        }
    }

    /**
     * Fills an inflated dialog_must_update_ly layout with the app it is about: its name
     * (tv_app_name) and, when loaded, its icon (iv_app_icon).
     */
    public static void bindMustUpdateView(Context context, ViewGroup layout,
                                          com.galtenor.kxqp.platforms.GaltenorAppInfo info) {
        String pkg = context.getPackageName();
        int nameId = context.getResources().getIdentifier("tv_app_name", "id", pkg);
        if (nameId != 0 && layout.findViewById(nameId) instanceof TextView) {
            ((TextView) layout.findViewById(nameId)).setText(info.getAppName());
        }
        int iconId = context.getResources().getIdentifier("iv_app_icon", "id", pkg);
        if (iconId != 0 && info.getAppIcon() != null
                && layout.findViewById(iconId) instanceof android.widget.ImageView) {
            ((android.widget.ImageView) layout.findViewById(iconId)).setImageBitmap(info.getAppIcon());
        }
    }

    /**
     * Fills an inflated dialog_must_update_ly layout for the app: its name in the title and the
     * must-update message.
     */
    public static void bindAppInfo(Context context, ViewGroup layout,
                                   com.galtenor.kxqp.platforms.GaltenorAppInfo info) {
        String pkg = context.getPackageName();
        int titleId = context.getResources().getIdentifier("tv_title", "id", pkg);
        if (titleId != 0 && layout.findViewById(titleId) instanceof TextView && info != null) {
            ((TextView) layout.findViewById(titleId)).setText(info.getAppName());
        }
        int contentId = context.getResources().getIdentifier("tv_content", "id", pkg);
        int contentText = context.getResources().getIdentifier("must_update_message", "string", pkg);
        if (contentId != 0 && contentText != 0 && layout.findViewById(contentId) instanceof TextView) {
            ((TextView) layout.findViewById(contentId)).setText(contentText);
        }
    }

    public static void adjustDialogWidth(Context context, WindowManager.LayoutParams params) {
        params.width = (int) (DensityUtil.getScreenWidth(context) * 0.85f);
    }

    /** Builds the dialog in code; setters return the builder. */
    public static class DialogBuilder {
        private CharSequence title;
        private boolean titleVisible = true;
        private CharSequence content;
        private View contentView;
        private int contentTextColor = Color.DKGRAY;
        private boolean singleButton;
        private String leftText;
        private String rightText;
        private int rightButtonBackground;
        private int rightTextColor = Color.WHITE;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private boolean showContent = true;
        private boolean showCheckBox;
        private boolean checkBoxChecked;
        private String checkText;
        private DialogClickListener clickListener;
        private DialogCheckListener checkListener;
        private SimpleCallback callback;

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setTitleVisible(boolean visible) {
            this.titleVisible = visible;
            return this;
        }

        public DialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public DialogBuilder setMessage(CharSequence message) {
            return setContent(message);
        }

        public DialogBuilder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public DialogBuilder setContentTextColor(int color) {
            this.contentTextColor = color;
            return this;
        }

        public DialogBuilder setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
            return this;
        }

        public DialogBuilder setLeftText(String text) {
            this.leftText = text;
            return this;
        }

        public DialogBuilder setRightText(String text) {
            this.rightText = text;
            return this;
        }

        public DialogBuilder setRightButtonBackground(int drawableRes) {
            this.rightButtonBackground = drawableRes;
            return this;
        }

        public DialogBuilder setRightTextColor(int color) {
            this.rightTextColor = color;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /** A forced update can be neither cancelled nor declined: no left button, no cancel. */
        public DialogBuilder setForceUpdate(boolean forceUpdate) {
            if (forceUpdate) {
                this.singleButton = true;
                this.cancelable = false;
            }
            return this;
        }

        public DialogBuilder setShowContent(boolean showContent) {
            this.showContent = showContent;
            return this;
        }

        public DialogBuilder setShowCheckBox(boolean show) {
            this.showCheckBox = show;
            return this;
        }

        public DialogBuilder setCheckBoxChecked(boolean checked) {
            this.checkBoxChecked = checked;
            return this;
        }

        public DialogBuilder setCheckText(String text) {
            this.checkText = text;
            return this;
        }

        public DialogBuilder setClickListener(DialogClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public DialogBuilder setListener(DialogClickListener listener) {
            return setClickListener(listener);
        }

        public DialogBuilder setCheckListener(DialogCheckListener listener) {
            this.checkListener = listener;
            return this;
        }

        /** Called once the dialog has been dismissed, whichever way. */
        public DialogBuilder setCallback(SimpleCallback callback) {
            this.callback = callback;
            return this;
        }

        public Dialog build(Context context) {
            return buildDialog(context, this);
        }

        public Dialog create(Context context) {
            return buildDialog(context, this);
        }
    }

    private static Dialog showNew(Context context, DialogBuilder builder) {
        Dialog dialog = buildDialog(context, builder);
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    private static Dialog buildDialog(Context context, final DialogBuilder b) {
        final Dialog dialog = new Dialog(context);
        int pad = DensityUtil.dip2px(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, DensityUtil.dip2px(context, 12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DensityUtil.dip2px(context, 10));
        root.setBackground(background);

        if (b.titleVisible && !TextUtils.isEmpty(b.title)) {
            TextView titleView = new TextView(context);
            titleView.setText(b.title);
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 0, 0, DensityUtil.dip2px(context, 12));
            root.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (b.contentView != null) {
            if (b.contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) b.contentView.getParent()).removeView(b.contentView);
            }
            root.addView(b.contentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (b.showContent) {
            TextView contentView = new TextView(context);
            contentView.setText(b.content);
            contentView.setTextSize(15);
            contentView.setTextColor(b.contentTextColor);
            root.addView(contentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (b.showCheckBox) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(b.checkText != null ? b.checkText : getStringByName(context, "not_remind"));
            checkBox.setChecked(b.checkBoxChecked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (b.checkListener != null) {
                        b.checkListener.onCheckChanged(isChecked);
                    }
                }
            });
            root.addView(checkBox);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, DensityUtil.dip2px(context, 16), 0, 0);
        if (!b.singleButton) {
            Button left = new Button(context);
            left.setText(b.leftText);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (b.clickListener != null) {
                        b.clickListener.onClickLeft(dialog);
                    }
                }
            });
            buttons.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        Button right = new Button(context);
        right.setText(b.rightText);
        if (b.rightButtonBackground != 0) {
            right.setBackgroundResource(b.rightButtonBackground);
            right.setTextColor(b.rightTextColor);
        }
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b.clickListener != null) {
                    b.clickListener.onClickRight(dialog);
                }
            }
        });
        buttons.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(b.cancelable);
        dialog.setCanceledOnTouchOutside(b.cancelable && b.canceledOnTouchOutside);
        if (b.callback != null) {
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface d) {
                    b.callback.onCallback();
                }
            });
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            adjustDialogWidth(context, params);
            window.setAttributes(params);
        }
        return dialog;
    }

    private static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : "";
    }
}
