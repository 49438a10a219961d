package com.galtenor.kxqp.platforms;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.CustomPopupWindow;
import com.galtenor.kxqp.ui.IconAnimation;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.appmanager.util.AppInstallChecker;
import com.galtenor.appmanager.util.AppLaunchChecker;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.DownloadProgressHelper;
import com.galtenor.appmanager.util.InstallPrepHelper;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.StatisticsHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppShortcutGridAdapter extends ShortcutBaseAdapter {

    public int splashPostion;
    protected Context mContext;
    public boolean onPause;
    private IconAnimation iconAnimation;

    public boolean isDeleState;
    public boolean needAddPriv;
    private View mLastUserView;
    private DataChangeListener mDataListener;
    public static List<GameInfo> recommNum;
    public static PopupWindow mPopupWindow = null;
    private CustomPopupWindow mCustomPopupWindow;

    public boolean isPrivate;

    private StatisticsHelper statistics;
    private long updateTime;
    private SharedPreferences spLock;
    private SharedPreferences spSetDele;
    private SharedPreferences spOffLineAd;
    private SharedPreferences spOffLineAdCc;

    private ActionCallback mRecomViewClickCallback;

    public boolean needMultiIcon;

    private int mListType;
    public boolean mInstallingLastUseItem;

    private List<GaltenorAppInfo> activityIconList;
    private String packageName;
    private DownloadProgressHelper mDownProgressDialogUtil;
    private boolean mDestroyed;
    private Map<String,NativeListAvd> nativeListAdMap;
    private Dialog mImportDialog;
    public boolean needDataMove;
    public boolean needWechatClean;
    private String mPkgName;
    public SplashAdCallback splshCallback;
    public BroadcastReceiver receiver;
    private List mAppList;
    Handler mHandler;

    public void reInit(Context context) {
        this.mContext = context;
        iconAnimation = new IconAnimation(mContext, this);
        spLock = mContext.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        spSetDele = mContext.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        spOffLineAd = mContext.getSharedPreferences("offLineClick", Context.MODE_PRIVATE);
        spOffLineAdCc = mContext.getSharedPreferences("OFFLINECLICKCC_FILE_NAME", Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mContext.getPackageName() + ".action.dele");
        // Every call registers receiver again for the .action.dele broadcast of this package.
        mContext.registerReceiver(receiver, intentFilter);
        // mPopupWindow is static, so this drops any window held by an earlier instance.
        mPopupWindow = null;
        mCustomPopupWindow = new CustomPopupWindow();
    }

    public void onDestroy() {
        // Set before any teardown, so code checking mDestroyed sees the adapter as gone during the
        // rest of this method.
        mDestroyed = true;
        if (splshCallback != null && splshCallback.dialogHolder != null) {
            splshCallback.dialogHolder.close();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // quitSafely exists only from API 18. Below that, the thread is not quit, but the
        // reference is still dropped.
        if (mPreStartThread != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                mPreStartThread.quitSafely();
            }
            mPreStartThread = null;
        }
        if (iconAnimation != null) {
            iconAnimation.stop();
            iconAnimation = null;
        }
        if (!LaunchWindowAnimation.getInstance().isDismissed()) {
            LogUtil.d("AppShortcutGridAdapter", "onDestroy: LaunchWindowAnimation disMissDialog: ");
            LaunchWindowAnimation.getInstance().dismissDialog();
        }

        // recommNum is static and holds the list passed to setRecommNum itself, so clearing it
        // empties that caller's list and the list every other instance sees.
        if (recommNum != null) {
            recommNum.clear();
        }
        if (mAppList != null) {
            mAppList.clear();
        }
    }

    private class ViewHolder {
        RelativeLayout root;
        FrameLayout iconContainer;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView deleteView;
        TextView label;
        ImageView moreIcon;
        ImageView lockIcon;
    }

    private class AddHolder {
        RelativeLayout root;
        ImageView icon;
        TextView title;
    }

    private class ActivityViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView badgeView;
        TextView nameText;
        int position;
    }

    private class DataMoveHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView deleteView;
        TextView label;
    }

    private class DownloadingHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView deleteView;
        ImageView cornerIcon;
        TextView label;
        CircleProgressView progressView;
        GifView gifView;
    }

    class ProgressHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView cornerView;
        ImageView deleteView;
        CircleProgressView progressView;
        TextView label;
        ImageView advHintImage;
        GifView gifView;
        int position;

        private ProgressHolder() {}
    }

    private class GroupHolder {
        LinearLayout container;
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        TextView label;
        ImageView extraIcon1;
        ImageView extraIcon2;
        ImageView extraIcon3;
        ImageView extraIcon4;
        ImageView extraIcon5;
        ImageView extraIcon6;
        boolean expanded;
    }

    /** Collects the apps that still have room for another copy and are flagged to show the "one more" icon. */
    public void initOneMoreList() {
        // When the feature is off, the list is left as it was, which may be null or hold earlier
        // entries.
        if (!GlobalConfigStore.isOneMoreIconEnabled(mContext)) {
            return;
        }
        if (oneMoreList == null) {
            oneMoreList = new ArrayList<GaltenorAppInfo>();
        } else {
            oneMoreList.clear();
        }
        // VIP users never get the one-more icon, so the list stays empty.
        if (VipManager.isVip(mContext)) {
            oneMoreList.clear();
        } else {
            for (int i = 0; i < mAppList.size(); i++) {
                GaltenorAppInfo info = (GaltenorAppInfo) mAppList.get(i);
                int size = checkAppCount(info);
                Boolean showOneMoreIcon = PrefsHelper.getBoolean(
                        mContext, "about_one_more_icon",
                        "is_show_one_more_icon_pkg_" + info.getAppPackageName(),
                        false);
                // An app qualifies only when checkAppCount returns below 10 and its own
                // per-package flag is set; the flag defaults to false.
                if (size < 10 && showOneMoreIcon) {
                    oneMoreList.add(info);
                }
            }
        }

    }

    public void lastUseItemAnimation() {
        LogUtil.d("AppShortcutGridAdapter", "lastUseItemAnimation: " + iconAnimation);
        if (iconAnimation.canAnimateLastUse()) {
            AppFlags.lastUseAnimating = true;
            // Removing message 4 before sending keeps a single animation request queued.
            mHandler.removeMessages(4);
            Message message = mHandler.obtainMessage(4);
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void notifyData() {
        notifyDataSetChanged();
        // An empty grid tells the host to hide the switch button, with behavior 2 and GONE.
        // Nothing is sent when mContext is null.
        if (getCount() == 0) {
            Intent intent = new Intent(packageName + ".action.switch.button");
            intent.putExtra("behavior", 2);
            intent.putExtra("view_gone_visible", android.view.View.GONE);
            if (mContext != null) {
                mContext.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        LogUtil.d("AppShortcutGridAdapter", "notifyDataSetChanged: ");
        // The listener runs after the base adapter has been notified, so it sees the new data.
        if (mDataListener != null) {
            mDataListener.onDataChanged();
        }
    }

    public void onClickCallback(GaltenorAppInfo info) {
        LogUtil.d("AppShortcutGridAdapter", "onClickCallback: " + Thread.currentThread().getName());
        // Locked apps outside the private space go through the unlock screen first
        if (AppInstallChecker.getInstance().isLocked(mContext, info) && !isPrivate) {
            Intent intent = new Intent("show_lock_app");
            if (Build.VERSION.SDK_INT >= 4) {
                // Limits the lock screen intent to this app's own package.
                intent.setPackage(mContext.getPackageName());
            }
            Bundle bundle = new Bundle();
            bundle.putString("path", info.getPath());
            bundle.putString("iconPath", info.getIconPath());
            bundle.putString("packageName", info.getAppPackageName());
            bundle.putInt("uid", info.getUid());
            bundle.putBoolean("arm64", info.isArm64());
            // ralArm64 is sent as true only when the app is also arm64.
            bundle.putBoolean("ralArm64", info.isRalArm64() && info.isArm64());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            startApp(info);
        }
    }

    private boolean isShowDelete;
    private HandlerThread mPreStartThread;
    private ArrayList<GaltenorAppInfo> oneMoreList;

    public void setmLastUserView(View mLastUserView) {
        this.mLastUserView = mLastUserView;
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (mCustomPopupWindow != null) {
            mCustomPopupWindow.onConfigurationChanged(configuration);
        }
    }

    public interface ActionCallback {
        void onAction();
    }

    public boolean onResume() {
        boolean isclicked = false;
        LogUtil.d("AppShortcutGridAdapter", "onResume");
        if (splshCallback != null && splshCallback.dialogHolder != null) {
            splshCallback.dialogHolder.paused = false;
            LogUtil.d("AppShortcutGridAdapter", "splashCallback.isClick= " + splshCallback.firstClick);
            // firstClick is consumed once here. When it was set, the rest of the resume handling
            // is skipped and true is returned.
            if (splshCallback.firstClick) {
                splshCallback.firstClick = false;
                splshCallback.dialogHolder.allowDismiss = true;
                splshCallback.onAppOpen();
                splshCallback.dialogHolder.close();
                isclicked = true;
            }
        }
        if (isclicked == false) {
            iconAnimation.stop();
            long installBeginTime = InstallPrepHelper.getInstance().getInstallBeginTime();
            long installDuration = System.currentTimeMillis() - installBeginTime;
            // The launch window is only dismissed once more than 3000 ms separate now from the
            // install start. Math.abs makes this hold whichever way the difference points.
            if (!AppFlags.launchWindowHandled && !AppFlags.keepLaunchWindow
                    && !LaunchWindowAnimation.getInstance().isDismissed() && Math.abs(installDuration) > 3000) {
                AppFlags.launchWindowHandled = false;
                LaunchWindowAnimation.getInstance().stopAnimation();
                LogUtil.d("AppShortcutGridAdapter", "onResume: LaunchWindowAnimation disMissDialog: ");
                LaunchWindowAnimation.getInstance().dismissDialog();
            }


        }

        return isclicked;
    }

    public boolean onPause() {
        return onPause(20);
    }

    public boolean onPause(int time) {
        boolean isEvent = false;
        LogUtil.d("AppShortcutGridAdapter", "onPause: time = " + time);
        // The flag skips exactly one pause and is cleared. That pause does not schedule message 6.
        if (AppFlags.skipNextPause) {
            AppFlags.skipNextPause = false;
            return isEvent;
        }
        onPause = true;
        if (splshCallback != null && splshCallback.dialogHolder != null) {
            if (splshCallback.dialogHolder.fullDialog != null) {
                if ((splashPostion == 2 || splashPostion == 3)) {
                    LogUtil.d("AppShortcutGridAdapter", "onPause dismiss");
                    // For these two packages, message 16 fires after 300 ms and the launch window
                    // closes after 400 ms. Every other package gets message 17 after 5 s. onStop
                    // cancels both messages if they have not fired.
                    if (mPkgName != null && (TextUtils.equals(mPkgName,"com.tencent.karaoke") || TextUtils.equals(mPkgName,"com.smile.gifmaker"))) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (iconAnimation != null) {
                                    iconAnimation.stop();
                                }
                                if (!LaunchWindowAnimation.getInstance().isDismissed()) {
                                    LogUtil.d("AppShortcutGridAdapter", "run: LaunchWindowAnimation disMissDialog: ");
                                    LaunchWindowAnimation.getInstance().dismissDialog();
                                }

                            }
                        }, 400);
                        mHandler.removeMessages(16);
                        mHandler.sendEmptyMessageDelayed(16, 300);
                    } else {
                        mHandler.removeMessages(17);
                        mHandler.sendEmptyMessageDelayed(17, 5 * 1000);

                    }
                }
            }
            // While the first click is pending, the dialog cannot be dismissed and is marked
            // paused. onResume reverses both flags and closes it.
            if (splshCallback.firstClick) {
                splshCallback.dialogHolder.allowDismiss = false;
                splshCallback.dialogHolder.paused = true;
                isEvent = true;
            }
        }

        // Removing message 6 first keeps at most one pending. The delay is five minutes in
        // long-pause mode, otherwise time seconds; the default of 20 gives 20000 ms.
        removeMessage(6);
        mHandler.sendEmptyMessageDelayed(6, AppLaunchChecker.useLongPauseDelay() ? TimeUnit.MINUTES.toMillis(5) : time * 1000);

        return isEvent;
    }

    public void onStop() {
        if (mHandler != null) {
            mHandler.removeMessages(16);
            mHandler.removeMessages(17);
        }
        // keepLaunchWindow spares the launch window for one stop only and is then cleared.
        if (!AppFlags.keepLaunchWindow) {
            LogUtil.d("AppShortcutGridAdapter", "onStop: LaunchWindowAnimation disMissDialog: ");
            LaunchWindowAnimation.getInstance().dismissDialog();
        } else {
            AppFlags.keepLaunchWindow = false;
        }


        if (splshCallback != null && splshCallback.dialogHolder != null) {
            if (splshCallback.dialogHolder.fullDialog != null
                    && splshCallback.dialogHolder.fullDialog.isShowing()) {
                if (iconAnimation != null) {
                    iconAnimation.stop();
                }
                LogUtil.d("AppShortcutGridAdapter", "onStop: dialogHolder.fullDialog dismiss");
                splshCallback.dialogHolder.fullDialog.dismiss();
            }
        }
    }

    public void onStart() {
        LogUtil.d("AppShortcutGridAdapter", "onStart");
    }

    public void showImportDialog(final String webId, final int type) {
        // Dismisses any dialog still showing, so at most one import dialog exists.
        if (mImportDialog != null && mImportDialog.isShowing()) {
            mImportDialog.dismiss();
        }
        String leftText = mContext.getString(AppResources.StringRes.import_now);
        String rightText = mContext.getString(AppResources.StringRes.dialog_cancel);
        String msg = mContext.getString(AppResources.StringRes.import_line_camera);
        mImportDialog = DialogUtil.createDialog(mContext, msg, false, rightText, leftText, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    mImportDialog = null;
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    mImportDialog = null;
                }
                // Only the right-button callback imports; the left one just closes. The
                // list-changed broadcast is sent whether the import worked or not.
                GaltenorAppInfo importApp = VersionManager.getInstance().importApp(webId, type);
                String tips = importApp != null ? mContext.getString(AppResources.StringRes.add_success) : mContext.getString(AppResources.StringRes.add_fail);
                Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext.getPackageName() + VersionManager.ACTION_APP_LIST_CHANGED);
                intent.putExtra("type", VersionManager.TYPE_APP_IMPORTED);
                mContext.sendBroadcast(intent);
            }
        });
        if (mImportDialog != null) {
            // Not cancelable, so only the two buttons can close it.
            mImportDialog.setCancelable(false);
        }
        if (mImportDialog != null && !mImportDialog.isShowing()) {
            mImportDialog.show();
        }
    }

    public void onClickNativeListAdItem(NativeListAvd nativeAd, String gameId, ViewGroup viewParent) {
        if (activityIconList == null || activityIconList.size() == 0) {
            return;
        }
        addClickActivityIconName(gameId);
        // The clicked view sits at the first type-8 position plus the index of gameId in
        // activityIconList. If gameId is not found, the first activity item is used.
        int startPos = AppShortcutGridAdapter.this.getItemViewStartIndexByType(8);
        int clickedAdPosition = startPos;
        for (int i = 0; i < activityIconList.size(); i++) {
            if (TextUtils.equals(gameId, activityIconList.get(i).getGameId())) {
                clickedAdPosition += i;
                break;
            }
        }
        LogUtil.e("AppShortcutGridAdapter", "index :" + clickedAdPosition + "  appname:" + activityIconList.get(clickedAdPosition - startPos).getAppName());
        // getChildAt takes a child index, which equals the adapter position only while the grid's
        // first item is its first child.
        View view = viewParent.getChildAt(clickedAdPosition);
        if (view == null) {
            return;
        }
        Object object = view.getTag();
        DownloadingHolder holder = object instanceof DownloadingHolder ? (DownloadingHolder) object : null;
        // Only DownloadingHolder items have their corner icon hidden; other views are left alone.
        if (holder == null) {
            return;
        }
        holder.cornerIcon.setVisibility(View.GONE);
    }

    /**
     * Moves the app at grid position {@code source} to grid position {@code target}.
     */
    public void refreshList(int target, int source) {
        if (mAppList == null) {
            return;
        }
        // Grid positions include the leading special items, which are not part of mAppList
        target = target - (needAddPriv ? 1 : 0);
        source = source - (needAddPriv ? 1 : 0);
        // Each enabled leading item shifts positions by one, and the order of these subtractions
        // does not matter. Example: with needAddPriv and needDataMove set, grid position 5 maps to
        // list index 3.
        target = target - (needMultiIcon ? 1 : 0);
        source = source - (needMultiIcon ? 1 : 0);
        target = target - (needDataMove ? 1 : 0);
        source = source - (needDataMove ? 1 : 0);
        target = target - (needWechatClean ? 1 : 0);
        source = source - (needWechatClean ? 1 : 0);
        // Only source is range-checked. Target must map into 0..size-1, or List.add throws
        // IndexOutOfBoundsException.
        if (source >= mAppList.size() || source < 0) {
            return;
        }
        int positionOne = target;
        int positionTwo = source;
        GaltenorAppInfo appInfo = (GaltenorAppInfo) mAppList.get(positionTwo);
        LogUtil.d("AppShortcutGridAdapter", "refreshList: " + positionTwo + " , " + positionOne + " , " + appInfo);
        // Moves the item by inserting it first and then removing it. When moving forward, it is
        // inserted one past the target, so removing the earlier original shifts it back onto the
        // target. Example: [A,B,C,D] with source 1 and target 3 becomes [A,B,C,D,B] and then
        // [A,C,D,B].
        if (positionTwo < positionOne) {
            mAppList.add(positionOne + 1, appInfo);
            mAppList.remove(positionTwo);
        } else {
            mAppList.add(positionOne, appInfo);
            mAppList.remove(positionTwo + 1);
        }
    }

    public void removeMessage(int what) {
        mHandler.removeMessages(what);
    }

    public void startApp(GaltenorAppInfo appInfo) {
        startApp(appInfo, false);
    }

    public void showDownloadProgressBar(Context context) {
        if (mDownProgressDialogUtil != null) {
            mDownProgressDialogUtil.showProgress(context, mDownProgressDialogUtil.getProgress());
        }
    }

    public void setDialogProgress(Context context, int precent) {
        if (mDownProgressDialogUtil != null) {
            mDownProgressDialogUtil.showProgress(context, precent);
        }
    }

    public void setDownloadProgress(String name, int status, int processd) {
        if (name == null || activityIconList == null || activityIconList.isEmpty()) {
            return;
        }
        int index = 0;
        boolean contains = false;
        for (GaltenorAppInfo appInfo : activityIconList) {
            if (name.equals(appInfo.getGameId())) {
                // indexOf finds the first element equal to appInfo, which is the one this loop
                // matched unless an earlier element compares equal.
                index = activityIconList.indexOf(appInfo);
                contains = true;
                break;
            }
        }
        if (contains) {
            GaltenorAppInfo app = activityIconList.get(index);
            switch (status) {
                case 4:
                    app.setDownloadStatus(4);
                    VersionManager.getInstance();
                    break;
                case 2:
                    app.setDownloadStatus(2);
                    if (app.getDownloadStatus() != 4) {
                        app.setDownloadStatus(2);
                    }
                    break;
                case 0:
                    // Status 4 is kept once reached, so a late progress event cannot move the item
                    // back to 2.
                    if (app.getDownloadStatus() != 4) {
                        app.setDownloadStatus(2);
                        // Progress only rises, so out-of-order smaller values are ignored.
                        if (processd > app.getDownloadProgress()) {
                            app.setDownloadProgress(processd);
                        }
                    }
                    break;
                case 1:
                    app.setDownloadStatus(1);
                    if (processd > app.getDownloadProgress()) {
                        app.setDownloadProgress(processd);
                    }
                    break;
                case 6:
                    app.setDownloadStatus(6);
                    break;
                default:
            }
            activityIconList.set(index, app);
            long nowTime = System.currentTimeMillis();
            // Throttle plain progress updates to one refresh per second
            if (status != 4
                    && status != 2
                    && status != 6
                    && nowTime - updateTime < 1000
                    && processd <= 90) {
                return;
            }
            // updateTime moves only when a refresh happens, so dropped updates do not extend the
            // one-second window.
            updateTime = nowTime;
            notifyDataSetChanged();
        }

    }

    public void setInstallingLastUseItem(boolean installing) {
        setInstallingLastUseItem(installing, true);
    }

    public void setInstallingLastUseItem(boolean installing, boolean isSkipByFlag) {
        // Finishing an install while the animation runs hands the end off to message 5 instead of
        // stopping here.
        if (mInstallingLastUseItem && iconAnimation.isRunning() && !installing) {
            mHandler.removeMessages(5);
            mHandler.sendEmptyMessage(5);
        } else {
            // Finishing without a running animation stops it at once. The launch window is closed
            // only when isSkipByFlag is true, which the one-argument overload always passes.
            if (mInstallingLastUseItem && !installing) {
                iconAnimation.setRunning(false);
                iconAnimation.stop();
                if (!LaunchWindowAnimation.getInstance().isDismissed()) {
                    LogUtil.d("AppShortcutGridAdapter", "setInstallingLastUseItem: LaunchWindowAnimation disMissDialog: " + isSkipByFlag);
                    if (isSkipByFlag) {
                        LaunchWindowAnimation.getInstance().dismissDialog();
                    }
                }
            }
        }

        mInstallingLastUseItem = installing;
    }

    public void setRecommNum(List<GameInfo> list) {
        // A null list is ignored, and the previous recommendation list stays.
        if (list != null) {
            recommNum = list;
        }
    }

    public void setRecommNum2(List<GameInfo> list) {
        if (list != null) {
            recommNum = list;
        }
    }

    public void setDataChangeListener(DataChangeListener listener) {
        mDataListener = listener;
    }

    public void setIsDelete(boolean isDele) {
        isDeleState = isDele;
        notifyDataSetChanged();
    }

    public void setIsShowDelete() {
        int deletableCount = deletabaleItemCount();
        // Toggling only happens when at least one item can be deleted; otherwise the state and the
        // grid stay unchanged.
        if (deletableCount > 0) {
            isShowDelete = !isShowDelete;
            notifyDataSetChanged();
        }
    }

    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    public void setListType(int mListType) {
        this.mListType = mListType;
    }

    public void setStatistics(StatisticsHelper statistics) {
        this.statistics = statistics;
    }

    public void sendClickAddRecomApp() {
        LogUtil.d("AppShortcutGridAdapter", "sendClickAddRecomApp");
        Intent guideIntent = new Intent(packageName + ".action.switch.button");
        guideIntent.putExtra("behavior", 4);
        mContext.sendBroadcast(guideIntent);
    }

    public void sendClickAddRecomAppMinify() {
        LogUtil.d("AppShortcutGridAdapter", "sendClickAddRecomAppMinify");
        Intent guideIntent = new Intent(packageName + ".action.show.guide");
        mContext.sendBroadcast(guideIntent);
    }

    public void setRecomViewClickCallback(ActionCallback callback) {
        mRecomViewClickCallback = callback;
    }

    public void setActivityIconList(List<GaltenorAppInfo> list) {
        // The items are copied into the existing list, so later changes to the caller's list do
        // not reach the adapter.
        activityIconList.clear();
        activityIconList.addAll(list);
    }

    public void putNativeListAd(String gameId, NativeListAvd nativeListAd) {
        nativeListAdMap.put(gameId, nativeListAd);
    }
}
