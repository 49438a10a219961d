/*
 * Handles the speed mode prompt and its result. showEnableDialog shows a non-cancelable dialog.
 * Its left button reports mode 1 straight to the caller's callback; its right button stores that
 * callback and opens SpeedModeActivity. A later handler message with what 1 then saves
 * speed_mode_on and reports the result through the stored callback. setContext must be called
 * before showEnableDialog runs or any message arrives, since both use the context field;
 * checkInitSpeedMode separately applies speed mode once, guarded by the speed_mode_auto_set flag.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.kxqp.vm.AppInfoCache;
import com.galtenor.kxqp.res.AppResources.StringRes;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.appmanager.util.AddPathRecordUtil;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.LoadingDialogHelper;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.appmanager.util.ThreadUtil;

public class SpeedModeUtil {
    /**
     * Set only by the right dialog button; until then, handler messages just dismiss the loading
     * dialog and may show a toast, without saving or reporting anything.
     */
    private SpeedModeCallback callback;
    private static final String[] storePackages = new String[]{"com.google.android.play.games", "com.android.vending"};

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this object. A message with what 1 carries a category in arg1 and a value in arg2. Category
     * 1 adds a toast. Value 1 saves speed_mode_on as true and reports mode 1; any other value
     * saves false and reports 0.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                LoadingDialogHelper.getInstance().dismiss();
                int category = msg.arg1;
                int value = msg.arg2;
                if (category == 1) {
                    Toast.makeText(context, value == 1 ? StringRes.speed_mode_on : StringRes.speed_mode_off, Toast.LENGTH_SHORT).show();
                }
                if (callback != null) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("settings",Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS );
                    sharedPreferences.edit().putBoolean("speed_mode_on", value == 1).commit();
                    callback.onSpeedModeChanged(value == 1 ? 1 : 0);
                }
            }
        }
    };

    /**
     * When speed_mode_auto_set is false, calls applySpeedMode(0) on a background thread and then
     * marks speed mode on and the auto flag set. The flags are written whatever applySpeedMode
     * returns; only an exception leaves them unset, so the attempt repeats on the next call.
     */
    public static void checkInitSpeedMode(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharePreferences = context.getSharedPreferences("settings",Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS );
        boolean speedAuto = sharePreferences.getBoolean("speed_mode_auto_set", false);
        Log.d("SpeedModeUtil", "checkInitSeepModeStatus: speed_mode_auto = " + speedAuto);
        if (!speedAuto) {
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("SpeedModeUtil", "checkInitSeepModeStatus: speed_mode_auto success = " + AppInfoCache.getInstance().applySpeedMode(0));
                        sharePreferences.edit().putBoolean("speed_mode_on", true).putBoolean("speed_mode_auto_set", true).apply();
                    } catch (Exception e) {
                        Log.e("SpeedModeUtil", "has exception = " + e.getMessage());
                    }
                }
            });
        }
    }

    private Context context;

    public void setContext(Context c) {
        context = c;
    }

    private Dialog enableDialog;

    /**
     * Shows the speed mode prompt for pkg, first dismissing any dialog still showing, and records
     * path for pkg before building the dialog. The three tracking events share id 104000 and
     * differ by type: 1 when the dialog is shown, 2 for the left button and 3 for the right.
     */
    public void showEnableDialog(final String pkg, final int path, final SpeedModeCallback callback) {
        Log.d("SpeedModeUtil", "showEnableDialog " + pkg + ", " + path + ", mEnableDialog = " + enableDialog);
        if (enableDialog != null && enableDialog.isShowing()) {
            enableDialog.dismiss();
            enableDialog = null;
        }
        String message = context.getResources().getString(StringRes.app_need_speed_mode);
        String noCheckText = context.getResources().getString(StringRes.no_check);
        String goText = context.getResources().getString(StringRes.go_to_close);

        AddPathRecordUtil.getInstance(context).getPath(path, pkg);
        enableDialog = DialogUtil.createDialog(context, true,
                message, false,
                noCheckText, goText,
                new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (callback != null) {
                            // The left button reports mode 1 without opening settings or saving
                            // speed_mode_on.
                            callback.onSpeedModeChanged(1);
                        }

                        EventTracker.getInstance().newEvent()
                                .setName("激活路径统计-极速模式-忽略")
                                .setEventId(104000)
                                .setType(2)
                                .setPath(AddPathRecordUtil.buildPathKey(context, pkg, path))
                                .setParams(ParamsBuilder.getInstance().create().put("pkg", pkg).build())
                                .send(context);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Stored so the handler can report the result later; a later
                        // showEnableDialog does not replace it until that dialog's own right
                        // button is pressed.
                        SpeedModeUtil.this.callback = callback;
                        Intent intent = new Intent(context, SpeedModeActivity.class);
                        context.startActivity(intent);
                        if (callback != null) {
                            callback.onSettingsOpened();
                        }

                        EventTracker.getInstance().newEvent()
                                .setName("激活路径统计-极速模式-去关闭")
                                .setEventId(104000)
                                .setType(3)
                                .setPath(AddPathRecordUtil.buildPathKey(context, pkg, path))
                                .setParams(ParamsBuilder.getInstance().create().put("pkg", pkg).build())
                                .send(context);
                    }
                },
                true, new DialogUtil.DialogCheckListener() {
                    @Override
                    public void onCheckChanged(boolean check) {
                        // The check box sets a per-package key made of pkg followed by
                        // _never_remind; unchecking removes the key rather than writing false.
                        SharedPreferences sharedPre = context.getSharedPreferences("settings",Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS );
                        if (check) {
                            sharedPre.edit().putBoolean(pkg + "_never_remind", true).commit();
                        } else {
                            sharedPre.edit().remove(pkg + "_never_remind").commit();
                        }
                    }
                }
        );

        if (enableDialog != null) {
            enableDialog.setCancelable(false);
        }

        // The shown event is sent only when the dialog was created and was not already showing.
        if (enableDialog != null && !enableDialog.isShowing()) {
            enableDialog.show();
            EventTracker.getInstance().newEvent()
                    .setName("激活路径统计-极速模式-弹窗展示")
                    .setEventId(104000)
                    .setType(1)
                    .setPath(AddPathRecordUtil.buildPathKey(context, pkg, path))
                    .setParams(ParamsBuilder.getInstance().create().put("pkg", pkg).build())
                    .send(context);
        }
    }

    /**
     * onSpeedModeChanged receives 1 or 0; onSettingsOpened is optional and does nothing unless
     * overridden.
     */
    public static abstract class SpeedModeCallback {
        public abstract void onSpeedModeChanged(int mode);

        public void onSettingsOpened() {
        }
    }
}
