/*
 * Runs the launch screen: it gets privacy consent, picks an A/B display style, checks free storage
 * and update state, and then hands off to a navigation or main activity before finishing itself.
 * onCreate reads several multi-process SharedPreferences files, registers receivers, starts a
 * background service, and then either shows the privacy dialog or calls startInit, which runs
 * initStart. initStart takes one of two branches chosen by mNavEnabled: a first-run branch that
 * opens NavActivity2 or MainActivity and sends an init request to SmtServService, and a branch
 * that works out the guide state and starts MainActivity. mHandler carries the deferred steps on
 * the main thread (init request, version check, entering main, delayed finish), and broadcast
 * receivers react to service completion actions, download progress and Home presses. Many fields
 * are static, so values such as mFromCkService, mInitStarted and mInitDone survive into later
 * instances in the same process.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.ExportBaseActivity;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.service.DynamicJarProcessService;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.NavActivity2;
import com.galtenor.appmanager.util.ActivityConfigurator;
import com.galtenor.appmanager.util.ApkDownloadCompleteReceiver;
import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.ApkUpdateUtils;
import com.galtenor.appmanager.util.BlackListProvider;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.PrivacyDialogHelper;
import com.galtenor.kxqp.utils.ApkInfoReader;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;
import com.galtenor.kxqp.utils.LaunchRecorder;
import com.galtenor.appmanager.util.SettingsStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelloActivity extends ExportBaseActivity {
    private static String TAG = "HelloActivity";
    /**
     * Update bundle taken from the launching intent's "fromCkService" extra. While it is non-null,
     * startMainActivity does not launch MainActivity, and onCreate posts it as the data of
     * MSG_CHECK_VERSION. It is static and is cleared only by the update dialog's left button.
     */
    public static Bundle mFromCkService;
    /**
     * Filled in onCreate from isMainProcessRunning and passed to MainActivity as the "startMode"
     * extra.
     */
    private boolean mStartMode;//true主进程实例
    /**
     * Read from the "hello" prefs key "nav", defaulting to the inverse of gameCenterFirstStart.
     * False sends onCreate to the privacy dialog and makes initStart take its first-run branch.
     * onNewIntent and onResume return early while it is false.
     */
    private boolean mNavEnabled = false;
    /**
     * Guide-viewed state. Several finish paths, including the upgrade.done and mainactivity.finish
     * broadcasts and the version-check outcome, close the activity only when this is true.
     */
    private boolean mGuided = false;
    private SharedPreferences mHelloPrefs;
    private SharedPreferences mPlatformPrefs;
    private boolean mNewIntentFlag = false;//此字段用于区分首次，第二次
    private static boolean mFinishPending = false;
    /**
     * Each row holds a numeric style string at index 0 and a letter at index 1. setupAbTest picks
     * a random row, and getAbTestValueFromLetter maps a letter back to its number.
     */
    public static String[][] abTestTable = GlobalConfigStore.styleTableB;
    private final int TYPE_STRING = 1;
    private final int VERSION_MARKER = 314;

    private static boolean mInitSent = false;
    private static boolean mNeedGuide = false;
    private SharedPreferences mExtractInfoPrefs;
    private boolean mGameCenterFirstStart;

    public static boolean styleIsSeven = false;
    public static boolean styleNotNine = false;
    /**
     * When true, the handler's finish paths set mFinishPending instead of calling finish.
     */
    public static boolean mCanFinishActivity = false;
    private static boolean mUsagePermEnable = false;
    /**
     * Retry budget for MSG_WAIT_D64, decremented on every tick. Starting from 30, at most 30 ticks
     * one second apart run before startMain is forced.
     */
    private int mRetryCount = 30;
    private static int mResumeCount = 0;
    private boolean mUpdateDialogShowing = false;
    private SharedPreferences mGlobalConfigPrefs;
    /**
     * Countdown for MSG_SLOW_RUN. With 2, the first tick drops it to 1 and re-posts after 1000 ms,
     * and the second tick reaches 0 and calls initStart.
     */
    private int mCountdown = 2;

    private PrivacyDialogHelper mPrivacyDialog = null;
    /**
     * Keeps registerMainReceiver idempotent and lets onDestroy unregister mReceiver only when it
     * was registered.
     */
    private boolean mReceiverRegistered = false;

    private static boolean mFirstResume = true;
    private static boolean mAbTestEnabled = true;

    /**
     * Highest-priority rule in setupAbTest when no style is stored yet: it forces style 9 ahead of
     * the random pick.
     */
    private static boolean mForceStyleNine = false;

    private static int mPrevStyle = -1;
    /**
     * -1 means "not read or chosen yet". setupAbTest replaces mDefDisplayStyle with the stored
     * value or a new choice.
     */
    private static int mDefStyle = -1;
    private static int mDefBannerStyle = -1;
    private static int mDefDisplayStyle = -1;
    /**
     * Default secondary style used when "defDisplayStyle2" is missing from global_config.
     */
    private static int mDefDisplayStyle2 = 7;
    private static int mDefSwitchDisplayState = 1;

    private View mUsageNoteView;
    /**
     * Static list of overlay views currently added to the WindowManager. Both removal paths remove
     * every entry and then clear the list.
     */
    private static ArrayList<View> mUsageNoteViews = new ArrayList<View>();
    private WindowManager mWindowManager;
    private static boolean mGuideShown = false;
    /**
     * Registered through registerMainReceiver. The two add-list-done actions each clear their own
     * flag and fall through to the tail only when the other flag is already false. init.done,
     * upgrade.done and mainactivity.finish each act and return. Unknown actions return at once.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "onReceive: " + ((intent != null) ? (" intent = " + intent.getAction()) : ""));
            if (intent.getAction().equals(context.getPackageName() + ".action.addList.done")) {
                mIsAdding_32 = false;
                LogUtil.d(TAG, "mReceiver ACTION_ADD_LIST_DONE " + "32位" + " isAdding_32=" + mIsAdding_32 + " isAdding_64=" + mIsAdding_64);
                if (mIsAdding_64) {
                    return;
                }
            } else if (intent.getAction().equals(context.getPackageName() + ".b64.action.addList.done")) {
                mIsAdding_64 = false;
                LogUtil.d(TAG, "mReceiver ACTION_ADD_LIST_DONE " + "64位" + " isAdding_32=" + mIsAdding_32 + " isAdding_64=" + mIsAdding_64);
                if (mIsAdding_32) {
                    return;
                }
            } else if (intent.getAction().equals(context.getPackageName() + ".action.init.done")) {
                // Static flag; once set, startMainActivity stops adding FLAG_ACTIVITY_CLEAR_TASK.
                mInitDone = true;
                return;
            } else if (intent.getAction().equals(context.getPackageName() + ".action.upgrade.done")) {
                if (mGuided) {
                    Log.e(TAG, "finish0002");
                    finish();
                }
                return;
            } else if (intent.getAction().equals(context.getPackageName() + ".action.mainactivity.finish")) {
                LogUtil.d(TAG, "onReceive: .action.mainactivity.finish = " + mGuided + ", " + mUpdateDialogShowing);
                // An update dialog on screen keeps the activity alive, so the user still sees the
                // upgrade prompt.
                if (mGuided && !mUpdateDialogShowing) {
                    Log.e(TAG, "finish0003");
                    finish();
                }
                return;
            } else {
                return;
            }
            // Removing before sending leaves at most one pending message of each kind, even if
            // both done broadcasts arrive close together. MSG_ENTER_MAIN goes out with arg1 0, so
            // startMainActivity(false) runs.
            mHandler.removeMessages(MSG_DISMISS_DLG2);
            Message m2 = mHandler.obtainMessage(MSG_DISMISS_DLG2);
            mHandler.sendMessage(m2);
            mHandler.removeMessages(MSG_ENTER_MAIN);
            Message m = mHandler.obtainMessage(MSG_ENTER_MAIN);
            mHandler.sendMessage(m);
        }
    };
    private String[] mPermissions = new String[4];
    private RelativeLayout mSplashLayout;

    /**
     * Cleared by the 32-bit and 64-bit add-list-done broadcasts. mReceiver moves on to the main
     * screen only once both are false.
     */
    private boolean mIsAdding_32;
    private boolean mIsAdding_64;

    /**
     * Message codes switched on in mHandler. MSG_START_MAIN and MSG_GET_STATISTIC are only ever
     * removed in this class, never handled.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_ENTER_MAIN = 1;
    private static final int MSG_DISMISS_DLG2 = 2;
    private static final int MSG_UPLOAD = 4;
    private static final int MSG_GET_STATISTIC = 5;
    private static final int MSG_FIRST_START = 7;
    private static final int MSG_FINISH_SELF = 9;
    private static final int MSG_START_MAIN = 10;
    private static final int MSG_WAIT_D64 = 11;
    private static final int MSG_CHECK_VERSION = 13;
    private static final int MSG_SLOW_RUN = 20;
    /**
     * Static; set by initStart after it sends its own init request, after which a queued MSG_INIT
     * does nothing.
     */
    private static boolean mInitStarted = false;
    private static boolean mInitDone = false;

    private Dialog mFirstDialog;
    private Dialog mSecondDialog;
    private Dialog mCancelableDialog = null;
    private Dialog mUpdateDialog;
    private Dialog mErrorDialog;
    private Context mContext;

    private String mVerName;
    private SystemDialogReceiver mSystemDialogReceiver;
    private DownProgressDialogUtil mApkInstaller;
    private ApkDownloadCompleteReceiver mApkDownloadReceiver;

    /**
     * Shows the splash layout behind the consent dialog. Agreeing continues to
     * checkPermissionsAndInit. A user who disagrees and has no login, membership, binding or
     * old-user status leaves at once; any other user gets a second confirmation, where agreeing
     * still continues and disagreeing finishes.
     */
    private void showPrivacyPolicy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        initWindow(true);
        setContentView(AppResources.LayoutRes.activity_hello);
        findSplashView();
        mSplashLayout.setVisibility(View.VISIBLE);
        mPrivacyDialog = new PrivacyDialogHelper();
        mPrivacyDialog.show(mContext, new PrivacyDialogHelper.Callback() {
            @Override
            public void onDisagree() {
                boolean userLoginState = AccountState.isLoggedIn();
                if (!AccountState.isMember() && !AccountState.isBound() &&
                        !GlobalConfigStore.isOldUser() && !userLoginState) {
                    finish();
                } else {
                    mPrivacyDialog.showConfirm(mContext, new PrivacyDialogHelper.Callback() {
                        @Override
                        public void onDisagree() {
                            finish();
                        }

                        @Override
                        public void onAgree() {
                            checkPermissionsAndInit();
                        }
                    });
                }
            }

            @Override
            public void onAgree() {
                // Event id 84000 with sub-value 1 counts consent clicks; sub-values 7 and 8 are
                // used by onResume and SystemDialogReceiver.
                PrivacyDialogHelper.reportEvent(mContext, "同意并继续按钮的点击次数", 84000, 1);
                checkPermissionsAndInit();
            }
        }, new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves every key to the dialog's default handling.
                return false;
            }
        });
    }

    /**
     * When the launching intent carries a non-empty "hello" extra, broadcasts the package name
     * joined directly to "action.finish.self", with no dot. Receivers must listen for exactly that
     * concatenation. MSG_CHECK_VERSION sends the same action.
     */
    private void finishNavActivity(Intent intent) {
        String hello = null;
        try {
            hello = intent.getStringExtra("hello");
            LogUtil.d(TAG, "finishNavActivity: hello = " + hello);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(hello)) {
            Intent finishIntent = new Intent(mContext.getPackageName() + "action.finish.self");
            mContext.sendBroadcast(finishIntent);
        }
    }

    private void checkPermissionsAndInit() {
        // On API 23 or later with targetSdk 23 or later, setupAbTest runs again before init.
        // Because it writes only when no style is stored, a repeat call just re-applies the stored
        // secondary style.
        boolean extraCondition = Build.VERSION.SDK_INT >= 23 && getApplicationInfo().targetSdkVersion >= 23;
        if (extraCondition) {
            setupAbTest();
        }
        startInit();
    }

    /**
     * Builds the update dialog from the bundle keys "url", "size" and "showDialog". The left
     * button drops the pending-update state, and the right button starts an APK download with a
     * progress dialog. A shown dialog sets mUpdateDialogShowing, which stops the
     * mainactivity.finish broadcast from closing the activity.
     */
    private void showUpdateDialog(Bundle params) {
        String url = (String) params.get("url");
        float size = params.getFloat("size", 0.0f);
        String showDialog = (String) params.get("showDialog");
        int isSilentDownload;
        // Maps "3" to mode 1 and every other value, including "2" and null, to mode 0. Only mode 0
        // lets the left button dismiss the dialog.
        if (TextUtils.equals(showDialog, "2")) {
            isSilentDownload = 0;
        } else if (TextUtils.equals(showDialog, "3")) {
            isSilentDownload = 1;
        } else {
            isSilentDownload = 0;
        }
        LogUtil.d(TAG, "showDialogUpdate = " + isSilentDownload + ", mGuided = " + mGuided);
        mUpdateDialog = ApkUpdateUtils.createUpdateDialog(mContext, params, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                // Clearing both values lets a later startMainActivity launch MainActivity again.
                mFromCkService = null;
                mHasNewVersion = false;
                if (isSilentDownload == 1) {
                } else if (isSilentDownload == 0) {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        if (mGuided) {
                            Log.e(TAG, "finish00031");
                            finish();
                        }
                    }
                }
                mUpdateDialogShowing = false;
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                mApkInstaller = new DownProgressDialogUtil();
                // The float size is sent as text, so 12.5f becomes "12.5".
                mApkInstaller.setFileSize(size + "");
                mApkInstaller.setDoneListener(new DownProgressDialogUtil.OnDoneListener() {
                    @Override
                    public void onDone() {
                        // Waits 200 ms after the download finishes before closing the activity.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 200);
                    }
                });
                mApkInstaller.toDownload(mContext, url);
            }
        });
        // Guards against a dialog already showing before the new one is displayed.
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
        // Showing a dialog from a finishing activity would fail to attach a window, so the dialog
        // appears only while the activity is still alive.
        if (mUpdateDialog != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            mUpdateDialogShowing = true;
            mUpdateDialog.setCancelable(false);
            mUpdateDialog.show();
            LogUtil.d(TAG, "showDialogUpdate to show ");
        }
    }

    /**
     * Shows at most one non-cancelable storage warning. Its right button finishes the activity,
     * and onCreate returns right after calling this, so startup goes no further.
     */
    private void showLowMemoryDialog(String content, String positiveStr) {
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            return;
        }
        mErrorDialog = DialogUtil.createDialog(mContext, content, true, "", positiveStr, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    Log.e(TAG, "finish00030");
                    finish();
                }
            }
        });
        if (mErrorDialog != null) {
            mErrorDialog.setCancelable(false);
        }
        if (mErrorDialog != null && !mErrorDialog.isShowing()) {
            mErrorDialog.show();
        }
    }

    /**
     * Created on the main thread, so every step below runs on the UI thread. MSG_UPLOAD and
     * MSG_INIT build an intent and fall through to startService at the end; every other branch
     * returns itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            boolean showUpdate = false;
            Intent intent;
            if (what == MSG_UPLOAD) {
                // An empty buffer cancels the upload, so no intent is sent.
                if (mUploadNames == null ||
                        "".equals(mUploadNames.toString()) ||
                        mUploadNames.length() <= 0) {
                    return;
                }
                intent = new Intent("com.galtenor.kxqp.action.upload");
                intent.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                LogUtil.d(TAG, "upload: " + mUploadNames.toString());
                intent.putExtra("comApkNames", mUploadNames.toString());
                intent.putExtra("defDisplayStyle", mDefDisplayStyle);
            } else if (what == MSG_INIT) {
                if (!mInitStarted) {
                    intent = new Intent("com.galtenor.kxqp.action.init");
                    intent.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                } else {
                    return;
                }
            } else if (what == MSG_FIRST_START) {
                // arg1 1 shows the usage overlay and schedules its removal 3500 ms later by
                // re-posting with arg1 0.
                if (msg.arg1 == 1) {
                    showUsageNote();
                    addUsageNoteView();
                    Message msg2 = mHandler.obtainMessage(MSG_FIRST_START);
                    msg2.arg1 = 0;
                    mHandler.sendMessageDelayed(msg2, 3500);
                } else {
                    removeUsageNoteViews();
                }
                return;
            } else if (what == MSG_FINISH_SELF) {
                if (!mCanFinishActivity) {
                    if (this != null && !isFinishing()) {
                        Log.e(TAG, "finish0006");
                        finish();
                    }
                } else {
                    mFinishPending = true;
                }
                return;
            } else if (what == MSG_WAIT_D64) {
                // Polls "new_main_version" once a second. While it stays positive and retries
                // remain, it re-posts itself. When the value drops to 0 or below, or the 30
                // retries run out, it starts main and finishes.
                int new_main_version = mPlatformPrefs.getInt("new_main_version", -1);
                mRetryCount--;
                if (new_main_version > 0 && mRetryCount > 0) {
                    mHandler.removeMessages(MSG_WAIT_D64);
                    mHandler.sendEmptyMessageDelayed(MSG_WAIT_D64, 1000);
                } else {
                    LogUtil.d(TAG, "startMain>>>4");
                    startMain();
                    if (!mCanFinishActivity) {
                        if (this != null && !isFinishing()) {
                            Log.e(TAG, "finish0007");
                            finish();
                        }
                    } else {
                        mFinishPending = true;
                    }
                }
                return;
            } else if (what == MSG_CHECK_VERSION) {
                // Compares the installed version code with "serverVersionCode" and stores the
                // result as "isNewVersion". A newer server version registers mReceiver, tells the
                // navigation screen to finish, shows the dialog according to "showDialog", and
                // broadcasts "HaveNewVersion". A guided user with no dialog shown is finished.
                Bundle params = msg.getData();
                String serverVersionCode = (String) params.get("serverVersionCode");
                LogUtil.d(TAG, "serverVersionCode = " + serverVersionCode);
                String showDialog = (String) params.get("showDialog");
                // A missing server version ends handling here, leaving the activity as it is.
                if (TextUtils.isEmpty(serverVersionCode)) {
                    return;
                }
                int versionCode = ApkUpdateChecker.getInstance(mContext).getVersionCode();
                Boolean result = ApkUpdateChecker.getInstance(mContext).isGreater(versionCode, Integer.parseInt(serverVersionCode));
                SettingsStore.getInstance(mContext).putBoolean("isNewVersion", result.booleanValue());
                String isCheckVn = SettingsStore.getInstance(mContext).getString("isCheckVn", "");
                mVerName = (String) params.get("verName");
                // With no "verName", equalVn stays true, so mode "2" finishes a guided user
                // instead of showing the dialog. With a name, the dialog appears only when
                // "isCheckVn" holds a different name.
                boolean equalVn = true;
                if (!TextUtils.isEmpty(mVerName)) {
                    equalVn = TextUtils.equals(isCheckVn, mVerName);
                }
                if (result) {
                    registerMainReceiver();

                    Intent intent1 = new Intent(mContext.getPackageName() + "action.finish.self");
                    mContext.sendBroadcast(intent1);

                    params.getFloat("size", 0.0f);
                    LogUtil.d(TAG, "showDialog = " + showDialog + ", result = " + equalVn);
                    if (TextUtils.equals(showDialog, "2")) {
                        if (equalVn) {
                            if (mGuided) {
                                Log.e(TAG, "finish0008");
                                finish();
                            }
                        } else {
                            showUpdateDialog(params);
                            showUpdate = true;
                        }
                    } else if (TextUtils.equals(showDialog, "3")) {
                        showUpdateDialog(params);
                        showUpdate = true;
                    }
                    Intent intent2 = new Intent();
                    intent2.setAction("HaveNewVersion");
                    intent2.putExtra("msg", "msg");
                    intent2.putExtra("showDialog", showDialog);
                    intent2.putExtra("from", "main");
                    mContext.sendBroadcast(intent2);

                }
                LogUtil.d(TAG, "MSG_CHECK_VERSION = " + showUpdate);
                if (showUpdate) {
                } else {
                    if (mGuided) {
                        Log.e(TAG, "finish0009");
                        finish();
                    }
                }
                return;
            } else if (what == MSG_SLOW_RUN) {
                // Counts down once per second and runs initStart when the counter reaches zero.
                // onDestroy removes this message so a destroyed activity does not restart init.
                mCountdown--;
                if (mCountdown <= 0) {
                    mHandler.removeMessages(MSG_SLOW_RUN);
                    initStart();
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_SLOW_RUN, 1000);
                }
                return;
            } else if (what == MSG_ENTER_MAIN) {
                // arg1 1 means a message-driven start, which may add FLAG_ACTIVITY_CLEAR_TASK; the
                // add-list path sends 0.
                int from = msg.arg1;
                LogUtil.d(TAG, "startMain>>>3");
                startMainActivity(from == 1 ? true : false);
                if (!mCanFinishActivity) {
                    if (this != null && !isFinishing()) {
                        Log.e(TAG, "finish0005");
                        finish();
                    }
                } else {
                    mFinishPending = true;
                }
                return;
            } else if (what == MSG_DISMISS_DLG2) {
                dismissPendingDialog();
                return;
            } else {
                return;
            }
            mContext.startService(intent);
        }
    };

    /**
     * Targets MainActivity in a new task, adding CLEAR_TASK only for message-driven starts made
     * before init.done. It copies any "from" extra and flushes queued preference writes before
     * launching. Nothing starts while an update bundle or the new-version flag is pending.
     */
    private void startMainActivity(boolean fromMsg) {
        mHandler.removeMessages(MSG_START_MAIN);
        Intent main = new Intent();
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (fromMsg) {
            if (!mInitDone) {
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }
        main.putExtra("startMode", mStartMode);
        Intent from = getIntent();
        if (from != null) {
            String fromString = from.getStringExtra("from");
            LogUtil.d(TAG, "startMainActivity: from = " + fromString);
            if (!TextUtils.isEmpty(fromString)) {
                main.putExtra("from", fromString);
            }
        }
        main.setComponent(new ComponentName(getPackageName(), MainActivity.class.getName()));
        LogUtil.d(TAG, "startMainActivity: mFromCkService = " + mFromCkService + ", hasNewVersion = " + mHasNewVersion);
        // Blocks until queued apply() writes reach disk before another component reads the
        // multi-process preferences.
        waitForSharedPrefs();
        if (mFromCkService == null && !mHasNewVersion) {
            startActivity(main);
        } else {
            LogUtil.d(TAG, "startMainActivity: mFromCkService has value");
        }
    }

    /**
     * Sent as the "comApkNames" extra by MSG_UPLOAD; an empty buffer skips the upload.
     */
    StringBuffer mUploadNames = new StringBuffer();
    int mUploadIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mCheckOnCreate = false;
        super.onCreate(savedInstanceState);
        mContext = this;
        // MODE_MULTI_PROCESS is used from API 11; earlier versions fall back to mode 0.
        mPlatformPrefs = getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        mExtractInfoPrefs = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        mGlobalConfigPrefs = getSharedPreferences("global_config", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        mHelloPrefs = getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        // Depends on mContext, which is set just above.
        registerApkDownloadReceiver();
        if (mSystemDialogReceiver == null) {
            mSystemDialogReceiver = new SystemDialogReceiver();
        }
        // Lets SystemDialogReceiver count Home and Recents presses while the privacy dialog is
        // open.
        registerReceiver(mSystemDialogReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        String from = null;
        Intent intent = getIntent();
        if (intent != null) {
            String file = intent.getStringExtra("belongPkgFile");
            String fbPkg = intent.getStringExtra("belongPkg");
            LogUtil.d(TAG, "onCreate: belongPkgFile = " + file + ", " + fbPkg);
            // Forwards the owning-package info to SmtServService as a write.info request of type
            // 9. A failed service start is only logged.
            if (!TextUtils.isEmpty(file) || !TextUtils.isEmpty(fbPkg)) {
                Intent intentWriteInfo = new Intent();
                intentWriteInfo.setComponent(new ComponentName(getApplicationContext().getPackageName(),
                        "com.galtenor.kxqp.SmtServService"));
                intentWriteInfo.setAction(mContext.getPackageName() + ".action.write.info");
                intentWriteInfo.putExtra("type", 9);
                intentWriteInfo.putExtra("belongPkgFile", file);
                intentWriteInfo.putExtra("belongPkg", fbPkg);
                intentWriteInfo.setPackage(mContext.getPackageName());
                try {
                    startService(intentWriteInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            from = intent.getStringExtra("hello");
            // Only launches not coming back from navigation read the update bundle and the
            // per-version flag. For version code 120 the key is "hasNewVersion120".
            if (!TextUtils.equals(from, "hello")) {
                mFromCkService = intent.getBundleExtra("fromCkService");
                int versionCode = ApkUpdateChecker.getInstance(mContext).getVersionCode();
                mHasNewVersion = mHelloPrefs.getBoolean("hasNewVersion" + versionCode, false);
            }
        }
        // mFromCkService is static and can survive from an earlier instance. A relaunch from
        // navigation while it is set finishes at once.
        if (mFromCkService != null && TextUtils.equals(from, "hello")) {
            LogUtil.d(TAG, "onCreate: from nav finish");
            Log.e(TAG, "finish00010");
            finish();
            return;
        }
        LogUtil.d(TAG, "onCreate: fromCkService = " + mFromCkService);
        if (mFromCkService != null) {
            // Posting rather than calling directly lets the version check run after onCreate
            // returns, once mGuided and the rest of the setup are in place.
            Message message = mHandler.obtainMessage();
            message.what = MSG_CHECK_VERSION;
            message.setData(mFromCkService);
            mHandler.sendMessage(message);
        }

        String remindStr = mContext.getString(AppResources.StringRes.low_memory);
        String positiveStr = mContext.getString(AppResources.StringRes.dialog_i_know);
        // Too little free space on /data stops startup before any init or navigation.
        boolean lowMemory = checkLowMemory();
        if (lowMemory) {
            showLowMemoryDialog(remindStr, positiveStr);
            return;
        }
        mGameCenterFirstStart = mExtractInfoPrefs.getBoolean("gameCenterFirstStart", true);
        LogUtil.d(TAG, "onCreate: " + mGameCenterFirstStart);
        mStartMode = isMainProcessRunning();
        LogUtil.d(TAG, "onCreate: mainRunning = " + mStartMode);
        IntentFilter intent3 = new IntentFilter();
        intent3.addAction(mContext.getPackageName() + "action.finish.hello");
        // Registered for every instance that gets past the storage check; the flag lets onDestroy
        // unregister it safely.
        mContext.registerReceiver(mFinishReceiver, intent3);
        mFinishReceiverRegistered = true;
        String fromtBin = getIntent().getStringExtra("hello");
        // Reports the launch-path event only for launches not marked "hello" or "update".
        // Returning false removes the idle handler after a single run.
        if (!TextUtils.equals(fromtBin, "hello") && !TextUtils.equals(fromtBin, "update")) {
            //idle时触发上报统计
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    EventTracker.getInstance().newEvent().setDescription("激活路径统计-启动双开(从桌面图标进入)")
                            .setEventId(1000)
                            .setCount(1)
                            .build().report(mContext);
                    return false;
                }
            });
        }
        setupAbTest();
        // On a first start, gameCenterFirstStart defaults to true, so nav defaults to false and
        // the privacy dialog is shown, unless "nav" is stored.
        boolean nav = !mGameCenterFirstStart;
        LogUtil.d(TAG, "onCreate: defValue=" + nav);
        mNavEnabled = mHelloPrefs.getBoolean("nav", nav);
        try {
            Intent intentMain = new Intent(mContext, DynamicJarProcessService.class);
            mContext.startService(intentMain);
            // An update bundle already in hand makes a second version check unnecessary.
            if (mFromCkService == null) {
                startCheckNewVersionService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "onCreate: nav = " + mNavEnabled);
        if (!mNavEnabled) {
            showPrivacyPolicy();
        } else {
            startInit();
        }
    }

    /**
     * Asks SmtServService to fetch information for the given package. Start failures are logged
     * and ignored.
     */
    private void startCustomizedInfoService(String pkg) {
        LogUtil.d(TAG, "startServiceForCustomizedInfo: " + pkg);
        try {
            Intent intent = new Intent("action.get.custom.info");
            intent.putExtra("customized_pkg", pkg);
            intent.setComponent(new ComponentName(
                    mContext.getPackageName(), SmtServService.class.getName()));
            mContext.startService(intent);
        } catch (Exception ex) {
            Log.e(TAG, "startServiceForCustomizedInfo: " + ex.getMessage());
        }
    }

    private void startCheckNewVersionService() {
        LogUtil.d(TAG, "startServiceForCheckNewVersion: ");
        try {
            Intent intent = new Intent(mContext, DynamicJarProcessService.class);
            intent.setAction(mContext.getPackageName() + ".action_check_new_version");
            startService(intent);
        } catch (Exception ex) {
            Log.e(TAG, "startServiceForCheckNewVersion: " + ex.getMessage());
        }
    }

    /**
     * Removes the cached game_res/adverinfo.cfg file under the app root directory, if it exists.
     */
    private void deleteAdverInfoCfg() {
        String dataPath = GameUtilBuild.getAppRootDir(this);

        File adverInfoFile = new File(dataPath, "game_res/adverinfo.cfg");

        if (adverInfoFile.exists() && adverInfoFile.isFile()) {
            adverInfoFile.delete();
        }
    }

    /**
     * Upper-cases the letter and returns column 0, parsed, of the first row whose column 1
     * matches. An empty input or no match gives 0. For a row {"9","B"}, the input "b" returns 9.
     */
    public int getAbTestValueFromLetter(String letter) {
        if (TextUtils.isEmpty(letter)) {
            return 0;
        }
        for (int i = 0; i < abTestTable.length; i++) {
            LogUtil.d(TAG, "getABTestValueFromLetter-----" + abTestTable[i][1]);
            if (letter.toUpperCase().equals(abTestTable[i][1])) {
                LogUtil.d(TAG, "getABTestValueFromLetter: " + abTestTable[i][0]);
                return Integer.parseInt(abTestTable[i][0]);
            }
        }
        return 0;
    }

    /**
     * 判断主进程是否正在运行
     */
    private boolean isMainProcessRunning() {
        // True when any running process has the same name as the package, which is the app's
        // default process.
        ActivityManager systemService = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = systemService.getRunningAppProcesses();
        boolean result = false;
        if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
                if (runningAppProcess != null && runningAppProcess.processName.equals(getPackageName())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private void startMain() {
        startMainActivity(false);
    }

    /**
     * The mNavEnabled false branch handles first-run setup, opens navigation or MainActivity,
     * sends init, and finishes. The other branch works out the guide state from the platform type
     * and the installed plugins, reads the stored styles, starts MainActivity, and finishes unless
     * an update bundle is pending.
     */
    private boolean initStart() {
        LogUtil.d(TAG, "mIsNav = " + mNavEnabled);
        if (!mNavEnabled) {
            // Queues MSG_INIT 100 ms ahead. mInitStarted is set further down, so this queued
            // message usually finds init already sent and does nothing.
            if (!mInitSent) {
                mHandler.removeMessages(MSG_INIT);
                Message message = mHandler.obtainMessage(MSG_INIT);
                mHandler.sendMessageDelayed(message, 100);
            }
            String resPath = getResourcePath();

            // Deletes the directory at the resource path, including everything under it.
            if (resPath != null && new File(resPath).exists()) {
                deleteRecursive(new File(resPath));
            }

            searchLocalApp();
            mGuided = mHelloPrefs.getBoolean("guide_viewed", false);
            // First visit: marks a new user with timestamps in the "hello" prefs and sends the
            // same keys to the service as a JSON write.info request (type 5) aimed at the
            // "main_process" prefs file. valueType 5 accompanies the boolean entry and 3 the long
            // timestamps.
            if (!mGuided) {
                mHelloPrefs.edit().putBoolean("new_usr", true).
                        putLong("new_usr_time", System.currentTimeMillis())
                        .putLong("recomm_new_usr_time", System.currentTimeMillis())
                        .commit();
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(getApplicationContext().getPackageName(),
                            SmtServService.class.getName()));
                    intent.setAction(mContext.getPackageName() + ".action.write.info");
                    intent.putExtra("type", 5);
                    JSONArray array = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("spFileName", "main_process");
                    JSONArray valuesArray = new JSONArray();
                    JSONObject jsValue = new JSONObject();
                    jsValue.put("keyName", "new_usr");
                    jsValue.put("value", true);
                    jsValue.put("valueType", 5);
                    valuesArray.put(jsValue);
                    JSONObject jsValue2 = new JSONObject();
                    jsValue2.put("keyName", "new_usr_time");
                    jsValue2.put("value", System.currentTimeMillis());
                    jsValue2.put("valueType", 3);
                    valuesArray.put(jsValue2);
                    JSONObject jsValue3 = new JSONObject();
                    jsValue3.put("keyName", "recomm_new_usr_time");
                    jsValue3.put("value", System.currentTimeMillis());
                    jsValue3.put("valueType", 3);
                    valuesArray.put(jsValue3);
                    object.put("keyValues", valuesArray);
                    array.put(object);
                    intent.putExtra("info", array.toString());
                    mContext.startService(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                setupAbTest();
                LaunchRecorder.record(mContext);
                BlackListProvider.getInstance().load(mContext);
            }
            styleIsSeven = mDefDisplayStyle == 7;
            styleNotNine = mDefDisplayStyle != 9;
            mDefBannerStyle = 1;
            mDefStyle = 0;
            Intent intent = new Intent();
            Class<?> clazz;
            // A user who is not logged in and does not skip navigation gets NavActivity2, with its
            // image preloaded into Glide's cache first; everyone else goes straight to
            // MainActivity.
            if (!GlobalConfigStore.skipNav(mContext) && !AccountState.isLoggedIn()) {
                Glide.with(mContext).asDrawable().load("https://cdn.example/app_img/32/1601264913893635.png").preload();
                clazz = NavActivity2.class;
            } else {
                clazz = MainActivity.class;
            }
            intent.setClassName(this, clazz.getName());
            intent.setPackage(getPackageName());
            intent.putExtra("defDisplayStyle", mDefDisplayStyle);
            LogUtil.d(TAG, "enter Nav2");
            startActivity(intent);
            deleteAdverInfoCfg();
            mInitStarted = true;

            // Sends the init request with the chosen style directly, which is why mInitStarted is
            // set just before.
            intent = new Intent("com.galtenor.kxqp.action.init");
            intent.setComponent(new ComponentName(mContext.getPackageName(), SmtServService.class.getName()));
            intent.putExtra("defDisplayStyle", mDefDisplayStyle);
            mContext.startService(intent);
            Log.e(TAG, "finish00011");
            finish();

            return true;
        }
        // The guided branch starts here, taking the stored guide flag as its starting point.
        mGuided = mHelloPrefs.getBoolean("guide_viewed", false);
        LogUtil.d(TAG, "initStart: mGuided = " + mGuided);
        int ptype = GameUtilBuild.getPlatformType();
        int platfromType = mPlatformPrefs.getInt("ptype", -1);
        boolean mFirstStart = mExtractInfoPrefs.getBoolean("gameCenterFirstStart", true);
        LogUtil.d(TAG, "initStart: mFirstStart = " + mFirstStart);
        //0:内销, 1:外销 -1:首次使用
        if (platfromType == -1 || (platfromType > 0 && ptype != platfromType)) {
            mGuided = false;
            mHelloPrefs.edit().remove("guide_viewed").apply();
            mExtractInfoPrefs.edit().remove("gameCenterFirstStart").apply();
        }
        if (platfromType < 0 || ptype != platfromType) {
            mPlatformPrefs.edit().putInt("ptype", ptype).commit();
        }
        // Any plugin entry other than the listed Google service and lb_packages names counts as
        // real content and marks the user as guided, unless this is still the first start.
        if (!mGuided && new File(getApplicationInfo().dataDir + "/gameplugins").exists()) {
            File[] files = new File(getApplicationInfo().dataDir + "/gameplugins").listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file != null) {
                        String name = file.getName();
                        if (name != null && !name.endsWith("com.google.android.gsf") && !name.endsWith("com.google.android.gsf.login")
                                && !name.endsWith("com.google.android.gms") && !name.endsWith("lb_packages")) {
                            mGuided = true;
                            break;
                        }
                    }
                }
            }
            if (mGuided) {
                mGuided = !mFirstStart;
            }
        }
        LogUtil.d(TAG, "initStart: mGuided = " + mGuided);
        // mNeedGuide keeps the computed result. mGuided is then set to true, so the block below
        // runs on every pass.
        mNeedGuide = !mGuided;
        mGuided = true;
        if (mGuided) {
            mDefStyle = mGlobalConfigPrefs.getInt("defStyle", -1);
            mDefStyle = 0;
            mDefBannerStyle = mGlobalConfigPrefs.getInt("defBannerStyle", -1);
            mDefBannerStyle = 1;
            mDefDisplayStyle = mGlobalConfigPrefs.getInt("defDisplayStyle", -1);
            // The secondary style is pushed to ActivityConfigurator straight away, so screens
            // opened next use it.
            mDefDisplayStyle2 = mGlobalConfigPrefs.getInt("defDisplayStyle2",
                    mDefDisplayStyle2);
            ActivityConfigurator.setDisplayStyle(mDefDisplayStyle2);
            if (mGlobalConfigPrefs.getString("abTestType", null) == null) {
                //旧版本没有保存abTestType字段时补上
                mGlobalConfigPrefs.edit().putString("abTestType", GlobalConfigStore.getGroup(mDefDisplayStyle)).apply();
            }
            int new_main_version = mPlatformPrefs.getInt("new_main_version", -1);
            // Both branches start main; only the branch where the value is 0 or below also tells
            // the navigation screen to finish.
            if (new_main_version > 0) {
                LogUtil.d(TAG, "startMain>>>1");
                startMain();
                registerMainReceiver();
                onStartMain(false);
                // With an update bundle pending, the activity stays open so MSG_CHECK_VERSION can
                // show its dialog.
                if (mGuided && mFromCkService == null) {
                    Log.e(TAG, "finish00012");
                    finish();
                }
            } else {
                LogUtil.d(TAG, "startMain>>>2");
                startMain();
                finishNavActivity(getIntent());
                registerMainReceiver();
                onStartMain(false);
                if (mGuided && mFromCkService == null) {
                    Log.e(TAG, "finish00013");
                    finish();
                }
            }
            return true;
        }
        return false;
    }

    public boolean isTargetSdkBelow11() {
        return getApplicationInfo().targetSdkVersion < 11;
    }

    // 通过反射调用 QueuedWork.waitToFinish，等待 SharedPreferences 写盘完成
    private void waitForSharedPrefs() {
        // Apps targeting below API 11 skip the wait. Reflection failures are only logged, and
        // startup continues without waiting.
        boolean shouldWaitForSp = !isTargetSdkBelow11();
        if (!shouldWaitForSp) {
            return;
        }
        try {
            Class<?> classForName = Class.forName("android.app.QueuedWork");
            Method waitToFinishFunc = classForName.getMethod("waitToFinish");
            LogUtil.d(TAG, String.format("HelloActivity/waitForSp:thread(%s) queuedWorkClass(%s) waitToFinishMethod(%s)",
                    Thread.currentThread().getName(),
                    classForName,
                    waitToFinishFunc));
            waitToFinishFunc.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "HelloActivity/waitForSp:" + e.toString());
        }
    }

    /**
     * Reads information embedded in the installed APK, decodes it from Base64 into JSON, and sends
     * its "pkg" value to the service. Bad Base64 returns early. Bad JSON is only logged. A missing
     * "pkg" key is sent as an empty string.
     */
    private void searchLocalApp() {
        String pathString = getApplicationInfo().sourceDir;
        LogUtil.d(TAG, "searchLocalApp: sourceDir=" + pathString);
        File file = new File(pathString);
        String fileInfo = ApkInfoReader.readInfo(mContext, file);
        if (!TextUtils.isEmpty(fileInfo)) {
            //base64处理
            String jsonString = null;
            try {
                jsonString = new String(Base64.decode(fileInfo, Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (jsonString == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonString);
                String pkg = json.optString("pkg");
                startCustomizedInfoService(pkg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Depth-first delete: children go first so each directory is empty when it is deleted. If
     * listFiles returns null, the children are skipped and only the entry itself is tried.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else {
            File[] directories = fileOrDirectory.listFiles();
            if (directories != null) {
                for (File child : directories) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        }
    }

    public String getResourcePath() {
        String name = "";
        // The fragments are joined in order into one relative path. It goes under external storage
        // when that is mounted, and under the app data directory otherwise, so the result is never
        // null.
        String[] paths = new String[]{
                "/.dyga", "meres.ap", "ps/game_", "res/3", "rd/con", "fig/"
        };
        for (String dir : paths) {
            name += dir;
        }
        String resPath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            resPath = Environment.getExternalStorageDirectory().toString() + name;
        }
        if (!TextUtils.isEmpty(resPath)) {
            return resPath;
        }
        resPath = getApplicationInfo().dataDir + name;
        return resPath;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows both down and up events for Back, so the user cannot leave the launch screen
        // that way.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.d(TAG, "onRequestPermissionsResult");
        int length = permissions.length;
        for (int i = 0; i < length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            LogUtil.d(TAG, "onRequestPermissionsResult: permission = " + permission);
        }
        startInit();
    }

    /**
     * Removes any overlays already shown, then inflates a fresh note view that removes itself on
     * click, with the app icon and a message formatted with the app name. addUsageNoteView must
     * follow to actually put it on screen.
     */
    private void showUsageNote() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (mWindowManager != null) {
            for (View view : mUsageNoteViews) {
                mWindowManager.removeView(view);
            }
        }
        mUsageNoteViews.clear();
        int mLayoutUsageNote = AppResources.LayoutRes.usage_note;
        mUsageNoteView = LayoutInflater.from(mContext).inflate(mLayoutUsageNote, null);
        mUsageNoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeUsageNoteViews();
            }
        });
        int mIvAppIcon = AppResources.IdRes.iv_usage_note_app_icon;
        ImageView iv = (ImageView) mUsageNoteView.findViewById(mIvAppIcon);
        int mIcon = AppResources.DrawableRes2.icon;
        iv.setImageDrawable(getResources().getDrawable(mIcon));
        int mTvUsageNote = AppResources.IdRes.tv_usage_note;
        TextView tv = (TextView) mUsageNoteView.findViewById(mTvUsageNote);
        int noteStr = AppResources.StringRes.usage_pemission_note;
        int mAppName = AppResources.StringRes.app_name;
        tv.setText(String.format(mContext.getResources().getString(noteStr), mContext.getResources().getString(mAppName)));
    }

    /**
     * Adds the note as a system-alert window that neither takes focus nor blocks touches outside
     * it. It starts at the bottom of the status bar and fills the rest of the screen: on a
     * 1920-pixel-high screen with a 72-pixel status bar, y is 72 and height is 1848.
     */
    private void addUsageNoteView() {
        mUsageNoteViews.add(mUsageNoteView);

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams layoutParams;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int statusHeight = Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        layoutParams.x = 0;
        layoutParams.y = statusHeight;
        layoutParams.width = metrics.widthPixels;
        layoutParams.height = screenHeight - statusHeight;
        layoutParams.gravity = Gravity.CENTER;

        mWindowManager.addView(mUsageNoteView, layoutParams);
    }

    /**
     * Removes every tracked overlay from the window manager and clears the list. With no window
     * manager yet, only the list is cleared.
     */
    private void removeUsageNoteViews() {
        if (mWindowManager != null) {
            for (View view : mUsageNoteViews) {
                mWindowManager.removeView(view);
            }
        }
        mUsageNoteViews.clear();
    }

    /**
     * Cancels the pending dialog only while it is showing and the activity is not finishing, then
     * drops the reference.
     */
    private void dismissPendingDialog() {
        if (mCancelableDialog != null && mCancelableDialog.isShowing() && !isFinishing()) {
            mCancelableDialog.cancel();
            mCancelableDialog = null;
        }
    }

    private void findSplashView() {
        mSplashLayout = (RelativeLayout) findViewById(AppResources.IdRes.rl_splash);
    }

    private boolean mFinishReceiverRegistered;
    /**
     * Listens for the package name joined directly to "action.finish.hello" and finishes unless
     * already finishing.
     */
    BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(context.getPackageName() + "action.finish.hello")
                    && !HelloActivity.this.isFinishing()) {
                Log.e(TAG, "finish00018");
                finish();
            }
        }
    };

    /**
     * When no style is stored, chooses one in this order: forced 9, then 5 with A/B testing
     * disabled, then a random table row (or 5 for an empty table) with an optional test-file
     * override. It then saves all style fields together with their group. The secondary style is
     * applied every time.
     */
    private void setupAbTest() {
        mDefDisplayStyle = mGlobalConfigPrefs.getInt("defDisplayStyle", -1);
        mDefDisplayStyle2 = mGlobalConfigPrefs.getInt("defDisplayStyle2", mDefDisplayStyle2);
        boolean reset = (mDefDisplayStyle == -1);
        LogUtil.d(TAG, "checkSent setABTest: reset:" + reset + ", length = " + abTestTable.length);
        if (reset) {//未保存过样式时，设置abTest默认值
            if (mForceStyleNine) {
                mDefDisplayStyle = 9;
            } else if (!mAbTestEnabled) {
                mDefDisplayStyle = 5;
            } else {
                if (abTestTable.length != 0) {
                    Random rand = new Random();
                    // Gives a uniform index from 0 to length minus 1. For 3 rows, nextInt returns
                    // 0 to 2999, and dividing by 1000 gives 0, 1 or 2, each from 1000 values.
                    int index = rand.nextInt(abTestTable.length * 1000) / 1000;
                    mDefDisplayStyle = Integer.parseInt(abTestTable[index][0]);
                    LogUtil.d(TAG, "setABTest: style = " + mDefBannerStyle);
                } else {
                    mDefDisplayStyle = 5;
                }
                loadAbTestFromFile();
            }
            LogUtil.d(TAG, "setABTest: defDisplayStyle:" + mDefDisplayStyle);
            // commit writes synchronously, so the style is on disk before initStart reads it and
            // before other processes start.
            mGlobalConfigPrefs.edit().putInt("defDisplayStyle", mDefDisplayStyle)
                    .putInt("defDisplayStyle2", mDefDisplayStyle2)
                    .putInt("defSwitchDisplayState", mDefSwitchDisplayState)
                    .putString("abTestType", GlobalConfigStore.getGroup(mDefDisplayStyle))
                    .commit();
        }
        ActivityConfigurator.setDisplayStyle(mDefDisplayStyle2);
    }

    /**
     * Only in test mode, reads external storage /.<package>/.test.cfg, joins its lines with no
     * separator, and trims the result. A letter that maps to a positive value replaces the chosen
     * style. A file holding "c" looks up "C". Read errors are logged and the random choice is
     * kept.
     */
    private void loadAbTestFromFile() {
        String packageName = mContext.getPackageName();
        if (GlobalConfigStore.isTestMode(mContext)) {
            String sdcardPath = Environment.getExternalStorageDirectory().toString();
            String exPackagePath = "/." + packageName + "/";
            sdcardPath += exPackagePath;
            String fileName = sdcardPath + ".test.cfg";
            File textCfgFile = new File(fileName);
            if (textCfgFile.exists()) {
                String abTestFromFile = "";
                try {
                    BufferedReader inputReader = new BufferedReader(new InputStreamReader(
                            new FileInputStream(textCfgFile)));
                    String inputLine = "";
                    while ((inputLine = inputReader.readLine()) != null) {
                        abTestFromFile = abTestFromFile + inputLine;
                    }
                    inputReader.close();
                    if (!TextUtils.isEmpty(abTestFromFile)) {
                        int result = getAbTestValueFromLetter(abTestFromFile.trim());
                        LogUtil.d(TAG, "getAbTestValueFromFile: abTestFromFile = " + result + ", result = " + abTestFromFile);
                        if (result > 0) {
                            LogUtil.d(TAG, "getAbTestValueFromFile: before = " + mDefDisplayStyle);
                            mDefDisplayStyle = result;
                            LogUtil.d(TAG, "getAbTestValueFromFile: after = " + mDefDisplayStyle);
                        }
                    }
                } catch (IOException e1) {
                    Log.e(TAG, "setABTest: e1 = " + e1.getMessage());
                } catch (Exception e2) {
                    Log.e(TAG, "setABTest: e2 = " + e2.getMessage());
                }
            }
        }
    }

    /**
     * Shared entry point for the privacy-consent, permission-result and direct nav paths.
     */
    private void startInit() {
        LogUtil.d(TAG, "onCreateMethod: ");
        boolean init = initStart();
        if (init) {
        }
    }

    // 获取可用磁盘大小 /data 分区
    private boolean checkLowMemory() {
        // The threshold is 52,428,800 bytes. Free space is available blocks times block size,
        // using the long getters from API 18. For example, 10,000 blocks of 4096 bytes is
        // 40,960,000 bytes, which counts as low. Any StatFs failure reports not low.
        final long FREE_MEMORY_SIZE = 50 * 1024 * 1024;//50M
        boolean lowMemory = false;
        try {
            StatFs fs = new StatFs("/data");
            fs.restat("/data");

            long blockSize;
            long availableBlocks;
            if (android.os.Build.VERSION.SDK_INT >= 18) {
                blockSize = fs.getBlockSizeLong();
                availableBlocks = fs.getAvailableBlocksLong();
            } else {
                blockSize = fs.getBlockSize();
                availableBlocks = fs.getAvailableBlocks();
            }

            long megAvailableBlockSize = availableBlocks * blockSize;
            LogUtil.d(TAG, "Memory:" + megAvailableBlockSize / 1024 / 1024 + "M");
            if (megAvailableBlockSize < FREE_MEMORY_SIZE) {
                lowMemory = true;
            }

        } catch (Exception e) {
            LogUtil.d(TAG, "checkMemory" + e.getMessage());
        }
        return lowMemory;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!mNavEnabled) return;
        mNewIntentFlag = true;
        initStart();
    }

    @Override
    protected void onResume() {
        // Counts a privacy-dialog impression on every resume while the dialog is visible. In nav
        // mode and not yet guided, it also sets the static usage flags and resets the resume
        // count.
        super.onResume();

        if (mPrivacyDialog != null) {
            Dialog privacyDialog = mPrivacyDialog.getDialog();
            if (privacyDialog != null && privacyDialog.isShowing()) {
                PrivacyDialogHelper.reportEvent(mContext, "隐私政策的弹窗展示次数", 84000, 7);
            }
        }

        if (!mNavEnabled) return;

        if (mGuided) {
            return;
        }

        LogUtil.d(TAG, "onResume: defStyle = " + mDefStyle + ", " + mDefBannerStyle + ", mUseagePermEnable = " + mUsagePermEnable);
        mUsagePermEnable = true;
        mFirstResume = false;
        mResumeCount = 0;
    }

    @Override
    public void finish() {
        LogUtil.d(TAG, "finish: " + mGuided);
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Fires when focus is gained and when it is lost. A null intent finishes the activity;
     * otherwise the navigation screen is told to finish if the intent carries "hello".
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent intent = getIntent();
        LogUtil.d(TAG, "onWindowFocusChanged: " + intent);
        if (intent == null) {
            Log.e(TAG, "finish00017");
            finish();
            return;
        }
        finishNavActivity(intent);
    }

    /**
     * Loaded in onCreate from the per-version "hasNewVersion" key. It blocks the MainActivity
     * launch until the update dialog's left button clears it.
     */
    private boolean mHasNewVersion = false;
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    final long MIN_FREE_BYTES = 50 * 1024 * 1024;  // 50M

    /**
     * Handles download progress only for ".apk" file names. If no installer exists, any such event
     * finishes the activity at once. Otherwise it updates the progress dialog; at 100 a successful
     * install finishes 500 ms later, and a failed install finishes immediately.
     */
    BroadcastReceiver mDownloadProgressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            intent.getAction();
            final String fileName = intent.getStringExtra("filename");
            intent.getStringExtra("pkg");
            intent.getStringExtra("urlpath");
            int progress = intent.getIntExtra("progress", 0);
            if ((!TextUtils.isEmpty(fileName)) && fileName.endsWith(".apk")) {
                String mSaLastApk = null;
                if (mApkInstaller != null) {
                    if (!TextUtils.isEmpty(fileName)) {
                        // Keeps only the last path segment under the installer's APK directory, so
                        // "/x/y/app.apk" becomes the APK directory plus "/app.apk".
                        mSaLastApk = DownProgressDialogUtil.getApkDir(mContext) + File.separator + new File(fileName).getName();
                    }
                }
                if (!TextUtils.isEmpty(mSaLastApk)) {
                    new File(mSaLastApk);
                    if (mApkInstaller == null) {
                        return;
                    }
                    mApkInstaller.setDialogProgress(context, progress);
                    if (progress != 100) {
                        return;
                    }
                    LogUtil.d(TAG, "onReceive: progress 100");
                    if (mApkInstaller.installApk(context, mSaLastApk)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                        return;
                    }
                }
                finish();
            }
        }
    };
    /**
     * Extra key and the two reason values carried by ACTION_CLOSE_SYSTEM_DIALOGS for Home and
     * Recents presses.
     */
    private String mExtraReason = "reason";
    private String mHomeKeyValue = "homekey";
    private String mRecentAppsValue = "recentapps";

    /**
     * Counts Home or Recents presses made while the privacy dialog is showing as event 84000 with
     * sub-value 8; other reasons are ignored.
     */
    class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(mExtraReason);
                if (TextUtils.equals(reason, mHomeKeyValue) || TextUtils.equals(reason, mRecentAppsValue)) {
                    // 短按Home键 或多任务键
                    Dialog privacyDialog = null;
                    if (mPrivacyDialog != null) {
                        privacyDialog = mPrivacyDialog.getDialog();
                    }
                    if (privacyDialog != null && privacyDialog.isShowing()) {
                        PrivacyDialogHelper.reportEvent(mContext, "隐私政策弹窗时,用户Home出去的次数", 84000, 8);
                    }
                }
            }
        }
    }

    /**
     * Registers mReceiver once for the five service completion actions, each named by the package
     * name plus a suffix.
     */
    private void registerMainReceiver() {
        if (mReceiverRegistered) {
            return;
        }
        mReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".action.init.done");
        filter.addAction(getPackageName() + ".action.addList.done");
        filter.addAction(getPackageName() + ".b64.action.addList.done");
        filter.addAction(getPackageName() + ".action.upgrade.done");
        filter.addAction(getPackageName() + ".action.mainactivity.finish");
        registerReceiver(mReceiver, filter);
        IntentFilter filterGame = new IntentFilter();
        filterGame.addAction(getPackageName() + "add_game");
    }

    /**
     * Registers the download receiver for the progress and finished actions; a registration
     * failure is only logged.
     */
    private void registerApkDownloadReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(mContext.getPackageName() + ".download.progress");
            filter.addAction(mContext.getPackageName() + ".download.finished");
            mContext.registerReceiver(mDownloadProgressReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses dialogs, releases the privacy helper, and commits an empty "add_game" value. It
     * unregisters each receiver inside try blocks so an unregistered receiver does not crash
     * teardown. Removing MSG_SLOW_RUN stops a delayed initStart from running after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy: ");
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
        if (mPrivacyDialog != null) {
            mPrivacyDialog.release();
        }
        getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        // commit writes synchronously, so the cleared value is on disk before the process may
        // exit.
        mHelloPrefs.edit().putString("add_game", "").commit();
        if (mReceiverRegistered) {
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception e) {
                Log.e(TAG, "onDestroy exception: " + e.getMessage());
            }
            mReceiverRegistered = false;
        }
        try {
            if (mDownloadProgressReceiver != null) {
                unregisterReceiver(mDownloadProgressReceiver);
            }
            if (mSystemDialogReceiver != null) {
                unregisterReceiver(mSystemDialogReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mApkDownloadReceiver != null) {
                unregisterReceiver(mApkDownloadReceiver);
                mApkDownloadReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mFirstDialog != null) {
            mFirstDialog.dismiss();
            mFirstDialog = null;
        }
        if (mSecondDialog != null) {
            mSecondDialog.dismiss();
            mSecondDialog = null;
        }
        if (mCancelableDialog != null) {
            mCancelableDialog.cancel();
            mCancelableDialog = null;
        }
        mHandler.removeMessages(MSG_GET_STATISTIC);
        mHandler.removeMessages(MSG_SLOW_RUN);
        // The registered flag guards the call, and exceptions are swallowed, so teardown goes on
        // if the receiver was already removed.
        if (mFinishReceiver != null && mFinishReceiverRegistered) {
            try {
                unregisterReceiver(mFinishReceiver);
            } catch (Exception e) {

            }
            mFinishReceiverRegistered = false;
        }
    }
}
