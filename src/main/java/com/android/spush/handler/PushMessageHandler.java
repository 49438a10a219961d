/*
 * Turns push message intents into stored push items and user-facing screens, on top of the
 * parent's alarm handling. handleAction first lets the parent consume its alarm actions. It then
 * handles three package-prefixed actions: resolving a clicked message, marking an arrived message
 * as shown, and reporting push info when the last report is old enough. A clicked message goes
 * through parsePushItem, which saves the first parsed item and broadcasts an unread update. It
 * then goes through handlePushInfo, which picks an activity by item type and starts it. Update
 * items instead go to downloadUpdate, which installs a matching earlier download, downloads over
 * Wi-Fi, or opens a version page on other networks.
 */
package com.android.spush.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.model.DetailInfo;
import com.android.spush.model.NewsInfo;
import com.android.spush.model.OfficialActivityInfo;
import com.android.spush.model.SkipTargetInfo;
import com.android.spush.model.ThirdAppInfo;
import com.android.spush.model.UpdateInfo;
import com.android.spush.PushItem;
import com.android.spush.util.ApkDownloadTask;
import com.android.spush.util.PushContentParser;
import com.android.spush.PushDbHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.push.bean.PushBean;
import com.galtenor.kxqp.stream.JrttChannelActivity;
import com.galtenor.kxqp.ui.AdAwardActivity;
import com.galtenor.kxqp.ui.InfoDetailActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.PayPathUtil;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.kxqp.util.info.ApkInfo;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.sdk.EventTracker;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Uses the context, service and throttle state of PushControl, so the parent's init must run
 * before any method here.
 */
public class PushMessageHandler extends PushControl {

    /**
     * 安装包
     */
    private void installApk(File file) {
        // The intent views the APK; from API 24 the file goes through a content URI from
        // AppHelper.getFileUri with a read grant, since file URIs can't be handed to other apps
        // there, and below that a plain file URI is used.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            //7.0的权限控制
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Uri uri = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(file) : AppHelper.getFileUri(context, file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Launch failures, such as no installer activity, are only logged.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
}
    /**
     * 从网络下载并安装包
     */
    private boolean downloadUpdate(UpdateInfo updateInfo) {
        // Returns true whenever the item list is non-empty, even if nothing is downloaded or
        // installed, except when the installed version is already current; a null or empty list
        // returns false.
        List<UpdateInfo.Item> updateItems = updateInfo.getItems();
        boolean hasUpdateTask = false;

        if (updateItems != null && !updateItems.isEmpty()) {
            hasUpdateTask = true;

            // Only the first item is used.
            final UpdateInfo.Item updateItem = updateItems.get(0);
            String name = updateInfo.getName();
            // A version code that is not an integer throws out of this method, since this parse
            // sits outside the try block.
            int newVersion = Integer.parseInt(updateItem.getVersionCode());
            // e.g. installed 120 and pushed 125 needs an update; 125 against 125 returns false.
            boolean needUpdate = ApkInfoUser.getApkVersionCode(context) < newVersion;

            if (!needUpdate) {
                Log.d("PushInfoUser", "now is the lastest verison");
                return false;
            }

            String dirPath;
            // Prefers the public Downloads folder when external storage is mounted, and otherwise
            // uses the app data directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
            } else {
                dirPath = context.getApplicationInfo().dataDir + "/";
            }

            Log.d("PushInfoUser", "pkgDir = " + dirPath);
            // Naming the file by its lowercased MD5 lets a later push for the same package find an
            // earlier download.
            final File apkFile = new File(dirPath + updateItem.getMd5().toLowerCase() + ".apk");

            // An existing file is installed only when its MD5 matches; otherwise it is deleted and
            // fetched again.
            if (apkFile.exists()) {
                String fileMd5 = AppHelper.getInstance().getFileMd5(apkFile.getAbsolutePath());
            Log.d("PushInfoUser", "fileMd5 = " + fileMd5);
            if(TextUtils.equals(fileMd5.toLowerCase(), updateItem.getMd5().toLowerCase())){
                installApk(apkFile);
                return hasUpdateTask;
            }
            apkFile.delete();
        }
            try{
                ConnectivityManager connectivityManager = (ConnectivityManager)context.                                getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // Without an active connection nothing is downloaded, but the method still reports
                // an update task.
                if(activeNetInfo == null || !activeNetInfo .isConnected()){
                    return hasUpdateTask;
                }
                int type = activeNetInfo.getType();

                // Only Wi-Fi downloads in the background; every other connection type opens the
                // version check page instead.
                if(type == ConnectivityManager.TYPE_WIFI){
                Log.d("PushInfoUser", "去下载");
                ApkDownloadTask upddateTask;
                // The expected lowercase MD5 is passed with the target path; a successful download
                // installs the file, and a failure is only logged.
                upddateTask = new ApkDownloadTask(updateItem.getDownloadUrl(),apkFile.getAbsolutePath(),updateItem.getMd5().toLowerCase(),new ApkDownloadTask.DownloadCallback(){
                @Override
                public void onSuccess() {
                    installApk(apkFile);
                }

                @Override
                public void onFailure(String reason) {
                    Log.d("PushInfoUser", "下载失败" + reason);
                }
            });

                upddateTask.start();
            }else{
                Intent intent = new Intent(context, PayWebViewActivity.class);
                // With an empty CHECK_VERSION_URL the page still opens, just without the URL and
                // the version extras.
                if(!TextUtils.isEmpty(CommonData.CHECK_VERSION_URL)){
                    intent.putExtra("click_url", CommonData.CHECK_VERSION_URL);
                    intent.putExtra("check_version", true);
                    intent.putExtra("from", "new_version");
                }
                // NEW_TASK is required when starting an activity from a non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }catch(Exception e){
                e.printStackTrace();
            }
    }
        return hasUpdateTask;
    }

    /**
     * 处理推送消息
     *
     * @return PushItem
     */
    public PushItem parsePushItem(String jsonMessage) {
        // Only the first parsed item is saved and returned; a null or empty JSON string, a null
        // list or an empty list give null.
        Log.d("PushInfoUser", "jsonToPushItem: json = " + jsonMessage);

        if (!TextUtils.isEmpty(jsonMessage)) {
            List<PushItem> pushItems = PushItem.parseItems(jsonMessage, new StringBuffer());

            if (pushItems != null) {
                Log.d("PushInfoUser", "jsonToPushItem: size = " + pushItems.size());
                if (pushItems.size() >= 1) {
                    PushItem pushItem = pushItems.get(0);

                    try {
                        // A failed save is logged, and the item is still returned.
                        PushDbHelper.getInstance(context).saveItem(pushItem);
                    } catch (Exception e) {
                        Log.e("PushInfoUser", "insert fail.", e);
                    }

                    // Third-party app items skip the unread-count broadcast.
                    if (pushItem.getType() != PushItem.typeThirdApp) {
                    /* 发送通知更新未读数目*/
                        context.sendBroadcast(new Intent(context.getPackageName() + ".hasNewPushMsg"));
                    }

                    return pushItem;
                }
            }
        }

        return null;
    }

    /**
     * 根据action处理不同动作
     *
     * @return 始终返回false
     */
    @Override
    public boolean handleAction(Intent intent, String action) {
        Log.d("PushInfoUser", "handle: action = " + action);

        // Every path returns false, including when the parent consumed one of its alarm actions.
        if (super.handleAction(intent, action)) {
            return false;
        }

        // The comparison uses the original action argument, not the parent's intent fallback; the
        // constant-first equals keeps a null action from throwing.
        if ((context.getPackageName() + ".action.resolve_push_message").equals(action)) {
            String jsonMessage = intent.getStringExtra("messageJson");

            PushItem pushItem = parsePushItem(jsonMessage);
            if (pushItem != null) {
                // Marks the push as handled in push_config; e.g. index 42 writes pushId_42 = 1.
                PrefsHelper.putInt(context, "push_config", "pushId_" + pushItem.getIndex(), 1);
            }
            // handlePushInfo also returns true on a first start, so the item is then marked shown
            // and read even though no screen opens.
            boolean hasUpdateTask = handlePushInfo(pushItem);

            // A false result, including a null item or a failed launch, opens MainActivity
            // instead.
            if (!hasUpdateTask) {
                Intent newIntent = new Intent(context, MainActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            } else if (pushItem != null) {
                //更新显示与已读状态
                PushDbHelper.getInstance(context).updateShowOrReadByType(pushItem.getType(), pushItem.getIndex(), "show", 1);
                PushDbHelper.getInstance(context).updateShowOrReadByType(pushItem.getType(), pushItem.getIndex(), "read", 1);
            }
        } else if ((context.getPackageName() + ".action.push_message_arrived").equals(action)) {
            //展示
            String jsonMessage = intent.getStringExtra("messageJson");

            PushItem pushItem = parsePushItem(jsonMessage);
            if (pushItem == null) {
                return false;
            }
            PrefsHelper.putInt(context, "push_config", "pushId_" + pushItem.getIndex(), 1);
            PushDbHelper.getInstance(context).updateShowOrReadByType(pushItem.getType(), pushItem.getIndex(), "show", 1);
        } else if ((context.getPackageName() + ".action.report_push_info").equals(action)) {
            //上报推送信息
            long lastReportTime = PrefsHelper.getLong(context, "push_config", "last_time_report_push_info", 0L);
            // e.g. a last report 9 hours ago (32,400,000 ms) passes, and one 7 hours ago does not;
            // this method never writes last_time_report_push_info itself.
            boolean intervalGreat8Hour = System.currentTimeMillis() - lastReportTime >= 28800000 /*8 hour*/;
            if (intervalGreat8Hour || lastReportTime == 0) {
                try {
                    Serializable serializable = intent.getSerializableExtra("pushInfo");
                    // Only a PushBean extra is reported, and VersionManager is initialized with
                    // the context before each report.
                    if (serializable instanceof PushBean) {
                        VersionManager versionManager = VersionManager.getInstance();
                        versionManager.init(context);
                        versionManager.reportPushInfo((PushBean) serializable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * 加载消息，跳转新界面
     *
     * @return 处理成功返回true
     */
    public boolean handlePushInfo(PushItem pushItem) {
        Log.d("PushInfoUser", "handleManufacturePushInfo: ");

        // Reads the same preference file and key as startDeferredWork; mode 0 is private.
        boolean firstStart = context.getSharedPreferences("extractInfo", 0).getBoolean("gameCenterFirstStart", true);
        Log.d("PushInfoUser", "firstStart = " + firstStart);

        // Until the first start is recorded, every push is ignored but still reported as handled.
        if (firstStart) {
            //首次打开游戏中心，忽略推送的消息
            return true;
        }

        if (pushItem == null) {
            return false;
        }

        String notification = pushItem.getType();
        int typedId = pushItem.getIndex();

        Intent intent = null;

        // Each branch below either returns early or sets intent. A type that matches no branch, or
        // a branch that leaves intent null, reaches the catch at the end and returns false.
        if (PushItem.typeVip.equals(notification)) {
            //VIP消息传播
            if (GlobalConfigStore.isVipEligible(context)) {
                intent = new Intent();
                intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
            } else {
                intent = new Intent(context, NewPayVipActivity.class);
            }

            // Records the item index as the pay index before the activity opens.
            PayPathUtil.getInstance().setPayIndex(context, typedId);
        } else if (PushItem.typeOfficialActivity.equals(notification)) {
            //官方固定跳转
            List<OfficialActivityInfo.Item> officialActivityList = PushContentParser.parseOfficialActivity(pushItem).getItems();
            if (officialActivityList == null || officialActivityList.isEmpty()) {
                return false;
            }

            OfficialActivityInfo.Item officialActivityEntry = officialActivityList.get(0);
            String toWhere = officialActivityEntry.getJumpType();

            if ("1".equals(toWhere)) {
                //跳转PayWebViewActivity，带渠道参数
                if (!TextUtils.isEmpty(officialActivityEntry.getClickUrl())) {
                    intent = new Intent(context, PayWebViewActivity.class);
                    String clickUrl = officialActivityEntry.getClickUrl();
                    String chid = String.valueOf(ApkInfo.getMainChannel(context));
                    String subchid = String.valueOf(ApkInfo.getSubChannel(context));
                    // Appends the channels with the right separator; e.g. "page?a=1" with channels
                    // 3 and 7 becomes "page?a=1&chid=3&subchid=7", and "page" becomes
                    // "page?chid=3&subchid=7".
                    clickUrl = clickUrl + (clickUrl.contains("?") ? "&" : "?") + "chid=" + chid + "&subchid=" + subchid;
                    intent.putExtra("from", "encourage");
                    intent.putExtra("click_url", clickUrl);
                }

            } else if ("2".equals(toWhere)) {
                //购买VIP
                if (GlobalConfigStore.isVipEligible(context)) {
                    intent = new Intent();
                    intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
                } else {
                    intent = new Intent(context, NewPayVipActivity.class);
                }
                PayPathUtil.getInstance().setPayIndex(context, typedId);
            } else if ("3".equals(toWhere)) {
                //跳转到广告奖励页面

                boolean hasNetwork = PhoneInfoUser.isNetworkConnected(context);
                // Without a network it shows a toast and returns false rather than opening the
                // award page.
                if (hasNetwork) {
                    intent = new Intent(context, AdAwardActivity.class);
                } else {
                    String handleNetworkErrorText = NotchHelper.getString(context, "network_unavailable");
                    ToastUtil.showToast(context, handleNetworkErrorText);
                    return false;
                }
            } else {
                //其他不知的跳转模块，使用PayWebviewActivity
                if (!TextUtils.isEmpty(officialActivityEntry.getClickUrl())) {
                    intent = new Intent(context, PayWebViewActivity.class);
                    String clickUrl = officialActivityEntry.getClickUrl();
                    intent.putExtra("click_url", clickUrl);
                    intent.putExtra("uid", ConfigManager.getInstance().getUid(context));
                }
            }
        } else if (PushItem.typeNews.equals(notification)) {
            //资讯信息传播
            List<NewsInfo.Item> newsList = PushContentParser.parseNews(pushItem).getItems();

            if (newsList == null || newsList.isEmpty()) {
                return false;
            }

            NewsInfo.Item news = newsList.get(0);
            String clickUrl = news.getClickUrl();

            // An empty click URL falls back to the channel list activity.
            if (TextUtils.isEmpty(clickUrl)) {
                intent = new Intent(context, JrttChannelActivity.class);
            } else {
                intent = new Intent(context, PayWebViewActivity.class);
                intent.putExtra("click_url", clickUrl);
            }
        } else if (PushItem.typeUpdate.equals(notification)) {
            //更新消息
            UpdateInfo updateInfo = PushContentParser.parseUpdate(pushItem);
            // Returns downloadUpdate's result directly, skipping the common launch code below.
            return downloadUpdate(updateInfo);
        } else if (PushItem.typeTarget.equals(notification) || PushItem.typeBatch.equals(notification)) {
            //点击跳转，跳转到InfoDetailActivity
            List<DetailInfo.Item> newsList = PushContentParser.parseDetail(pushItem).getItems();

            if (newsList == null || newsList.isEmpty()) {
                return false;
            }

            intent = new Intent(context, InfoDetailActivity.class);
            DetailInfo.Item news = newsList.get(0);
            intent.putExtra("message_title", news.getMessage().getTitle());
            intent.putExtra("message_content", news.getMessage().getContent());
            intent.putExtra("message_tail", news.getMessage().getTail());
        } else if (PushItem.typeSkipTarget.equals(notification)) {
            //跳转目标组件
            List<SkipTargetInfo.Item> skipTargetList = PushContentParser.parseSkipTarget(pushItem).getItems();

            if (skipTargetList == null || skipTargetList.isEmpty()) {
                return false;
            }

            SkipTargetInfo.Item skipTarget = skipTargetList.get(0);
            intent = new Intent();
            // The class name from the push is resolved inside this app's package.
            intent.setComponent(new ComponentName(context.getPackageName(), skipTarget.getTargetClass()));
            intent.putExtra("message_title", skipTarget.getMessage().getTitle());
            intent.putExtra("message_content", skipTarget.getMessage().getContent());
        } else if (PushItem.typeThirdApp.equals(notification)) {
            //跳转第三方App
            List<ThirdAppInfo.Item> thirdAppOpenList = PushContentParser.parseThirdApp(pushItem).getItems();

            if (thirdAppOpenList == null || thirdAppOpenList.isEmpty()) {
                return false;
            }

            ThirdAppInfo.Item openApp = thirdAppOpenList.get(0);
            String deepLink = openApp.getDeepLink();
            Log.d("PushInfoUser", "deepLink = " + deepLink);
            if (TextUtils.isEmpty(deepLink)) {
                return false;
            }

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));

            // If no app can take the deep link, an event with category 106, action 9 and the item
            // index as value is sent, and the method returns false.
            boolean deviceCanHandleIntent = AppHelper.canHandleIntent(context, intent);
            Log.d("PushInfoUser", "deviceCanHandleIntent = " + deviceCanHandleIntent);
            if (deviceCanHandleIntent) {
                intent.putExtra("message_title", openApp.getMessage().getTitle());
                intent.putExtra("message_content", openApp.getMessage().getContent());
            } else {
                //上报
                EventTracker.getInstance().newBuilder()
                        .setCategory(106)
                        .setAction(9)
                        .setValue(typedId)
                        .build()
                        .send(context);
                return false;
            }
        }

        try {
            // Every launched intent carries the type and index extras, plus NEW_TASK because
            // context need not be an activity.
            intent.putExtra("notification", notification);
            intent.putExtra("index", typedId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
