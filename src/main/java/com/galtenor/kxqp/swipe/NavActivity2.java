/*
 * Shows a first-run guide pager and, when the user leaves it, marks the guide as seen and opens
 * the next screen. The user can leave through the explore button, the back key, a 3-second timer
 * on page index 2, or, for some display styles, the home or recents key. onCreate returns before
 * building any layout when the "nav" flag in the "hello" preferences is already true. Otherwise it
 * saves the display style from the intent, wires NavAnimHelper's page and click callbacks and
 * registers two receivers. Every exit goes through startFirst, which reports the page, checks the
 * app list, writes "nav", flushes pending preference writes, starts the target activity and posts
 * message 2 to close itself.
 */
package com.galtenor.kxqp.swipe;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.ExportBaseActivity;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.HelloActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.appmanager.util.SettingsStore;

import java.lang.reflect.Method;
import java.util.List;

public class NavActivity2 extends ExportBaseActivity {

    private NavAnimHelper guideOverlay;
    Context appContext;
    private RelativeLayout guideLayout;
    private long startTime;
    private long stopTime;
    long animDuration = 350;

    private SharedPreferences helloPrefs;
    private boolean isLaunched = false;
    private long shortDelay = 100;
    private long longDelay = 600;
    private boolean shouldRestart = false;

    private Dialog progressDialog = null;
    private long lastClickTime = 0;
    private int retryCount = 0;
    private int timeoutMs = 2000;
    private long totalStayTime = 0;

    /**
     * Runs on the thread that created the activity. Message 1 only finishes; message 2, sent at
     * the end of startFirst, closes the progress dialog first. Message 3 moves one page forward
     * unless already on the last one: with 3 pages, item 1 goes to 2 and item 2 stays.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 1:
                    finish();
                    break;
                case 2:
                    dismissProgressDialog();
                    finish();
                    break;
                case 3: {
                    // 自动翻到下一页
                    int currentItem = viewPager.getCurrentItem();
                    if (currentItem < viewPager.getAdapter().getCount() - 1) {
                        viewPager.setCurrentItem(currentItem + 1, true);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Back does not return to the previous screen; it leaves the guide the same way the explore
     * button does.
     */
    @Override
    public void onBackPressed() {
        skipGuide();
    }

    final String TAG = "NavActivity2";

    private ViewPager viewPager;
    /**
     * Page index at which the auto-start timer is armed, i.e. the third page.
     */
    private final int fixedPageCount = 2;
    /**
     * Stays -1 when the intent has no "defDisplayStyle" extra; it is then stored as -1 and passed
     * to the GameUtilBuild style checks.
     */
    int displayStyle = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        mCheckOnCreate = false;
        super.onCreate(savedInstanceState);
        appContext = this;
        baseStateFlag = false;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        Intent intent = getIntent();
        // Without an intent there is no display style to read, so the activity closes right away.
        if (intent == null) {
            finish();
            return;

        }

        // The idle handler runs once the main queue has no more work after startup. Returning
        // false removes it, so the channel check and service start happen at most once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (!isFinishing() && appContext != null) {
                    int chInt = ApkInfoUser.getMainChannel(appContext);
                    int subCh = ApkInfoUser.getSubChId(appContext);

                    Log.d(TAG, "queueIdle: "+chInt+", "+subCh);
                    // && binds tighter than ||, so channel 10152 needs sub-channel 1, while 10153
                    // matches with any sub-channel.
                    if(chInt == 10152 && subCh == 1 || chInt == 10153){
                        Intent intent = new Intent(appContext.getPackageName() + ".action.active.app");
                        ComponentName name = new ComponentName(appContext.getPackageName(), SmtServService.class.getName());
                        intent.setComponent(name);
                        startService(intent);
                    }
                }
                return false;
            }
        });

        // The home-key receiver is registered before the early "nav" return, so it is active in
        // both paths; onDestroy's try/catch absorbs unregistering the finish receiver when that
        // path never registered it.
        if (appContext != null) {
            /*监听Home键广播*/
            if (homeKeyReceiver == null) {
                homeKeyReceiver = new HomeKeyReceiver();
            }
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, intentFilter);
        }

        if (HelloActivity.styleIsSeven) {
            applyStatusBarColor(appContext, AppResources.ColorRes.status_bg_blue);
        }

        // MODE_MULTI_PROCESS only exists from API 11, so older devices fall back to private mode.
        helloPrefs = getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        // The guide was already completed: skip layout, pager, finish receiver and upload.
        if (helloPrefs.getBoolean("nav", false)) {
            return;
        }

        SettingsStore.applyDefaults(appContext, helloPrefs);

        try {
            displayStyle = intent.getIntExtra("defDisplayStyle", -1);
        } catch (Exception e) {
        }
        SharedPreferences preferences = getSharedPreferences("global_config", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int pd = preferences.getInt("defDisplayStyle",-1);
        // Writes only when the value differs, so a repeat launch with the same style causes no
        // disk commit.
        if(displayStyle != pd){
            preferences.edit().putInt("defDisplayStyle",displayStyle).commit();
        }

        if (Build.VERSION.SDK_INT >= 11) {
            // Hides the navigation bar on the first system UI change only; the applied flag lets
            // the bar stay visible if the user brings it back later.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                boolean applied = false;
                //首次系统UI变化时隐藏一次导航栏
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if(!applied && Build.VERSION.SDK_INT >= 11){
                        applied = true;
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            });
        }

        Log.d(TAG, "onCreate");
        setContentView(AppResources.LayoutRes.nav_main);
        // Resets the "already_send_notification" flag in another multi-process preference file
        // each time the guide is built.
        appContext.getSharedPreferences("HomeOrBackNotificationOpertor", Context.MODE_MULTI_PROCESS).edit().putBoolean("already_send_notification", false).commit();
        guideLayout = (RelativeLayout) findViewById(AppResources.IdRes.rl_guide_original);
        NavAnimHelper.applyImmersive(getWindow());
        int currentColor = appContext.getResources().getColor(AppResources.ColorRes.color_603B9D);

        Log.d(TAG, "onCreate: mRl_guide_original = " + guideLayout + ", " + currentColor);
        if (guideLayout != null) {
            guideLayout.setBackgroundColor(currentColor);
        }

        // Anonymous subclass so that the helper's navigation click leaves the guide like the
        // button does.
        guideOverlay = new NavAnimHelper(appContext, getWindow().getDecorView()) {
            @Override
            public void onNavClick(View v) {
                skipGuide();
            }
        };
        // Arriving on page 2 arms autoStartTask for 3 s; any other page cancels it. Example: reach
        // page 2 at 0 s, swipe back at 2 s, and nothing fires. Landing on page 2 twice can post
        // twice, but hasStartFirst stops the second run.
        guideOverlay.setPageListener(new NavAnimHelper.PageSelectedListener() {
            @Override
            public void onPageSelected(int newSelectedPosi) {
                if (handler != null) {
                    if (newSelectedPosi == fixedPageCount) {
                        handler.postDelayed(autoStartTask, 3000);
                    } else {
                        handler.removeCallbacks(autoStartTask);
                    }
                }
            }
        });

        Button bt = (Button) findViewById(AppResources.IdRes.bt_explore);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipGuide();
            }
        });

        guideOverlay.initViewPager();

        IntentFilter filter = new IntentFilter();
        // The action is the package name joined directly to "action.finish.self" with no dot;
        // finishReceiver builds the same string, so the two match.
        filter.addAction(getPackageName() + "action.finish.self");
        registerReceiver(finishReceiver, filter);

        try {
            // Reports the style group and asks SmtServService to upload with the display style;
            // any exception is swallowed so the guide still appears.
            GameUtilBuild.checkSent(appContext, GlobalConfigStore.getGroup(displayStyle));
            Intent intent1 = new Intent("com.galtenor.kxqp.action.upload");
            ComponentName componentName = new ComponentName(appContext.getPackageName(), SmtServService.class.getName());
            intent1.setComponent(componentName);
            intent1.putExtra("defDisplayStyle", displayStyle);
            appContext.startService(intent1);
        } catch (Exception e) {

        }
    }


    /**
     * flag 0 starts the target directly; flag 1 sends it through a PendingIntent, which the
     * home-key path uses. Any other flag launches nothing, yet the activity still finishes.
     */
    private void startFirst(int flag) {

        Log.d(TAG, "startFirst: " + flag + ", " + guideOverlay);
        // Set first so a pending autoStartTask no longer calls skipGuide.
        hasStartFirst = true;
        int curPage = 0;
        if (guideOverlay != null) {
            // Stops the helper's own page auto-advance so the page cannot change while leaving.
            if (guideOverlay.handler != null && guideOverlay.autoAdvanceTask != null) {
                guideOverlay.handler.removeCallbacks(guideOverlay.autoAdvanceTask);
            }
            curPage = guideOverlay.getCurrentPage();
        } else if (viewPager != null) {
            curPage = viewPager.getCurrentItem();
        }

        Log.d(TAG, "onClick: curPage = " + curPage + ", 0");

        EventTracker tracker = null;
        // Pages 0–2 are reported as indexes 1–3 under event 3000; any other page sends no event.
        switch (curPage) {
            case 0:
                 tracker = EventTracker.getInstance().newEvent()
                        .setTitle("第一张引导页点击立即体验").setEventId(3000).setIndex(1);
                tracker.build().report(appContext);
                break;
            case 1:
                 tracker = EventTracker.getInstance().newEvent()
                        .setTitle("第二张引导页点击立即体验").setEventId(3000).setIndex(2);
                tracker.build().report(appContext);
                break;
            case 2:
                 tracker = EventTracker.getInstance().newEvent()
                        .setTitle("第三张引导页点击立即体验").setEventId(3000).setIndex(3);
                tracker.build().report(appContext);
                break;
            default:
                break;
        }

        AppListLoader.prepareApps(this);
        // The list counts as available if either the read check passes or the installed-app query
        // returns at least one entry.
        Boolean result = AppListLoader.canReadAppList(this, false, null);

        List<ApplicationInfo> xl = AppListLoader.getInstalledApps(appContext);
        if (xl != null && xl.size() > 0) {
            result = true;
        }

        // With no list and no network, the method shows a toast and returns before setting
        // launching, so the user can try again.
        if (HelloActivity.styleNotNine) {
            if (!result) {
                boolean ret = GameUtilBuild.isNetworkConnected(appContext);
                if (!ret) {
                    Toast.makeText(appContext, AppResources.StringRes.no_network_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (!result) {
                try {
                    AppListLoader.fetchApps(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "e:" + e.getLocalizedMessage());
                }
            }
        }

        // Blocks a second launch, e.g. a button tap followed by the home key or the timer.
        if (launching) {
            return;
        }
        launching = true;
        Intent intent = new Intent();

        boolean exits = hasEnoughLaunchableApps();

        // commit writes synchronously, so the next start of this activity takes the early return
        // in onCreate.
        helloPrefs.edit().putBoolean("nav", true).commit();
        ComponentName component;
        // No-guide styles always go to MainActivity in a new task, whatever the app count.
        if (GameUtilBuild.checkIsNoGuid(displayStyle)) {
            component = new ComponentName(getPackageName(), MainActivity.class.getName());
            intent.setComponent(component);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } else {
            // With enough launchable apps, the app's own launcher activity is started with a
            // "hello" extra. Otherwise a loading dialog is shown and MainActivity opens in a new
            // task.
            if (exits) {
                PackageManager packageManager = getPackageManager();
                Intent cmp = packageManager.getLaunchIntentForPackage(getPackageName());
                ComponentName componentInfo = cmp.getComponent();
                String className = componentInfo.getClassName();
                Log.d(TAG, "startFirst: exits " + cmp + ", " + className);
                ComponentName component1 = new ComponentName(appContext.getPackageName(), className);
                intent.setComponent(component1);
                intent.putExtra("hello", "hello");
            } else {
                showProgressDialog();
                component = new ComponentName(getPackageName(), MainActivity.class.getName());
                intent.setComponent(component);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            }
        }

        // Blocks until queued SharedPreferences writes finish, so the next screen, possibly in
        // another process, sees the stored values.
        waitForQueuedWork();
        if (flag == 0) {
            startActivity(intent);
        } else if (flag == 1) {
            // setFlags replaces all earlier flags, leaving only NEW_TASK, which starting from
            // outside an activity requires.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(appContext, 0, intent, 0);
            try {
                pi.send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Removing first keeps a single message 2 queued; it dismisses the dialog and finishes
        // after the launch.
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
    }



    /*
     * 判断列表中是否已有至少三个可启动的应用
    */
    private boolean hasEnoughLaunchableApps() {
        PackageManager pm = getPackageManager();
        int launchableCount = 0;
        // Counts entries in AppListLoader.packageNames that have a launch intent and stops at 3.
        // An installed match on any of the three hard-coded package names sets the count to 3 by
        // itself. Example: [not installed, installed, installed, installed] gives true on the
        // fourth entry; an empty array gives false.
        for (int i = 0; i < AppListLoader.packageNames.length && launchableCount < 3; i++) {
            String packageName = AppListLoader.packageNames[i];
            Intent intent = null;
            try {
                intent = pm.getLaunchIntentForPackage(packageName);
            } catch (Exception e) {
            }
            if (null != intent) {
                launchableCount++;
                if (packageName.equals("com.tencent.mm")
                        || packageName.equals("com.facebook.katana")
                        || packageName.equals("com.whatsapp")) {
                    launchableCount = 3;
                }
            }
        }
        return launchableCount >= 3;
    }


    private boolean launching = false;

    private void dismissProgressDialog() {
        // Nothing to do when no dialog exists or it is already hidden.
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            return;
        }
        // Message 2 calls this before finish(), so isFinishing is still false there and the dialog
        // is cancelled and released.
        if (!isFinishing()) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }
    }

    /**
     * The dialog is built once and reused, so later calls only show it again.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            View view = LayoutInflater.from(this).inflate(AppResources.LayoutRes.custom_progress_dialog, null, false);
            ImageView spinnerView = (ImageView) view.findViewById(AppResources.IdRes.custom_progress_dialog_img);
            spinnerView.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.spinner));
            spinnerView.startAnimation(AnimationUtils.loadAnimation(this, AppResources.AnimRes.progress_animator));
            TextView noteView = (TextView) view.findViewById(AppResources.IdRes.progress_note);
            noteView.setText(AppResources.StringRes.loading2);
            progressDialog = new Dialog(this, AppResources.StyleRes.custom_dialog_theme);
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(AppResources.DrawableRes.dialog_transparent_bg));
            progressDialog.setContentView(view);
            progressDialog.setCanceledOnTouchOutside(false);
            //屏蔽返回键
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            LinearLayout moreInfoLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_more_info);
            ImageView moreInfoIcon = (ImageView) view.findViewById(AppResources.IdRes.iv_more_info);
        }
        // Showing a dialog on a finishing activity fails on the platform, hence the isFinishing
        // check.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (homeKeyReceiver != null) {
                unregisterReceiver(homeKeyReceiver);
            }
        } catch (Exception e){

        }

        try {
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
            }
        } catch (Exception e){

        }

        // Drops queued messages and any pending autoStartTask so skipGuide cannot run after
        // destruction.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        // Rounds milliseconds to the nearest second: 2499 ms reports 2, 2500 ms reports 3.
        EventTracker.getInstance().newEvent()
                .setTitle("用户在新手引导界面停留时间").setEventId(37000).setDuration((totalStayTime + 500) / 1000L)
                .report(appContext);
    }


    private void skipGuide() {
        startFirst(0);
    }


    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTime = System.currentTimeMillis();
        // Each visible span is added: 4 s visible, then 3 s more after returning, gives 7000 ms.
        totalStayTime += stopTime - startTime;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The guide helper needs focus changes to drive its own animation state.
        if (guideOverlay != null) {
            guideOverlay.onWindowFocusChanged(hasFocus);
        }
    }


    private boolean autoAdvance = true;


    private boolean hasStartFirst;

    /**
     * Fires 3 s after page 2 is reached and leaves the guide unless startFirst already ran.
     */
    private Runnable autoStartTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: hasStartFirst = " + hasStartFirst);
            if (!hasStartFirst) {
                skipGuide();
            }
        }
    };

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes only on this app's finish action and only if not already finishing.
            if(intent.getAction().equals(context.getPackageName() + "action.finish.self") && !isFinishing()){
                finish();
            }
        }
    };


    private HomeKeyReceiver homeKeyReceiver;


    private void waitForQueuedWork() {
        // Calls the hidden static android.app.QueuedWork.waitToFinish by reflection to drain
        // pending apply() writes. Any failure is logged and the launch continues without waiting.
        if (!isLegacySdk()) {

            //等待SharedPreferences的异步写入完成
            Method waitToFinish = null;
            Class queuedWork = null;
            try {
                queuedWork = Class.forName("android.app.QueuedWork");
                //在线程池等待所有的任务完成。
                waitToFinish = queuedWork.getMethod("waitToFinish");
                Log.d(TAG,String.format("HelloActivity/waitForSp:thread(%s) queuedWorkClass(%s) waitToFinishMethod(%s)",Thread.currentThread().getName(),queuedWork,waitToFinish));
                waitToFinish.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"HelloActivity/waitForSp:" + e.toString());
            }

        }
    }

    /**
     * Based on the app's declared target SDK, not on the device's version.
     */
    public boolean isLegacySdk() {
        return getApplicationInfo().targetSdkVersion < 11;
    }

    private static int sLastValue = 0;
    /**
     * Extra key and values carried by ACTION_CLOSE_SYSTEM_DIALOGS that tell a home press or the
     * recents key from other dialog closes.
     */
    private String reason = "reason";
    private String homekey = "homekey";
    private String recentapps = "recentapps";

    /**
     * On a home or recents press, styles for which checkIsUserI is true leave the guide through
     * startFirst(1), which launches by PendingIntent rather than startActivity.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Other reasons, such as a missing extra, leave the guide open.
                String reason = intent.getStringExtra(NavActivity2.this.reason);
                if (TextUtils.equals(reason, NavActivity2.this.homekey) || TextUtils.equals(reason, NavActivity2.this.recentapps)) {
                    Log.d(TAG, "onReceive: home");
                    if (GameUtilBuild.checkIsUserI(displayStyle)) {
                        startFirst(1);
                    }
                }
            }
        }
    }
}
