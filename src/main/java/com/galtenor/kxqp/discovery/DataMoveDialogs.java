/*
 * Builds a confirmation Dialog for one of three data-move prompts. It looks up the title and
 * button texts by resource name and passes them to DialogUtil.createDialog.
 */
package com.galtenor.kxqp.discovery;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.ResourceUtil;

public class DataMoveDialogs {

    /**
     * Any type other than 1, 2 or 3 leaves every text null.
     */
    public static Dialog createDialog(Context context, int type, DialogUtil.DialogClickListener listener) {
        String title = null;
        String leftButton = null;
        String rightButton = null;
        switch (type) {
            case 1:
                title = ResourceUtil.getString(context, "data_move_dialog_01");
                leftButton = ResourceUtil.getString(context, "data_move_ignore");
                rightButton = ResourceUtil.getString(context, "data_move_install");
                break;
            case 2:
                title = ResourceUtil.getString(context, "data_move_dialog_02");
                leftButton = ResourceUtil.getString(context, "data_move_ignore");
                rightButton = ResourceUtil.getString(context, "data_move_think_about");
                break;
            case 3:
                title = ResourceUtil.getString(context, "data_move_for_multi_wechat");
                rightButton = ResourceUtil.getString(context, "data_move_for_multi_wechat_button_ok");
                break;
        }

        // Type 3 sets no left button, so TextUtils.isEmpty(leftButton) passes true; types 1 and 2
        // pass false.
        Dialog dialog = DialogUtil.createDialog(context, title, TextUtils.isEmpty(leftButton),
                leftButton, rightButton, listener);

        return dialog;
    }
}
