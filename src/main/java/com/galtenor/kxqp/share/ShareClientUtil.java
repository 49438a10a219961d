package com.galtenor.kxqp.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.share.ShareForPay;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.appmanager.util.DialogUtil;

/**
 * 邀请好友分享本应用的提示：支付成功后（已登录）或首次按返回退出主界面时弹出一次，
 * 选“去分享”打开邀请好友界面 {@link ShareForPay}。
 */
public class ShareClientUtil {
    private static final String FILE = "share_client";
    private static final String KEY_SHOWN = "dialog_shown";

    /**
     * @return 分享提示还没有弹出过
     */
    public static boolean checkNeedShowDialogForShareClient(Context context) {
        return !PrefsHelper.getBoolean(context, FILE, KEY_SHOWN, false);
    }

    /**
     * @param afterPay true 表示支付成功后弹出，文案为支付成功后的邀请
     */
    public static void showDialogForShareClient(final Context context, boolean afterPay) {
        PrefsHelper.putBoolean(context, FILE, KEY_SHOWN, true);
        String content = context.getString(afterPay ? AppResources.StringRes.share_client_after_pay
                : AppResources.StringRes.share_client_content);
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setContent((CharSequence) content)
                .setLeftText(context.getString(AppResources.StringRes.share_client_later))
                .setRightText(context.getString(AppResources.StringRes.share_for_pay_btn))
                .setListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(context, ShareForPay.class);
                        if (!(context instanceof android.app.Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }).build(context);
        dialog.show();
    }
}
