/*
 * Decides whether a prompt should appear before an app is launched inside the multi-user space,
 * builds that prompt, and passes button clicks on to a listener. shouldShowMultiDialog and
 * shouldShowUninstallExt are static checks that read flags and counts from the "ext_app_info"
 * preferences and from helper classes. The integer that shouldShowMultiDialog returns selects a
 * case in showDialogForMulti. The dialog methods run on the single shared instance, and its
 * buttonListener field is read when a button is clicked, so the listener set most recently
 * receives every callback. showStartAppDialog shows its own one-time notice and records in
 * preferences that it has been shown.
 */
package com.galtenor.appmanager.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.multi.EngineInfo;
import com.galtenor.kxqp.pay.multi.MultiPayUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.Map;

public class MultiDialogHandler {
    /**
     * Shared by every dialog this instance builds and read at click time rather than captured when
     * the dialog is created; when null, no callback is made.
     */
    private ButtonListener buttonListener;
    public static MultiDialogHandler instance;

    public DismissListener dismissListener;


    /**
     * Returns 0 for no prompt, 1 or 3 from the checks near the end, or 4 for the over-limit case.
     * Only packages that pass the first test can get a nonzero code, and preferences are written
     * only in the branch where the space already runs the package.
     */
    public static int shouldShowMultiDialog(Context context, String pkg, int uid) {
        boolean isClonePkg = VersionManager.getInstance().isClonePackage(context, pkg);
        // Because && binds tighter than ||, the block is entered for the hard-coded package only
        // when uid is nonnegative, but for a clone package with any uid.
        if (uid >= 0 && TextUtils.equals("com.tencent.mm", pkg)
                || isClonePkg) {
            //克隆的文件逻辑有所不同所以先判断是否是克隆的文件
            if (isClonePkg && (VersionManager.getInstance().needCheckClone(context, pkg))
                    && !AppHelper.canStartClone(pkg, context)) {
                // A clone package that needs checking and cannot start yet gets no prompt, and no
                // preference is read before this return.
                return 0;
            }
            // A per-package-and-uid flag; once it is true, show stays 0 for that pair and no
            // further checks run.
            boolean multiWxIgnore = PrefsHelper.getBoolean(context, "ext_app_info",
                    pkg + "_" + uid + "_ignore", false);
            // -1 means the value was never stored. Only 0 counts as disabled below, and only 1
            // prevents code 3.
            int setting = PrefsHelper.getInt(context, "ext_app_info",
                    "enabled", -1);
            // A clone package ignores the global value and reads its own per-package key instead.
            if (isClonePkg) {
                setting = PrefsHelper.getInt(context, "ext_app_info",
                        pkg + "_enabled", -1);//克隆的应用的开关
            }
            boolean mmDisable = setting == 0;//是否禁用微信
            Log.d("MultiDialogHandleUtil", "needShowMultiDialog: setting = "
                    + setting + ", ignore = " + multiWxIgnore + ", uid = " + uid);
            int show = 0;
            if (!multiWxIgnore && !mmDisable) {//提示框没有被忽略且微信没有被禁用
                int multiSpaceWxCount = PrefsHelper.getInt(context, "ext_app_info",
                        "multi_user_" + uid, 0);//获取分身空间微信开启的数量
                String mmPkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
                // Computed once and used both by the code 4 test and by the code 1 choice further
                // down.
                boolean mmUninstall = !AppHelper.isInstalled(context, mmPkg);
                boolean spaceHasMasterApp = false;//分身空间有主程序
                // A zero count for this uid means the package is not yet running in the space, so
                // the app list decides the outcome, or the limit counters decide it when the list
                // is empty.
                if (multiSpaceWxCount == 0) {//分身空间微信开启数量为0
                    ArrayList<GaltenorAppInfo> appList = InitialData.getInstance(context).getAppList(-1, uid);
                    if (appList != null && appList.size() > 0) {//有数据的情况下
                        // One entry with download status 1 is enough to set the flag, and nothing
                        // later in the loop clears it.
                        for (int i = 0, count = appList.size(); i < count; i++) {
                            GaltenorAppInfo info = appList.get(i);
                            //只有下载状态为1的应用才算作主程序
                            if (info != null && info.getDownloadStatus() == 1) {
                                spaceHasMasterApp = true;
                            }
                        }
                    } else {//数据为空
                        int mmCount = AppHelper.getMmCount(context);//主程序微信分身数量
                        int mmMaxCount = AppHelper.getMaxSpaceCount(context, true);//主程序微信分身最大数量
                        int wxUseSpace = AppHelper.getMaxCount(context);//微信主页可用分身空间
                        int multiExceedCount = AppHelper.getExceedCount(pkg, context);//分身空间超过数量的应用
                        EngineInfo engineInfo = MultiPayUtil.findDownloadMultiInfo(context);
                        Log.d("MultiDialogHandleUtil",
                                "needShowMultiDialog: count=" + mmCount + ", "
                                        + multiExceedCount + ", "
                                        + mmMaxCount + ", "
                                        + wxUseSpace);
                        boolean notRemind = PrefsHelper.getBoolean(context, "ext_app_info",
                                pkg + "_exceed_install_not_remind", false);
                        boolean isVip = VipManager.checkVipNoLocal(context, false);
                        // Code 4 requires all of the following: the VIP check passes, the selected
                        // package is installed, an engine record is found, no not-remind flag is
                        // stored, either count has reached the limit, and the limit is below the
                        // usable space. Example: mmCount 2, exceed 0, max 2, usable 5 gives 2 >= 2
                        // and 2 < 5, so 4 is returned if the other checks hold. Otherwise
                        // execution falls through with spaceHasMasterApp still false.
                        if (isVip && !mmUninstall && engineInfo != null && !notRemind
                                && (mmCount >= mmMaxCount || multiExceedCount >= mmMaxCount)
                                && mmMaxCount < wxUseSpace) {
                            return 4;
                        }
                    }
                } else if (isClonePkg || "com.tencent.mm".equals(pkg)) {
                    if (isClonePkg) {
                        PrefsHelper.putInt(context, "ext_app_info", pkg + "_enabled", 1);
                    }
                    PrefsHelper.putInt(context, "ext_app_info", "enabled", 1);
                    spaceHasMasterApp = true;
                }

                Log.d("MultiDialogHandleUtil",
                        "needShowMultiDialog: spaceHasMasterApp = " + spaceHasMasterApp);
                // Both ways of setting this flag end here with 0, so codes 1 and 3 are considered
                // only when the space lacks the main app.
                if (spaceHasMasterApp) {//存在主程序微信
                    return 0;
                }
                Log.d("MultiDialogHandleUtil", "needShowMultiDialog: pkg = " + mmPkg);
                // -1 when unset. In the non-empty-package branch only 0 forces code 0, and in the
                // empty-package branch only 1 (together with the cached VIP state) allows the
                // second condition.
                int switchVal = PrefsHelper.getInt(context, "ext_app_info", "switch", -1);
                boolean vipAndOpenSwitch = VipManager.isVipCached(context) && switchVal == 1;//会员且开启新版提示框
                // Example: an installed selected package with setting -1 and switch -1 gives 3,
                // the same with setting 1 gives 0, and an uninstalled one gives 1; switch 0
                // overrides all of these with 0.
                if (!TextUtils.isEmpty(mmPkg)) {//选择的微信包名不为空
                    //如果没有安装主程序微信，显示引导下载
                    if (mmUninstall) {
                        show = 1;
                    } else if (setting != 1) {
                        //微信包名非空，但主程序没有在分身空间开启
                        show = 3;
                    }
                    if (switchVal == 0) {//微信分身开关
                        //如果未开启微信分身，多开微信不显示
                        show = 0;
                    }
                } else if (AppHelper.hasWxLoggedIn(context) || vipAndOpenSwitch) {
                    //微信包名为空，分身空间且有微信登录过
                    //会员同时开启新Dialog, 登录了或者更换账号了，显示选择主程序微信Dialog
                    if (ConfigManager.getInstance().isLoggedIn(context)) {
                        // Even when the login or VIP condition holds, code 1 also needs
                        // ConfigManager to report a login; otherwise show stays 0.
                        show = 1;
                    }
                }
                Log.d("MultiDialogHandleUtil", "needShowMultiDialog: show = " + show);
            }
            return show;
        }
        return 0;
    }

    /**
     * @return 获得单例
     */
    public static MultiDialogHandler getInstance() {
        // Creates the shared instance lazily and checks again inside the class lock, so two
        // threads that both pass the first test do not each create one.
        if (instance == null) {
            synchronized (MultiDialogHandler.class) {
                if (instance == null) {
                    instance = new MultiDialogHandler();
                }
            }
        }
        return instance;
    }

    /**
     * True when this package's exceed count reaches the space limit and the selected package is
     * not installed. With a limit of 2, an exceed count of 2 gives true if that package is
     * missing, while an exceed count of 1 gives false either way. Unlike code 4 in
     * shouldShowMultiDialog, this check has no VIP, engine or not-remind conditions.
     */
    public static boolean shouldShowUninstallExt(Context context, String pkg) {
        int wxMaxSpace = AppHelper.getMaxSpaceCount(context, true);//微信最大分身空间
        int pkgExceedSpace = AppHelper.getExceedCount(pkg, context);//出框应用超过的空间
        String mmPkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");//选择的微信主程序包名
        boolean pkgExceed = pkgExceedSpace >= wxMaxSpace;//分身空间超过数量的应用
        //分身空间中出框应用数量大于微信分身空间最大数量，且微信没有安装，
        // 后续点击更多分身空间的事件需要弹出引导安装框
        boolean showUninstallExt = pkgExceed && !AppHelper.isInstalled(context, mmPkg);
        Log.d("MultiDialogHandleUtil",
                "onReceive: pkgExceed=" + pkgExceed + ", showUninstallExt=" + showUninstallExt);
        return showUninstallExt;
    }

    /**
     * Returns the dialog that DialogUtil.createDialog produces for a type code, or null only when
     * inflation yields null. Recognized params keys are "version" (shown as extra text),
     * "showNotRemind" (checkbox visibility for type 9) and "rightButton" (if present, a right
     * click does not dismiss).
     */
    public Dialog showDialogForMulti(final Context context, final int type, final Map<String, String> params) {
        Log.d("MultiDialogHandleUtil", "showDialogForMulti: type = " + type);
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup view = (ViewGroup) inflater.inflate(AppResources.layout.ly_dialog_multi_new, null);
        if (view == null) {
            return null;
        }

        TextView title = (TextView) view.findViewById(AppResources.id.tv_title);

        TextView content = (TextView) view.findViewById(AppResources.id.tv_content);
        TextView updateVersionCode = (TextView) view.findViewById(AppResources.id.tv_updateVersionCode);
        TextView tipsView = (TextView) view.findViewById(AppResources.id.tv_multi_tips);
        CheckBox checkBox = (CheckBox) view.findViewById(AppResources.id.cb_checkbox);
        // Changes are forwarded only when the current listener also implements CheckListener. The
        // checkbox is made visible only for type 6, and for type 9 when showNotRemind allows it.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonListener instanceof CheckListener) {
                    Log.d("MultiDialogHandleUtil", "onCheckedChanged: " + isChecked);
                    ((CheckListener) buttonListener).onCheckedChanged2(isChecked);
                }
            }
        });
        // Optional views start hidden and each case turns on only what it needs, so an unlisted
        // type keeps the default title and the layout's own content text.
        updateVersionCode.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);

        // Default title; types 2, 9 and 10 replace it.
        title.setText(AppResources.string.down_multi_title);

        String rightButton = null;
        String leftButton = null;
        boolean showNotRemind = true;
        if (params != null) {
            String version = params.get("version");
            if (!TextUtils.isEmpty(version)) {
                updateVersionCode.setVisibility(View.VISIBLE);
                updateVersionCode.setText(version);
            }

            String notRemindValue = params.get("showNotRemind");
            // Only the text "true", in any letter case, keeps the value true. Any other present
            // value, such as "yes", makes it false, and a missing key keeps the default of true.
            showNotRemind = notRemindValue == null ? showNotRemind : Boolean.valueOf(notRemindValue);
        }
        // Cases that leave leftButton null (4, 13 and any unlisted type) cause true to be passed
        // as the third argument to createDialog.
        switch (type) {
            case 1: {
                content.setText(AppResources.string.multi_safe_message);
                leftButton = context.getString(AppResources.string.
                        mutli_wechat_continue_launch);
                rightButton = context.getString(AppResources.string.mutli_wechat_relection);
            }
            break;
            case 3: {
                content.setText(AppResources.string.multi_user_vip_only);
                leftButton = context.getString(AppResources.string.disable);
                rightButton = context.getString(AppResources.string.pay_again);
            }
            break;
            case 4: {
                String msg = context.getString(AppResources.string.tip_to_use_default_mm);
                // The marker word is wrapped in a colored font tag and the whole string is then
                // parsed as HTML, so any other markup in the resource text is interpreted as well.
                msg = msg.replace("免费", "<font color='#0F9D58'>免费</font>");
                content.setText(Html.fromHtml(msg));
                rightButton = context.getString(AppResources.string.dialog_sure);
            }
            break;
            case 5: {
                content.setText(AppResources.string.multi_app_vip_only);
                leftButton = context.getString(AppResources.string.disable);
                rightButton = context.getString(AppResources.string.pay_again);
            }
            break;
            case 8: {
                content.setText(AppResources.string.multi_safe_message_for_wechat0);
                leftButton = context.getString(AppResources.string.
                        mutli_wechat_continue_launch);
                rightButton = context.getString(AppResources.string.mutli_wechat_relection);
            }
            break;
            case 2: {
                title.setText(AppResources.string.version_update_title_multi);
                content.setText(AppResources.string.multi_new_version);
                tipsView.setVisibility(View.VISIBLE);
                // Only type 2 makes the tips link visible and gives it a click action.
                tipsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelper.openMultiTips(context);
                    }
                });
                leftButton = context.getString(AppResources.string.pause_use);
                rightButton = context.getString(AppResources.string.enable_now);
            }
            break;
            case 6: {
                content.setText(AppResources.string.open_multi_engine_message);
                checkBox.setVisibility(View.VISIBLE);
                leftButton = context.getString(AppResources.string.
                        mutli_wechat_continue_launch);
                rightButton = context.getString(AppResources.string.mutli_wechat_relection);
            }
            break;
            case 7: {
                String msg = context.getString(AppResources.string.free_trial_vip_dialog);
                msg = msg.replace("免费", "<font color='#0F9D58'>免费</font>");
                content.setText(Html.fromHtml(msg));
                leftButton = context.getString(AppResources.string.
                        mutli_wechat_continue_launch);
                rightButton = context.getString(AppResources.string.mutli_wechat_relection);
            }
            break;
            case 9: {
                checkBox.setVisibility(showNotRemind ? View.VISIBLE : View.GONE);
                title.setText(AppResources.string.majia_check_update);
                content.setText(AppResources.string.multi_version_update_messgae);
                leftButton = context.getString(AppResources.string.wont);
                rightButton = context.getString(AppResources.string.yes_check);
            }
            break;
            case 10: {
                title.setText(AppResources.string.version_update_title_multi);
                content.setText(AppResources.string.multi_version_message);
                leftButton = context.getString(AppResources.string.pause_use);
                rightButton = context.getString(AppResources.string.enable_now);
            }
            break;
            case 11: {
                content.setText(AppResources.string.mobile_download_content);
                leftButton = context.getString(AppResources.string.dialog_cancel);
                rightButton = context.getString(AppResources.string.download);
            }
            break;
            case 12: {
                content.setText(Html.fromHtml(
                        context.getString(AppResources.string.dialog_12_content)
                                .replace("免费", "<font color='#0F9D58'>免费</font>")));
                leftButton = context.getString(AppResources.string.dialog_sure);
                rightButton = context.getString(AppResources.string.dialog_cancel);
            }
            break;
            case 13: {
                content.setText(Html.fromHtml(
                        context.getString(AppResources.string.dialog_13_content)
                                .replace("免费", "<font color='#0F9D58'>免费</font>")));
                rightButton = context.getString(AppResources.string.i_got_it);
            }
            break;
        }

        return DialogUtil.createDialog(context, view, TextUtils.isEmpty(leftButton), leftButton, rightButton,
                new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // For types 3 and 5, the stream flag is stored and a broadcast with the
                        // action "<package>.streamAd" and streamAdStatus true is sent after
                        // dismissal and before the listener is called.
                        if (type == 3
                                || type == 5) {//恢复首页流量广告显示并通知
                            PrefsHelper.putBoolean(context, "app_use_time_file", "app_stream_show", true);
                            Intent intent = new Intent();
                            intent.setAction(context.getPackageName() + ".streamAd");
                            intent.putExtra("streamAdStatus", true);
                            context.sendBroadcast(intent);
                        }
                        if (buttonListener != null) {
                            buttonListener.onClickLeft2();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        // A caller that puts any value under "rightButton" keeps the dialog open
                        // after a right click so the listener can handle it; the listener is
                        // called either way.
                        if (params == null || params.get("rightButton") == null) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        if (buttonListener != null) {
                            buttonListener.onClickRight2();
                        }
                    }
                });
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public DismissListener getDismissListener() {
        return dismissListener;
    }

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Shows the notice only when the engine-installed flag is set and the shown flag is not, and
     * returns true only when it has just shown the dialog. Once shown, the stored flag makes every
     * later call return false.
     */
    public boolean showStartAppDialog(final Context context, final GaltenorAppInfo appInfo) {
        boolean enginInstall = PrefsHelper.getBoolean(context, "ext_app_info", "multi_engin_install", false);
        boolean showTips = PrefsHelper.getBoolean(context, "ext_app_info", "show_tips_for_uid_0_wechat", false);
        Log.d("MultiDialogHandleUtil", "startApp: " + enginInstall + ", " + showTips);
        if (enginInstall && !showTips) { //第一次安装分身引擎启动第一个分身
            Dialog dialog = DialogUtil.createDialog(context, context.getString(AppResources.string.multi_safe_message_for_wechat0), false,
                    context.getString(AppResources.string.
                            mutli_wechat_continue_launch),
                    context.getString(AppResources.string.mutli_wechat_relection), new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (buttonListener != null) {
                                buttonListener.onClickLeft2();
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (buttonListener != null) {
                                buttonListener.onClickRight2();
                            }
                        }
                    });
            if (dialog != null && !dialog.isShowing()) {
                // A touch outside the dialog does not close it, so the user has to press a button,
                // and each button dismisses the dialog and notifies the listener.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // Stored only after show() succeeds, so a null dialog, or one that is already
                // showing, leaves the flag unset and the notice can still appear on a later call.
                PrefsHelper.putBoolean(context, "ext_app_info", "show_tips_for_uid_0_wechat", true);
                return true;
            }
        }
        return false;
    }

    /**
     * Called after the dialog's own handling of the click, meaning dismissal where it applies and,
     * for types 3 and 5, the broadcast.
     */
    public interface ButtonListener {
        void onClickLeft2();

        void onClickRight2();
    }

    /**
     * Implement this in place of ButtonListener to also receive checkbox changes from
     * showDialogForMulti.
     */
    public interface CheckListener extends ButtonListener {
        void onCheckedChanged2(boolean isChecked);
    }

    public interface DismissListener {
        void onDismiss();
    }


}
