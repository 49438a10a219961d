package com.galtenor.appmanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.AliWebViewActivity;

/**
 * The first-run dialog asking the user to accept the user agreement and the privacy policy, and the
 * second "are you sure" dialog shown to existing users who refuse. Both links open the documents in
 * AliWebViewActivity. Neither dialog can be cancelled: the user has to pick a button.
 */
public class PrivacyDialogHelper {

    public interface Callback {
        void onDisagree();

        void onAgree();
    }

    private Dialog dialog;
    private Dialog confirmDialog;

    /**
     * The agreement dialog: "同意并继续" calls onAgree, "不同意" calls onDisagree; the dialog is closed
     * first either way.
     */
    public void show(Context context, final Callback callback, DialogInterface.OnKeyListener keyListener) {
        dismiss(dialog);
        String appName = context.getString(R.string.app_name);
        dialog = build(context, context.getString(R.string.privacy_title),
                context.getString(R.string.privacy_content, appName),
                context.getString(R.string.privacy_disagree),
                context.getString(R.string.privacy_agree), callback);
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        showIfAlive(context, dialog);
    }

    /**
     * The second dialog after a refusal: "退出应用" calls onDisagree, "同意并继续" calls onAgree.
     */
    public void showConfirm(Context context, final Callback callback) {
        dismiss(confirmDialog);
        String appName = context.getString(R.string.app_name);
        confirmDialog = build(context, context.getString(R.string.privacy_confirm_title),
                context.getString(R.string.privacy_confirm_content, appName),
                context.getString(R.string.privacy_confirm_exit),
                context.getString(R.string.privacy_agree), callback);
        showIfAlive(context, confirmDialog);
    }

    /**
     * The dialog on screen now (the confirm dialog once it was opened), or null.
     */
    public Dialog getDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return confirmDialog;
        }
        return dialog;
    }

    public void release() {
        dismiss(dialog);
        dismiss(confirmDialog);
        dialog = null;
        confirmDialog = null;
    }

    /**
     * Counts one privacy-dialog event (shown, agreed, left with Home...).
     */
    public static void reportEvent(Context context, String title, int eventId, int index) {
        try {
            EventTracker.getInstance().newEvent().setTitle(title).setEventId(eventId).setIndex(index)
                    .build().report(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dialog build(final Context context, String title, String content, String leftText,
                         String rightText, final Callback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null);
        final Dialog result = new Dialog(context, R.style.custom_dialog_theme);
        ((TextView) view.findViewById(R.id.tv_privacy_title)).setText(title);
        TextView contentView = (TextView) view.findViewById(R.id.tv_privacy_content);
        contentView.setText(linkDocuments(context, content));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView left = (TextView) view.findViewById(R.id.bt_privacy_disagree);
        left.setText(leftText);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.dismiss();
                if (callback != null) {
                    callback.onDisagree();
                }
            }
        });
        TextView right = (TextView) view.findViewById(R.id.bt_privacy_agree);
        right.setText(rightText);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.dismiss();
                if (callback != null) {
                    callback.onAgree();
                }
            }
        });
        result.setContentView(view);
        result.setCancelable(false);
        result.setCanceledOnTouchOutside(false);
        return result;
    }

    private CharSequence linkDocuments(Context context, String content) {
        SpannableString text = new SpannableString(content);
        link(context, text, context.getString(R.string.privacy_user_agreement),
                CommonData.APP_SERVICE_PROTOCOL_URL, "protocol");
        link(context, text, context.getString(R.string.privacy_policy),
                CommonData.PRIVACY_URL, "privacy");
        return text;
    }

    private void link(final Context context, SpannableString text, String word, final String url,
                      final String from) {
        int start = text.toString().indexOf(word);
        while (start >= 0) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, AliWebViewActivity.class);
                    intent.putExtra("click_url", url);
                    intent.putExtra("from", from);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.toString().indexOf(word, start + word.length());
        }
    }

    private static void showIfAlive(Context context, Dialog d) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        d.show();
    }

    private static void dismiss(Dialog d) {
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
    }
}
