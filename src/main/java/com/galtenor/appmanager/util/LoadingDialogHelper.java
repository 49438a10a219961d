package com.galtenor.appmanager.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's one "please wait" dialog: a spinner with a line of text, not cancelable by the user.
 * A screen attaches its context (attach / attachContext / init), shows the dialog with the name of
 * a string resource, dismisses it when the work ends, and detaches with attach(null), which also
 * closes a dialog still showing.
 */
public class LoadingDialogHelper {

    private static LoadingDialogHelper instance;

    private Context context;
    private Dialog dialog;
    private TextView messageView;

    public static synchronized LoadingDialogHelper getInstance() {
        if (instance == null) {
            instance = new LoadingDialogHelper();
        }
        return instance;
    }

    public void attach(Context context) {
        if (this.context != context) {
            dismiss();
            dialog = null;
            messageView = null;
        }
        this.context = context;
    }

    public void attachContext(Context context) {
        attach(context);
    }

    public void init(Context context) {
        attach(context);
    }

    /** Shows the dialog with the text of the string resource called stringName. */
    public void show(String stringName) {
        if (context == null) {
            return;
        }
        if (dialog == null) {
            dialog = createDialog(context);
        }
        messageView.setText(getStringByName(context, stringName));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private Dialog createDialog(Context context) {
        int padding = DensityUtil.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DensityUtil.dip2px(context, 8));
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        int size = DensityUtil.dip2px(context, 32);
        layout.addView(progressBar, new LinearLayout.LayoutParams(size, size));

        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(15);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = DensityUtil.dip2px(context, 12);
        layout.addView(messageView, textParams);

        Dialog loading = new Dialog(context);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading.setContentView(layout);
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
        Window window = loading.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return loading;
    }

    private static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : "";
    }
}
