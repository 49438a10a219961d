/*
 * Shows the shortcut and permission notice dialog and opens a settings screen where permissions
 * can be granted. showPermissionDialog picks its texts from the request type, the dialog style and
 * the cached VIP state, keeps the current dialog in a static field, and its buttons store the "not
 * remind" choice in the "permissionSp" preferences, send tracking events and may call
 * openPermissionSettings. openPermissionSettings builds a brand_model key and launches a
 * device-specific component from LaunchRules when one exists, otherwise the app details settings
 * page. A shared home key receiver is registered and unregistered as a pair.
 */
package com.galtenor.appmanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.bean.LaunchTarget;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.receiver.HomeKeyEventReceiver;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;

/**
 * 弹窗
 * 这里添加一些弹窗逻辑
 */
public class NoticeUtil {
    /**
     * Created once by registerHomeKeyReceiver and cleared by unregisterHomeKeyReceiver, so the
     * next registration after an unregister uses a new receiver.
     */
    private static BroadcastReceiver homeKeyReceiver;
    //不在提醒
    private static Boolean notRemind;
    /**
     * Holds the last dialog built so that a new call can dismiss one that is still showing instead
     * of stacking a second dialog.
     */
    private static Dialog permissionDialog;


    /**
     * 打开权限设置页面
     *
     * @param context
     */
    public static void openPermissionSettings(final Context context) {
        AppHelper.init();
        // Key example: brand "vivo" and model "vivo X9s" give "vivo_vivo X9s", which lowercases to
        // "vivo_vivo x9s" and, once spaces are removed, becomes "vivo_vivox9s", the exact literal
        // tested below.
        final String infoput = PhoneInfoUser.getBrand() + "_" + PhoneInfoUser.getModel();
        String deviceInfo = infoput.toString().trim().toLowerCase();
        deviceInfo = deviceInfo.replace(" ", "");
        Log.d("NoticeUtil", "deviceInfo = " + deviceInfo);

        // Null when LaunchRules has no entry for this device key, which sends control to the
        // general settings page.
        LaunchTarget launchTarget = LaunchRules.getTarget(deviceInfo);
        boolean useGeneralMethod = false;

        // Checked before the rule lookup so that this device on API 26 or higher always takes the
        // general page, even when a rule for it exists.
        if (TextUtils.equals("vivo_vivox9s", deviceInfo) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //vivo x9s 无法通过添加包名的方式直接跳转
            useGeneralMethod = true;
        } else if (launchTarget != null
                && LaunchRules.isComponentAvailable(context, launchTarget.getPackageName(), launchTarget.getClassName())) {
            // Launches the rule's component directly; unlike the general path, no
            // FLAG_ACTIVITY_NEW_TASK is added and no exception is caught around this start.
            Intent tagLocIntent = new Intent();
            tagLocIntent.setComponent(new ComponentName(launchTarget.getPackageName(), launchTarget.getClassName()));
            context.startActivity(tagLocIntent);
        } else {
            useGeneralMethod = true;
        }
        if (useGeneralMethod) {
            Intent intent = new Intent();
            // NEW_TASK lets the settings screen be started from a non-Activity context such as a
            // service or the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // API 9 and up opens the app details page through a "package:" URI; the branch below
            // covers API 8 and lower, so every version gets an intent.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            // A failed launch is only logged; there is no further fallback screen.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("NoticeUtil", "exception = " + e.getMessage());
            }
        }
    }

    /**
     * Type 1 shows the shortcut notice; any other type shows the permission-result notice. pkg is
     * only used as the package name in tracking events.
     */
    public static void showPermissionDialog(final Context context, int type, final String pkg) {
        //权限弹窗
        String toastText;
        String mainTitle;
        String secondTitle;
        String okButton;
        String checkText;
        String replacedText;
        Log.d("NoticeUtil", "showPermissionDialog: type:" + type + " pkg:" + pkg);
        // Skips an Activity that is finishing, since a dialog attached to a closing window cannot
        // be shown.
        if(context instanceof Activity && ((Activity)context).isFinishing()){
            return;
        }

        // MODE_MULTI_PROCESS makes the not_remind flag re-read from the shared file, so a choice
        // saved in one process is seen by another.
        final SharedPreferences cloudSp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        // Once not_remind is stored as true, every later call returns here for both types, before
        // any text or dialog is built.
        boolean checked = cloudSp.getBoolean("not_remind", false);
        if (checked) {
            return;
        } else {
            notRemind = false;
        }

        // Same brand_model key as in openPermissionSettings.
        String deviceInfo = PhoneInfoUser.getBrand() + "_" + PhoneInfoUser.getModel();
        deviceInfo = deviceInfo.toString().trim().toLowerCase();
        deviceInfo = deviceInfo.replace(" ", "");

        //在showPermissionDialog里边做一次判断
        boolean vivoX9S = TextUtils.equals("vivo_vivox9s", deviceInfo)
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);

        // The shortcut notice uses the app name in its text, has no left button text, and its
        // button closes the calling Activity.
        final boolean shortcut = type == 1;
        if (shortcut) {
            replacedText = context.getResources().getString(AppResources.StringRes.app_name);
            toastText = String.format(
                    context.getResources().getString(GlobalConfigStore.isNewDialogStyle(context)
                            ? AppResources.StringRes.shortcut_first_notice2
                            : AppResources.StringRes.shortcut_first_notice), replacedText);

            secondTitle = "";

            okButton = context.getResources().getString(GlobalConfigStore.isNewDialogStyle(context)
                    ? AppResources.StringRes.goto_desktop2
                    : AppResources.StringRes.goto_desktop);
        } else {
            // Only the brand is matched here; vivo gets its own permission text, while oppo and
            // every other brand use the same shared string.
            String backupStr = PhoneInfoUser.getBrand().toLowerCase();
            String permissionText;
            if (backupStr.contains("vivo")) {
                permissionText = context.getResources().getString(AppResources.StringRes.shortcut_permission_vivo);
            } else if (backupStr.contains("oppo")) {
                permissionText = context.getResources().getString(AppResources.StringRes.shortcut_permission);
            } else {
                permissionText = context.getResources().getString(AppResources.StringRes.shortcut_permission);
            }
            replacedText = context.getResources().getString(AppResources.StringRes.app_name);
            toastText = String.format(permissionText, replacedText);

            secondTitle = context.getResources().getString(
                    GlobalConfigStore.isNewDialogStyle(context) ? AppResources.StringRes.shortcut_has_added
                            : AppResources.StringRes.has_started);

            // New style: VIP users get a "go to settings" button and others a plain
            // acknowledgement; old style always uses the start text.
            if (GlobalConfigStore.isNewDialogStyle(context)) {
                okButton = context.getResources().getString(VipManager.isVipCached(context)
                        ? AppResources.StringRes.go_setting
                        : AppResources.StringRes.i_got_it);
            } else {
                okButton = context.getResources().getString(AppResources.StringRes.go_started);
            }
        }

        // Old style has no title and no checkbox text, so both are empty strings.
        mainTitle = GlobalConfigStore.isNewDialogStyle(context)
                ? context.getResources().getString(shortcut ? AppResources.StringRes.add_shortcut_desktop
                        : AppResources.StringRes.add_shortcut_desktop_result)
                : "";

        checkText = GlobalConfigStore.isNewDialogStyle(context)
                ? context.getResources().getString(AppResources.StringRes.remind_never2) : "";

        toastText = String.format(toastText, replacedText);
        // The checkbox listener exists only for the permission notice, matching
        // setShowCheckBox(!shortcut) below.
        DialogUtil.DialogCheckListener checkListener = shortcut ? null : new DialogUtil.DialogCheckListener() {
            @Override
            public void onCheckChanged(boolean check) {
                notRemind = check;
            }
        };

        // Any earlier dialog still on screen is closed first; the exception is caught because its
        // window may already be gone.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            try {
                permissionDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("NoticeUtil", "showPermissionDialog: pkg:" + pkg);
        // setSingleButton simplifies to shortcut || (newStyle && !vip): the shortcut notice always
        // has one button, the new-style notice for a non-VIP user has one, and old-style or VIP
        // permission notices have two.
        permissionDialog = new DialogUtil.DialogBuilder().setTitle(mainTitle)
                .setContent(toastText)
                .setShowContent(true)
                .setShowCheckBox(!shortcut)
                .setSingleButton(!(!shortcut && (!GlobalConfigStore.isNewDialogStyle(context)
                        || VipManager.isVipCached(context))))
                .setLeftText(secondTitle)
                .setRightText(okButton)
                .setCheckText(checkText)
                .setClickListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        // Left button: a checked box writes not_remind true, an unchecked box
                        // removes the key so the false default applies again; then a success event
                        // with id 10000 is sent for non-shortcut notices that have a package.
                        if (dialog != null && dialog.isShowing()) {

                            SharedPreferences.Editor editor = notRemind ? cloudSp.edit().putBoolean("not_remind", true)
                                    : cloudSp.edit().remove("not_remind");
                            editor.apply();

                            dialog.dismiss();
                            if (!shortcut && !TextUtils.isEmpty(pkg)) {
                                EventTracker.getInstance().newEvent().setDescription("创建桌面快捷方式成功")
                                        .setEventId(10000).setPackageName(pkg).send(context);
                            }
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            // Shortcut notice: the dialog is dismissed and the Activity finished
                            // only when the context is an Activity; with any other context the
                            // dialog stays open.
                            if (type == 1) {
                                boolean b = context instanceof Activity;
                                Log.d("NoticeUtil", "result = " + b);
                                if (b) {
                                    dialog.dismiss();
                                    ((Activity) context).finish();
                                }
                                return;
                            }

                            // New style saves the checkbox choice; a non-VIP user then just closes
                            // the dialog, with no settings page and no event.
                            if (GlobalConfigStore.isNewDialogStyle(context)) {

                                SharedPreferences.Editor editor = notRemind ? cloudSp.edit().putBoolean("not_remind", true)
                                        : cloudSp.edit().remove("not_remind");
                                editor.apply();

                                if (!VipManager.isVipCached(context)) {
                                    dialog.dismiss();
                                    return;
                                }
                            }
                            // Old style, or new style with VIP: open settings, close, and send a
                            // failure event with id 11000 when a package is known.
                            openPermissionSettings(context);
                            dialog.dismiss();
                            if (!TextUtils.isEmpty(pkg)) {
                                EventTracker.getInstance().newEvent().setDescription("创建桌面快捷方式失败")
                                        .setEventId(11000).setPackageName(pkg).send(context);
                            }
                        }
                    }
                })
                .setCheckListener(checkListener).build(context);

        // The builder may return null, and an already visible dialog is not shown twice.
        if (permissionDialog == null || permissionDialog.isShowing()) {
            return;
        }

        // Touching outside does not close the dialog, so normally only its buttons dismiss it.
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.show();
    }

    /**
     * 注册home键广播
     */
    public static void registerHomeKeyReceiver(Context context) {
        // A null context is ignored. Calling this twice without unregistering registers the same
        // receiver object again.
        if (context == null) {
            return;
        }
        if (NoticeUtil.homeKeyReceiver == null) {
            NoticeUtil.homeKeyReceiver = new HomeKeyEventReceiver();
        }
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the system asks transient windows to
        // close, for example on a Home key press.
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(NoticeUtil.homeKeyReceiver, homeFilter);
    }


    /**
     * 反注册 home键广播
     */
    public static void unregisterHomeKeyReceiver(Context context) {
        if (context == null) {
            return;
        }

        // Unregisters only when a receiver exists and then clears it, so a second call is a no-op;
        // it must be called with the context used to register, because Android throws for a
        // receiver that context never registered.
        if (NoticeUtil.homeKeyReceiver != null) {
            context.unregisterReceiver(NoticeUtil.homeKeyReceiver);
            NoticeUtil.homeKeyReceiver = null;
        }
    }


}
