/*
 * Shows a splash ad and then launches ShortCutActivity with the user, gamelib and gameid extras
 * this activity was started with. onCreate reads those extras and binds the views, then fetches
 * the ad on a background thread. The ad is applied on the UI thread, and SplashAdListener reacts
 * to its action codes by sending tracking events, showing the app info and skip countdown, or
 * handing off. Every path that continues to ShortCutActivity goes through finishSelf, whose
 * handedOff flag lets that launch happen once. The flags adShown, adClicked and paused are set by
 * the listener and the lifecycle callbacks, and they decide what back, countdown end, resume and
 * pause do.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.banner.SplashAdManager;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;

import java.io.File;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {


    /**
     * Package name used to look up the label and icon in showAppInfo; it is also forwarded to
     * ShortCutActivity.
     */
    private String gameLib;
    /**
     * Forwarded unchanged to ShortCutActivity; it is 0 when the extra is absent.
     */
    private int user;

    private ViewGroup adContainer;
    private TextView skipView;
    private View bottomView;
    private ImageView logoView;
    private TextView appNameView;
    private String gameId;

    /**
     * Read from the "sl" pref in loadSplashAd, and used as the prefix of the per-key entries
     * written by recordAdTime.
     */
    private String splashKey;
    /**
     * Source of the loaded ad, replaced by getSubCon when it is 28; it decides whether
     * showSkipButton runs and which source the shown event reports.
     */
    private int adSource;
    Context context;

    /**
     * Set on action 1005; once true, dismiss, countdown end and the onPause check no longer end
     * the splash, and onResume hands off instead.
     */
    private boolean adClicked;
    /**
     * Set on action 1004; together with adClicked it decides whether onBackPressed swallows the
     * key.
     */
    private boolean adShown = false;
    /**
     * Guard in finishSelf so ShortCutActivity is started at most once per instance.
     */
    private boolean handedOff = false;
    /**
     * True between onPause and onResume; the delayed checks from onPause and action 1005 read it
     * one second later.
     */
    private boolean paused = false;
    /**
     * Seconds left on the skip label, decremented by the handler once per second.
     */
    private int countDown;//倒数计时

    /**
     * Created in loadSplashAd; the skip button reaches onAdDismissed through it, so a skip takes
     * the same not-clicked check as a real dismiss.
     */
    private SplashAdListener adListener;

    /**
     * Reached from the delayed runnable in finishSelf and from the onPause check; it only adds a
     * log line.
     */
    @Override
    @Deprecated
    public void finish() {
        super.finish();
        Log.d("SplashActivity", "finish: ");
    }

    /**
     * While an ad is on screen and not clicked, back does nothing. Otherwise default back handling
     * runs, and finishSelf still launches ShortCutActivity if no other path has handed off yet.
     */
    @Override
    public void onBackPressed() {
        Log.d("SplashActivity", "onBackPressed: adHasShow = " + adShown + ", adHasClicked = " + adClicked);
        //广告已经展示且没有被点击时,屏蔽返回键
        if (!adClicked && adShown) {
            return;
        }
        super.onBackPressed();
        finishSelf();
    }

    /**
     * initViews runs before the background load because applySplashAd later needs adContainer to
     * be bound.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(AppResources.layout.activity_splash);
        Intent intent = getIntent();
        gameLib = intent.getStringExtra("gamelib");
        user = intent.getIntExtra("user", 0);
        gameId = intent.getStringExtra("gameid");
        initViews();
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                loadSplashAd();
            }
        });
    }

    /**
     * Runs on a background thread, so only the pref read and the fetch happen here. All ad and
     * view work is posted to the UI thread.
     */
    private void loadSplashAd() {
        splashKey = InitFactory.getPref("sl", 3);
        SplashAdManager manager = new SplashAdManager(this, 3);
        adListener = new SplashAdListener();
        AvdsFactory splashAdFactory = manager.fetchSplashAd(splashKey);
        Log.d("SplashActivity", "onCreate: splashAdFactory = " + splashAdFactory + ", " + splashKey);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no factory or no ad in slot 4, the activity hands off at once instead of
                // waiting for callbacks that would never come.
                if (splashAdFactory == null || splashAdFactory.getAD(4) == null) {
                    Log.d("SplashActivity", "onCreate: finish self");
                    finishSelf();
                    return;
                }
                SplashAvd splashAvd = (SplashAvd) splashAdFactory.getAD(4);
                adSource = splashAvd.getAd_source();

                Log.d("SplashActivity", "ad_source = " + adSource);

                // Sources 17 and 53 get use type 1, and showSkipButton also leaves out the skip
                // button for them.
                if (adSource == 17 || adSource == 53) {
                    splashAvd.setUseType(1);
                }

                splashAvd.setPlaceId(6);
                splashAvd.setSubCon(context, 3);
                // For source 28, the value from setSubCon replaces adSource, so the shown event
                // below and the skip button check use the sub value.
                if (adSource == 28) {
                    adSource = splashAvd.getSubCon();
                }

                // Only a positive stored value overrides the ad's timeout; the default of -1 and a
                // stored 0 both leave the ad's timeout unchanged.
                int splashOutTime = manager.getPrefs().getInt("splashOutTime", -1);
                if (splashOutTime > 0) {
                    splashAvd.timeout = splashOutTime;
                }

                // Ads that support the new callback are not sent this shown event here.
                if (splashAvd != null && !splashAvd.isSupportNewCallBack) {
                    EventTracker.getInstance().newEvent()
                            .setType(163)
                            .setSource(adSource)
                            .setScene(3)
                            .markShown()
                            .send(context);
                }

                try {
                    splashAvd.applySplashAd(SplashActivity.this, adListener, adContainer);
                    // For source 50 the splash hands off right after the ad is applied, without
                    // waiting for its callbacks.
                    if (adSource == 50) {
                        Log.d("SplashActivity", "xiaomi ad");
                        finishSelf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("SplashActivity", "loadSplashAd: has exception = " + e.getMessage());
                    finishSelf();
                }
            }
        });
    }

    /**
     * Removing any pending tick first keeps a second call from running two countdowns at once; the
     * first tick lands one second later.
     */
    private void startJumpCountdown() {
        Log.d("SplashActivity", "jumpTimeStart: " + countDown);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private void initViews() {
        adContainer = findViewById(AppResources.id.adsRl);
        skipView = findViewById(AppResources.id.tv_jump_short_cut);
        bottomView = findViewById(AppResources.id.splashBottomView);
        logoView = findViewById(AppResources.id.iv_logo);
        appNameView = findViewById(AppResources.id.tv_app_name);
    }

    /**
     * Called on action 1001. For a key k it writes 0 to "kfailedcount" and the current time to
     * "klasttime". The two shortcut entries in "adSwitcherTime" share one timestamp.
     */
    private void recordAdTime() {
        SharedPreferences adShare = GlobalConfigStore.getContext().getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        adShare.edit().putInt(splashKey + "failedcount", 0).apply();
        adShare.edit().putLong(splashKey + "lasttime", System.currentTimeMillis()).apply();

        SharedPreferences adSp = GlobalConfigStore.getContext().getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        adSp.edit().putLong("shortcut_lasttime", currentTimeMillis).apply();
        adSp.edit().putLong("shortcut_splash_lasttime", currentTimeMillis).apply();
    }

    /**
     * Called from dismiss, countdown end, resume after a click, a click with no pause, and load
     * failure. The first call launches ShortCutActivity and queues a finish 1000 ms later; later
     * calls do nothing. onDestroy drops a finish that is still pending.
     */
    private void finishSelf() {
        Log.d("SplashActivity", "finishSelf: " + adClicked);
        if (handedOff) {
            return;
        }
        // The flag is set before the launch, so a second path arriving here (for example countdown
        // end just after a dismiss) returns at the check above.
        handedOff = true;
        startShortCutActivity();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * 启动快捷方式页面
     */
    private void startShortCutActivity() {
        // The same three extras this activity received are passed on, plus a "from" marker naming
        // this screen.
        Intent intent = new Intent(context, ShortCutActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("gamelib", gameLib);
        intent.putExtra("gameid", gameId);
        intent.putExtra("from", "SplashActivity");
        startActivity(intent);
    }

    /**
     * Sources 17, 53, 52 and 55 get no skip button and no countdown. For the others the label
     * starts at SplashAdManager.countdownSeconds; for example 5 shows the jump text, two spaces
     * and 5, then ticks down to 0.
     */
    private void showSkipButton() {
        if (adSource == 17 || adSource == 53 ||
                adSource == 52 || adSource == 55) {
            return;
        }
        countDown = SplashAdManager.countdownSeconds;
        if (skipView != null) {
            skipView.setText(context.getString(AppResources.string.jump) + "  " + countDown);
            startJumpCountdown();
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdDismissed();
                    }
                }
            });
        }
    }

    /**
     * Called on action 1004 to show the bottom bar with gameLib's installed label and icon. A
     * bundled PNG under the VersionManager resource path, at game_res/3rd/icon/<gameLib>.png, is
     * preferred over the package icon. If the package is not installed, only the bottom bar
     * appears and the exception is printed.
     */
    private void showAppInfo() {
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(gameLib, 0);
            if (packageInfo != null) {
                String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                if (appNameView != null && !TextUtils.isEmpty(appName)) {
                    appNameView.setText(appName);
                }

                VersionManager mInstance = VersionManager.getInstance();
                // init must run before getResPath, so the path can be built from the application
                // context.
                mInstance.init(context.getApplicationContext());
                String filePath = mInstance.getResPath() + "game_res/3rd/icon/" + gameLib + ".png";
                File file = new File(filePath);
                if (!file.exists()) {
                    Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                    if (icon != null && logoView != null) {
                        logoView.setImageDrawable(icon);
                    }
                } else {
                    Glide.with(context).asBitmap().load(file).into(logoView);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the ad callbacks. Every tracked event here has type 163 and scene 3; its source is
     * adId parsed as an int when adPlat is 28, and adPlat otherwise.
     */
    public class SplashAdListener extends AvdSplashCallBackImp implements
            SplashAdManager.OpenAppCallback {

        @Override
        public void onAppOpen() {
            Log.d("SplashActivity", "endExec: ");
        }

        /**
         * Hands off only when the ad was not clicked; after a click, onResume or the delayed check
         * from action 1005 does it.
         */
        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            Log.d("SplashActivity", "onAdDismissed: ");
            //广告没被点击
            if (!adClicked) {
                finishSelf();
            }
        }

        @Override
        public void onAdHandle(int action, Map<String, Object> params) {
            super.onAdHandle(action, params);
            Log.d("SplashActivity", "onAdHandle: " + action + ", " + params);
            // adPlat must be present and numeric, otherwise Integer.valueOf throws out of this
            // callback before any case runs.
            int adPlat = Integer.valueOf(String.valueOf(params.get("adPlat")));
            String adId = String.valueOf(params.get("adId"));
            Log.d("SplashActivity", "onAdHandle: " + adPlat + ", " + adId + ", " + action);

            switch (action) {
                // Action 1000 only sends a tracking event.
                case 1000:
                    EventTracker.getInstance().newEvent()
                            .setType(163)
                            .setSource(adPlat == 28 ? Integer.valueOf(adId) : adPlat)
                            .setScene(3)
                            .setParams(ParamsBuilder.getInstance()
                                    .newBuilder()
                                    .put("adId", adId)
                                    .put("action", action)
                                    .build())
                            .send(GlobalConfigStore.getContext());
                    break;
                // Action 1001 resets the stored ad timestamps and sends a tracking event. When the
                // ad_debug pref is on, it also toasts the platform and id.
                case 1001:
                    recordAdTime();
                    EventTracker.getInstance().newEvent()
                            .setType(163)
                            .setSource(adPlat == 28 ? Integer.valueOf(adId) : adPlat)
                            .setScene(3)
                            .setParams(ParamsBuilder.getInstance()
                                    .newBuilder()
                                    .put("adId", adId)
                                    .put("action", action)
                                    .build())
                            .send(GlobalConfigStore.getContext());
                    boolean needAdDebug = PrefsHelper.getBoolean(GlobalConfigStore.getContext(), "user_phone_info", "ad_debug", false);
                    if (needAdDebug) {
                        ToastUtil.show(context, "平台:" + adPlat + ", Id:" + adId);
                    }
                    break;
                // Actions 1002 and 1003 both send an event tagged 1002, action 1003 sends a second
                // one tagged 1003, and both hand off.
                case 1002:
                case 1003:
                    EventTracker.getInstance().newEvent()
                            .setType(163)
                            .setSource(adPlat == 28 ? Integer.valueOf(adId) : adPlat)
                            .setScene(3)
                            .setParams(ParamsBuilder.getInstance()
                                    .newBuilder()
                                    .put("adId", adId)
                                    .put("action", 1002)
                                    .build())
                            .send(GlobalConfigStore.getContext());
                    if (action == 1003) {
                        EventTracker.getInstance().newEvent()
                                .setType(163)
                                .setSource(adPlat == 28 ? Integer.valueOf(adId) : adPlat)
                                .setScene(3)
                                .setParams(ParamsBuilder.getInstance()
                                        .newBuilder()
                                        .put("adId", adId)
                                        .put("action", 1003)
                                        .build())
                                .send(GlobalConfigStore.getContext());
                    }
                    finishSelf();
                    break;
                // Action 1004 shows the app info and the skip countdown, and sets adShown so back
                // is blocked from then on.
                case 1004:
                    showAppInfo();
                    showSkipButton();
                    adShown = true;
                    EventTracker.getInstance().newEvent()
                            .setType(163)
                            .setSource(adPlat == 28 ? Integer.valueOf(adId) : adPlat)
                            .setScene(3)
                            .setParams(ParamsBuilder.getInstance()
                                    .newBuilder()
                                    .put("adId", adId)
                                    .put("action", action)
                                    .build())
                            .send(GlobalConfigStore.getContext());
                    // A positive tempLetId adds a type 171 shown event. A value that fails to
                    // parse is caught here, so it cannot break the case.
                    try {
                        final Object tempLetIdObj = params.get("tempLetId");
                        if (tempLetIdObj != null) {
                            int tempLetId = Integer.parseInt(String.valueOf(tempLetIdObj));
                            if (tempLetId > 0) {
                                EventTracker.getInstance().newEvent()
                                        .setType(171)
                                        .setSource(tempLetId)
                                        .setScene(3)
                                        .markShown()
                                        .send(GlobalConfigStore.getContext());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Action 1005 marks the click, tracks it, and after one second hands off unless
                // the activity has been paused by the ad opening something. In that case onResume
                // hands off when the user returns.
                case 1005:
                    adClicked = true;
                    EventTracker.getInstance().newEvent()
                            .setType(163)
                            .setSource(adPlat == 28 ? Integer.valueOf(adId) : adPlat)
                            .setScene(3)
                            .setParams(ParamsBuilder.getInstance()
                                    .newBuilder()
                                    .put("adId", adId)
                                    .put("action", action)
                                    .build())
                            .send(GlobalConfigStore.getContext());
                    try {
                        final Object tempLetIdObj = params.get("tempLetId");
                        if (tempLetIdObj != null) {
                            final int tempLetId = Integer.parseInt(String.valueOf(tempLetIdObj));
                            if (tempLetId > 0) {
                                EventTracker.getInstance().newEvent()
                                        .setType(171)
                                        .setSource(tempLetId)
                                        .setScene(3)
                                        .markClicked()
                                        .send(GlobalConfigStore.getContext());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!paused) {
                                finishSelf();
                            }
                        }
                    }, 1000);
                    break;
            }
        }
    }

    /**
     * One second after pausing, if the activity is still paused and the ad was not clicked, it
     * finishes directly. That path does not go through finishSelf, so ShortCutActivity is not
     * launched.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("SplashActivity", "onPause: " + adClicked);
        paused = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("SplashActivity", "onPause: postDelayed = " + adClicked + ", " + paused);
                if (!adClicked && paused) {
                    finish();
                }
            }
        }, 1000);
    }

    /**
     * Clearing paused makes any pending onPause check do nothing. Coming back after a click hands
     * off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("SplashActivity", "onResume: " + adClicked);
        paused = false;
        //用户点击广告后,返回闪屏页
        if (adClicked) {
            finishSelf();
        }
    }

    /**
     * Drops all pending countdown ticks, delayed finishes and the delayed checks from onPause and
     * action 1005, so none of them run on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("SplashActivity", "onDestroy: ");
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Built without a Looper argument, so it is bound to the looper of the thread that creates the
     * activity, which is the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each tick decrements the count, reschedules itself while the count is above 0,
                // clamps it at 0 and updates the label. For example, from 3 the label shows 2, 1,
                // 0; at 0 no tick is queued and finishSelf runs unless the ad was clicked.
                case 1://广告倒数
                    //广告倒数
                    --countDown;
                    Log.d("SplashActivity", "handleMessage: MSG_TIME_COUNT_DOWN " + countDown);
                    handler.removeMessages(1);
                    if (countDown <= 0) {
                        countDown = 0;
                    } else {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    if (skipView != null) {
                        skipView.setText(context.getString(AppResources.string.jump) + "  " + countDown);
                    }
                    if (countDown == 0 && !adClicked) {
                        finishSelf();
                    }
                    break;
            }
        }
    };
}
