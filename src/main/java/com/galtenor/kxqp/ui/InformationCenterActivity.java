/*
 * Hosts the message center list. An InformationListPresenter subclass owns the list view, the
 * loading dialog and back handling, while this activity supplies the action taken for a tapped
 * item. Seven InfoSelectionListener objects, each built with one push item type, are linked with
 * setNext in onCreate, and the head of that chain, payListener, is given to the presenter before
 * initView. The actions open the pay screen, an update install or version page, a web page or news
 * feed, a message detail screen, or a named activity, and most of them send a click event through
 * reportClick.
 */
package com.galtenor.kxqp.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.spush.PushItem;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.bean.InfoBean;
import com.galtenor.kxqp.bean.PushLinkMessage;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.push.PushLoader;
import com.galtenor.kxqp.push.listener.InfoSelectionListener;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.appmanager.util.ApkUpdateUtils;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.LoadingDialogHelper;
import com.galtenor.appmanager.util.PayPathUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.kxqp.util.info.ApkInfo;

import java.io.File;
import java.util.List;

/**
 * Description: 消息管理中心
 */

public class InformationCenterActivity extends BaseActivity {
    Context context;
    /**
     * Presenter subclass whose hooks manage the loading dialog and the visibility of the
     * presenter's switch view.
     */
    private InformationCenterBase infoList = new InformationListPresenter() {
        LoadingDialogHelper loadingDialog;
        @Override
        protected void loadData() {
            // The null check stops repeated loads from opening a second dialog while one is
            // already shown.
            if (loadingDialog == null){
                loadingDialog = LoadingDialogHelper.getInstance();
                loadingDialog.attach(activity);
                loadingDialog.show("loading3");
            }
        }

        @Override
        public void showMessage(Context context, String msg) {
            ToastUtil.show(context,msg);
        }

        @Override
        protected void onDataLoaded() {
            if (loadingDialog != null){
                loadingDialog.dismiss();
                // Clearing the field lets the next loadData show a new dialog.
                loadingDialog = null;
            }
            if (AccountState.isEnabled()) {
                List items = infoList.items;
                Log.d("InformationCenter", "onResume: list=" + items);
                View switchView = infoList.switchView;
                // The switch view is shown only when the list has items. The onChanged callback
                // set in onCreate repeats this same rule.
                if (items != null && switchView != null){
                    switchView.setVisibility((items.isEmpty()?View.GONE:View.VISIBLE));
                }
            }
        }

        @Override
        protected Class getTargetActivity() {
            return MainActivity.class;
        }
    };



    /**
     * Each listener is built with one push item type and performs one action in onItemSelected.
     * They are linked into a chain in onCreate.
     */
    InfoSelectionListener payListener = new InfoSelectionListener(PushItem.typeVip) {
        @Override
        public void onItemSelected(InfoBean infoBean) {
            openPayPage(infoBean.getId());
        }
    };
    InfoSelectionListener officialActivityListener = new InfoSelectionListener(PushItem.typeOfficialActivity) {
        @Override
        public void onItemSelected(InfoBean infoBean) {
            handleOfficialActivity(infoBean);
        }
    };
    InfoSelectionListener updateListener = new InfoSelectionListener(PushItem.typeUpdate) {
        @Override
        public void onItemSelected(InfoBean infoBean) {
            handleUpdate(infoBean);
        }
    };
    InfoSelectionListener contentListener = new InfoSelectionListener(PushItem.typeNews) {
        @Override
        public void onItemSelected(InfoBean infoBean) {
            openContent(infoBean);
        }
    };
    InfoSelectionListener infoDetailListener = new InfoSelectionListener(PushItem.typeBatch) {
        @Override
        public void onItemSelected(InfoBean infoBean) {
            // Action 5 marks a click on a batch message and action 6 marks a click on a targeted
            // one. Both open the same detail screen.
            reportClick(5,infoBean.getId());

            openInfoDetail(infoBean);
        }
    };

    InfoSelectionListener infoDetailAltListener = new InfoSelectionListener(PushItem.typeTarget) {
        @Override
        public void onItemSelected(InfoBean infoBean) {
            reportClick(6, infoBean.getId());
            openInfoDetail(infoBean);
        }
    };

    /**
     * Uses the item's target-activity field as the class name of the activity to open.
     */
    InfoSelectionListener targetListener = new InfoSelectionListener(PushItem.typeSkipTarget) {
        @Override
        public void onItemSelected(InfoBean infoBean) {
            openTargetActivity(infoBean);
        }
    };

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the presenter. super is not called here, so the screen
        // closes only if the presenter finishes it.
        infoList.onBackPressed();
    }

    /**
     * Sends an event of type 106. Its value is the item id and its action is the caller's code: 1
     * pay, 2 update, 3 official activity, 4 content, 5 batch detail, 6 target detail, 7 named
     * activity. When PushLoader says the id came from a manufacturer push, the action becomes 9
     * instead.
     */
    private void reportClick(int type, int index) {
        boolean isManufacturer = PushLoader.checkIsManufacturerPush(context, index);
        if (isManufacturer){
            type = 9;
        }
        EventTracker.getInstance().newEvent().setType(106).setAction(type).setValue(index).build().send(context);
    }

    private void openPayPage(int payIndex) {
        // Pay path 2 and the item id are stored through PayPathUtil before the pay screen starts.
        PayPathUtil.getInstance().setPayPath(context, 2);
        PayPathUtil.getInstance().setPayIndex(context, payIndex);
        Intent intent = new Intent();
        // Both branches start the same activity class, one by component name and the other by
        // class reference.
        if(GlobalConfigStore.isVipEligible(context)){
            intent.setComponent(new ComponentName(context,
                    "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else {
            intent.setClass(context, NewPayVipActivity.class);
        }
        startActivity(intent);

        reportClick(1, payIndex);
        // A second event records this pay entry with action 64000 and value 2.
        EventTracker.getInstance().newEvent().setAction(64000).setValue(2).build().send(context);

    }

    private void openTargetActivity(InfoBean infoBean) {
        Log.d("InformationCenter", "targetActivity = " + infoBean.getTargetActivity());

        // The click is counted before the empty check, so an item without a target is still
        // reported.
        reportClick(7, infoBean.getId());
        if (TextUtils.isEmpty(infoBean.getTargetActivity())) {
            return;
        }

        // The class name is resolved inside this app's package. A name that does not resolve makes
        // startActivity throw, and the catch below absorbs it.
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), infoBean.getTargetActivity()));
            startActivity(intent);
            overridePendingTransition(AppResources.AnimRes.slide_left_in,
                    AppResources.AnimRes.slide_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openInfoDetail(InfoBean infoBean) {
        // These extra keys match the ones InfoDetailActivity.bindMessage reads. No notification or
        // index extras are passed, so that screen reports no open.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(),"com.galtenor.kxqp.ui.InfoDetailActivity"));
        intent.putExtra("message_title", infoBean.getTitle());
        intent.putExtra("message_content", infoBean.getContent());
        intent.putExtra("message_tail", infoBean.getTail());
        startActivity(intent);
        overridePendingTransition(AppResources.AnimRes.slide_left_in,
                AppResources.AnimRes.slide_left_out);
    }

    private void openContent(InfoBean infoBean) {
        reportClick(4, infoBean.getId());

        Intent intent = new Intent();
        // Items with a URL open in the web view, and items without one open the news feed
        // activity.
        if (!TextUtils.isEmpty(infoBean.getUrl())) {
            intent.setComponent(new ComponentName(getPackageName(),
                    "com.galtenor.kxqp.ui.PayWebViewActivity"));
            intent.putExtra("click_url",infoBean.getUrl());
        } else {
            intent.setComponent(new ComponentName(getPackageName(),
                    "com.galtenor.kxqp.stream.JrttContentActivity"));
        }
        startActivity(intent);
        overridePendingTransition(AppResources.AnimRes.slide_left_in,
                AppResources.AnimRes.slide_left_out);
    }

    /**
     * Returns true when nothing more is needed: the app is already current, or a verified download
     * was passed to the installer. Returns false when it falls through to the version page.
     * updateListener ignores the result.
     */
    private boolean handleUpdate(InfoBean infoBean) {
        final int verCode = ApkInfoUser.getApkVersionCode(context);

        String fix = infoBean.getVerCode();
        int serverVersion = 0;
        try {
            // A missing or non-numeric version leaves serverVersion at 0, which any installed
            // version code meets, so the latest-version toast is shown. For example, installed 120
            // with server "125" goes on to the update, while server "abc" stops at the toast.
            serverVersion = Integer.parseInt(fix);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (verCode >= serverVersion) {
            ToastUtil.show(context,context.getString(AppResources.StringRes.now_is_the_last_version));
            return true;
        }
        // The update click is reported only after the version check has passed.
        reportClick(2, infoBean.getId());

        // The download location is the public Downloads folder when external storage is mounted,
        // and the app's data directory otherwise. The file is named by the expected MD5 in lower
        // case plus ".apk".
        String pkgDir = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ?
                Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/"
                : context.getApplicationInfo().dataDir + "/";
        Log.d("InformationCenter", "pkgDir = " + pkgDir);
        File file = new File(pkgDir + infoBean.getMd5().toLowerCase() + ".apk");

        // An existing file is installed only if its computed MD5 matches the expected one,
        // ignoring case. A partial or different file falls through to the version page.
        if (file.exists()) {
            String fileMd5 = AppHelper.getInstance().getFileMd5(file.getAbsolutePath());
            Log.d("InformationCenter", "fileMd5 = " + fileMd5);
            if (TextUtils.equals(fileMd5.toLowerCase(), infoBean.getMd5().toLowerCase())) {
                ApkUpdateUtils.startInstall(context,file);
                return true;
            }
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.PayWebViewActivity"));
        // The version page opens only when a check URL is configured; otherwise nothing is
        // launched.
        if (!TextUtils.isEmpty(CommonData.CHECK_VERSION_URL)) {
            intent.putExtra("click_url", CommonData.CHECK_VERSION_URL);
            intent.putExtra("check_version", true);
            intent.putExtra("from", "new_version");
            startActivity(intent);
            overridePendingTransition(AppResources.AnimRes.slide_left_in,
                    AppResources.AnimRes.slide_left_out);
        }
        return false;
    }

    private void handleOfficialActivity(InfoBean infoBean){
        reportClick(3, infoBean.getId());

        // The subtype is carried in the target-activity field. Each branch either returns early
        // after a toast, or leaves intent set or null for the shared launch at the end.
        Intent intent = null;
        String subtype = infoBean.getTargetActivity();
        Log.d("InformationCenter", "officalActivityHandle: subType = " + subtype);
        // Subtype 1 opens the URL with the channel and sub-channel ids appended to its query
        // string.
        if ("1".equals(subtype)) {
            // Subtype 1 with an empty URL leaves intent null.
            if (TextUtils.isEmpty(infoBean.getUrl())){
                intent = null;
            }else{
                intent = new Intent(context, PayWebViewActivity.class);
                // The separator depends on whether the URL already has a query. '…/page' becomes
                // '…/page?chid=…&subchid=…', while '…/page?a=1' gets '&chid=…' appended.
                String url = infoBean.getUrl() + (infoBean.getUrl().contains("?") ? "&" : "?") + "chid=" + ApkInfo.getMainChannel(context)
                        + "&subchid=" + ApkInfo.getSubChannel(context);
                intent.putExtra("from", "encourage");
                intent.putExtra("click_url", url);
            }
        } else if ("2".equals(subtype)) {
            if (GlobalConfigStore.isVipEligible(context)){
                intent = new Intent();
                intent.setComponent(new ComponentName(context,
                        "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
            } else {
                intent = new Intent(context, NewPayVipActivity.class);
            }

            // Only the pay index is stored here, whereas openPayPage also sets the pay path.
            PayPathUtil.getInstance().setPayIndex(context, infoBean.getId());
        } else if ("3".equals(subtype)) {
            // When there is no network, a toast is shown and nothing is launched.
            if(!PhoneInfoUser.isNetworkConnected(context)){
                ToastUtil.show(context, context.getString(AppResources.StringRes.network_unavailable));
                return;
            }
            intent = new Intent(context, AdAwardActivity.class);
        } else {
            Log.d("InformationCenter", "officalActivityHandle: " + infoBean.toString());
            // Other subtypes are handled only for PushLinkMessage items; any other item leaves
            // intent null.
            if (!(infoBean instanceof PushLinkMessage)) {
                intent = null;
            } else {
                PushLinkMessage message = (PushLinkMessage) infoBean;
                if (message.getJumpType() == 1) {
                    // Jump type 1 needs a non-negative account state and a non-empty URL;
                    // otherwise a toast is shown and nothing opens.
                    int result = OfficalAccountManagerActivity.checkAccountState(context);
                    Log.d("InformationCenter", "handle: result = " + result);
                    if (result < 0 || TextUtils.isEmpty(message.getUrl())) {
                        ToastUtil.show(context, context.getString
                                (AppResources.StringRes.jump_to_wechat_offical_account));
                        return;
                    }

                    intent = new Intent(context, OfficalAccountManagerActivity.class);
                    intent.putExtra("url", message.getUrl());
                } else {
                    if (TextUtils.isEmpty(message.getUrl())) {
                        intent = null;
                    }else{
                        // Open type 1 hands the URL to whatever app views it through ACTION_VIEW.
                        // Other open types load it in the in-app web view together with the user
                        // id.
                        if (message.getOpenType()==1){
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(android.net.Uri.parse(message.getUrl()));
                        } else {
                            intent = new Intent(context, PayWebViewActivity.class);
                            intent.putExtra("click_url", message.getUrl());
                            intent.putExtra("uid", ConfigManager.getInstance().getUid(context));
                        }
                    }
                }
            }
        }

        // Branches that left intent null also reach this launch. Any exception it throws is caught
        // and printed instead of escaping the click handler.
        try {
            startActivity(intent);
            overridePendingTransition(AppResources.AnimRes.slide_left_in,
                    AppResources.AnimRes.slide_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded so the presenter also sees intents delivered to an instance that is already
        // running.
        infoList.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        Log.d("InformationCenter", "onCreate: ");

        // 设置点击事件监听
        payListener.setNext(officialActivityListener)
                .setNext(updateListener)
                .setNext(contentListener)
                .setNext(infoDetailListener)
                .setNext(infoDetailAltListener)
                .setNext(targetListener);

        // Only the head of the chain is handed over. The order set above is pay, official
        // activity, update, content, batch detail, target detail, named activity.
        infoList.setItemListener(payListener);
        infoList.initView(InformationCenterActivity.this);
        // The callback is set after initView. Each time the presenter calls onChanged, it applies
        // the same switch-view rule as onDataLoaded.
        infoList.setCallback(new InformationCenterBase.InformationCenterCallback() {
            @Override
            public void onChanged() {
                if (AccountState.isEnabled()) {
                    List items = infoList.items;
                    Log.d("InformationCenter", "deleteInfoItemsCallBack: list=" + items);
                    View switchView = infoList.switchView;
                    if (items != null && switchView != null){
                        switchView.setVisibility((items.isEmpty()?View.GONE:View.VISIBLE));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
