/*
 * Decides whether a splash ad may be shown when an app is launched from its icon or a shortcut,
 * picks an ad provider, and shows the ad in a full-screen dialog with a skip countdown. The
 * constructor reads ordered provider ids from the "adSwitcher" preferences and builds the factory
 * list. showSplashAd then runs, in order, the VIP checks, checkSplashTime (interval rules stored
 * in "adSwitcher" and "adSwitcherTime"), a network check and fetchSplashAd (failure counting that
 * rotates among the first three factories). Only then does it build the dialog once and ask the
 * chosen SplashAvd to load into the ads container. SplashViews holds the dialog's views and a
 * main-thread Handler whose countdown, open-app and dismiss messages drive the countdown, the open
 * callback and the teardown.
 */
package com.galtenor.kxqp.ui.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.avds.AvdSplashCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.FactoryData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.appmanager.util.ClassLoaderHolder;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ServiceFactory;
import com.galtenor.appmanager.util.SplashAppTimeUtil;
import com.galtenor.appmanager.util.SplashShortcutTimeUtil;
import com.galtenor.kxqp.widget.CustomLinearLayout;

import java.util.ArrayList;

/**
 * Each instance is tied to one Context and one placeType, and its factory order is fixed when the
 * instance is constructed.
 */
public class SplashAdManager {

    /**
     * Left by initFactories holding the last factory lookup, which may be null. fetchSplashAd
     * overwrites it only when the factory list is non-empty, and showSplashAd requests its ad from
     * whatever this holds.
     */
    AvdsFactory currentFactory;
    public SplashViews viewHolder = new SplashViews();
    private boolean fromRestart;
    private String appName;
    private Context context;
    private Resources resources;
    private String packageName;
    /**
     * Static, so it is shared by every instance; each constructor replaces it with
     * ServiceFactory.getInstance() and initialises it with that constructor's context.
     */
    private static ConfigStore statistics;
    private final SharedPreferences prefs;
    private ArrayList<AvdsFactory> factories = new ArrayList<>();
    /**
     * Default countdown length in seconds; it is copied into SplashViews.countdown when the holder
     * is created and again in bindAppInfo.
     */
    public static int countdownSeconds = 5;
    /**
     * Selects the preference key prefix. It also chooses the "icon_" keys when it is 2 and the
     * "shortcut_" keys for any other value; the time rules treat 2 as the app icon and 3 as a
     * shortcut.
     */
    int placeType;//广告位类型

    /**
     * prefs and placeType must be assigned before initFactories runs, because that method reads
     * both of them.
     */
    public SplashAdManager(Context context, int placeType) {
        this.context = context;
        // Sets the shared class loader only the first time, so later instances keep the first
        // application class loader.
        if (ClassLoaderHolder.classLoader == null) {
            ClassLoaderHolder.classLoader = context.getApplicationContext().getClassLoader();
        }
        resources = context.getResources();
        packageName = context.getPackageName();
        statistics = ServiceFactory.getInstance();
        statistics.initWithContext(context);
        this.placeType = placeType;
        prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        this.initFactories(context);
    }

    /**
     * Builds the provider order from the stored ids con, con2 and con3, where -1 means not set.
     * For example, con=7, con2=12 and con3=7 give [7, 12, 7], which after removing duplicates
     * yields factories for 7 and then 12.
     */
    private void initFactories(Context context) {
        factories.clear();
        int con = prefs.getInt(InitFactory.getPref("sl", placeType) + "con", -1);
        int con2 = prefs.getInt(InitFactory.getPref("sl", placeType) + "con2", -1);
        int con3 = prefs.getInt(InitFactory.getPref("sl", placeType) + "con3", -1);
        LogUtil.debug("AdManagerOfApp", "initFactories: " + con + ", " + con2 + ", " + con3);
        ArrayList<Integer> integers = new ArrayList<>();
        ArrayList<Integer> sharedIntegers = new ArrayList<>();
        // The stored pair is used only when both con2 and con3 are set; otherwise the order comes
        // from FactoryData, and a null result becomes an empty list.
        if ((con2 == -1) || (con3 == -1)) {
            sharedIntegers = FactoryData.getOrderAdsFactory(false, context, 4);
            if (sharedIntegers == null) {
                sharedIntegers = new ArrayList<>();
            }
        } else {
            // Both ids are inserted at index 0, con3 first, so the list ends up as [con2, con3].
            sharedIntegers.add(0, con3);
            sharedIntegers.add(0, con2);
        }
        // con is prepended last so that it always heads the order.
        sharedIntegers.add(0, con);
        LogUtil.debug("AdManagerOfApp", "initFactories: integers = " + sharedIntegers);
        // When con is unset, no factory is built and the list stays empty.
        if (con != -1 && sharedIntegers != null) {
            for (Integer ad_source : sharedIntegers) {
                // An id is marked as seen even when its factory lookup returns null, so a repeated
                // id is never looked up a second time.
                if (!integers.contains(ad_source)) {
                    integers.add(ad_source);
                    currentFactory = InitFactory.getFactoryByType(context, ad_source);
                    if (currentFactory != null) {
                        // Tags the factory with the id it was created for, so that code holding
                        // the factory can read back the source.
                        currentFactory.setAd_source(ad_source);
                        factories.add(currentFactory);
                    }
                }
            }
        }
    }

    /**
     * 是否展示开屏广告（封装了checkSplashTime）
     */
    public static boolean isSplashTime(int placeId, String pref, Context context, boolean isInitial) {
        // Passes false for isInitialNeeded, so on first use this check never stamps the start time
        // and simply returns false.
        return checkSplashTime(placeId, pref, context, false, isInitial);
    }

    /**
     * 开屏广告投放策略
     * @param placeType 2 应用图标，其他为快捷方式
     */
    public static boolean checkSplashTime(int placeType, String pref, Context context,
                                          boolean isInitialNeeded, @Deprecated boolean fromRestart) {
        // With no context, no preferences can be read, so the answer is no ad.
        if (context == null) {
            return false;
        }
        boolean timeIsOk = false;
        SharedPreferences sp = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        SharedPreferences share = context.getSharedPreferences("adSwitcherTime", Context
                .MODE_PRIVATE);
        // The show interval in minutes, read from pref+"time", or from pref+"codetime" for the
        // KEY_SPLASH_APP_NAME_3 prefix; -1 means no interval is set.
        int ti = sp.getInt(pref+"time", -1);
        LogUtil.debug("AdManagerOfApp", "pref = "+ pref);
        if(TextUtils.equals(pref, InitFactory.KEY_SPLASH_APP_NAME_3)){
            ti = sp.getInt(pref+"codetime", -1);
        }
        int minInterTime = sp.getInt(pref+"minInterTime", 0);
        // -2 means no start minute is stored; a stored -1 is also treated as switched off further
        // down.
        int splashStartMinute = sp.getInt(pref + "splashStartMinute", -2);

        // Moves the old global minInterTime into the per-prefix key and deletes the global key,
        // but only while the per-prefix value is still 0.
        int globalMinInterTime = sp.getInt("minInterTime", 0);
        if (globalMinInterTime > 0 && minInterTime == 0) {
            sp.edit().putInt(pref + "minInterTime", globalMinInterTime).remove
                    ("minInterTime")
                    .apply();
        }
        int globalSplashStartMinute = sp.getInt("splashStartMinute", -2);
        // The same one-time move is done for splashStartMinute, which applies only when the
        // per-prefix value has never been stored.
        if (splashStartMinute == -2 && globalSplashStartMinute != -2) {
            sp.edit().putInt(pref + "splashStartMinute", globalSplashStartMinute).remove
                    ("splashStartMinute").apply();
        }

        // Read again because the moves above may have just written these keys; apply() updates the
        // in-memory preferences at once.
        minInterTime = sp.getInt(pref + "minInterTime", 0);
        splashStartMinute = sp.getInt(pref + "splashStartMinute", -2);
        LogUtil.debug("AdManagerOfApp", "position = " + placeType + ", minInterTime = " + minInterTime
                + ", splashStartMinute = " + splashStartMinute);
        long lasttime2 = sp.getLong(pref+"lasttime", 0L);
        // The shared "adSwitcherTime" timestamp takes priority. If it is still 0 while the old
        // per-prefix one exists, the old value is copied across and used for this call.
        long sharelasttime = share.getLong((placeType == 2 ? "icon_" : "shortcut_") + "lasttime", 0L);
        if (sharelasttime == 0 && lasttime2 != 0) {
            share.edit().putLong((placeType == 2 ? "icon_" : "shortcut_") + "lasttime", lasttime2).apply();
        } else {
            lasttime2 = sharelasttime;
        }
        LogUtil.debug("AdManagerOfApp", "ti = "+ ti +" , "+ pref + "lasttime :" + lasttime2);
        long currtime = System.currentTimeMillis();
        // The absolute value keeps the gap positive even if the clock has moved backwards since
        // lasttime2 was stored.
        long difftime = Math.abs(currtime - lasttime2);
        LogUtil.debug("AdManagerOfApp", "lasttime2 = " + lasttime2 + ", difftime2 = " + difftime / (1000 * 60) +
                ", isInitial = " + isInitialNeeded);
        // With no timestamp at all, no ad is shown. When isInitialNeeded is true, now is stored so
        // the interval starts counting from this first use.
        if(lasttime2 == 0){
            //客户端首次使用，广告有效时间从第一次使用开始算
            if(isInitialNeeded){
                sp.edit().putLong(pref+"lasttime", currtime).apply();
                share.edit().putLong((placeType == 2 ? "icon_" : "shortcut_") + "lasttime", currtime).apply();
            }
        } else {
            // A real start minute hands the decision to the time helpers. The icon path always
            // asks its helper, while the shortcut path asks only when an interval is set.
            if (splashStartMinute != -1 && splashStartMinute != -2) {
                if (placeType == 2) {
                    //初始化广告开始时间
                    SplashAppTimeUtil.initAppSplashStartTime(context, splashStartMinute);
                    timeIsOk = SplashAppTimeUtil.shouldShowAppSplash(context, ti, lasttime2, minInterTime);
                } else {
                    //初始化广告开始时间
                    SplashShortcutTimeUtil.initShortcutSplashStartTime(context, splashStartMinute);
                    LogUtil.debug("AdManagerOfApp", "shortcut time = " + ti
                            + ", lasttime2 = " + lasttime2 + ", minInterTime = " + minInterTime);
                    if (ti != -1) {
                        timeIsOk = SplashShortcutTimeUtil.shouldShowShortcutSplash(context, ti, lasttime2, minInterTime);
                    }
                }
            } else {
                // On the plain path, only place types 2 and 3 can pass. For example, ti=30 needs
                // difftime above 1,800,000 ms, so a gap of 31 minutes (1,860,000 ms) passes.
                if ((placeType == 2 || placeType == 3)
                    && ti > 0) {
                    if (difftime > ti * 60 * 1000L) {
                        timeIsOk = true;
                    }
                }
                // An interval of 0 means there is no wait, so types 2 and 3 pass right away.
                if(ti == 0){
                    if(placeType == 2 || placeType == 3){
                        timeIsOk = true;
                    }
                }
            }
            // Even a passing result is vetoed if main_splash_lasttime lies within minInterTime
            // minutes of now; for example, minInterTime=10 needs at least 600,000 ms.
            if (timeIsOk) {
                //距上一次主动展示开屏时间，存在差异，不在展示之内直接返回否
                SharedPreferences timePrefs = context.getSharedPreferences("adSwitcherTime", 0);
                long lastTime = timePrefs.getLong("main_splash_lasttime", 0L);
                long diffTime = Math.abs(System.currentTimeMillis() - lastTime);
                if (diffTime < minInterTime * 60 * 1000) {
                    timeIsOk = false;
                }
                LogUtil.debug("AdManagerOfApp", "diffMainTime = " + diffTime / 1000 / 60 + "\uFF0C timeIsOk = " + timeIsOk +
                        ", miniTime = " + minInterTime);
            }
        }

        LogUtil.error("AdManagerOfApp", "curr-last:"+ difftime);
        LogUtil.error("AdManagerOfApp", "\t pref:"+ pref+ " timeIsOk:"+ timeIsOk);
        LogUtil.debug("AdManagerOfApp", "isSplashTime: timeIsOk = " + timeIsOk);
        return timeIsOk;
    }

    /**
     * 拉取开屏广告
     */
    public AvdsFactory fetchSplashAd(String pref) {
        // Counts splash requests per prefix. It decides both whether this call gives up and which
        // factory in the rotation is used.
        int failed_count = prefs.getInt(pref + "failedcount", 0);//失败次数
        int failed_strategy = prefs.getInt("splashOldFailedStrategy", 0);
        int maxLossRequest = prefs.getInt("splashRequestCount", 0);
        // A positive splashRequestCount overwrites the static InitFactory.failedMaxCount, which
        // changes the limit for every caller.
        if (maxLossRequest > 0) {
            InitFactory.failedMaxCount = maxLossRequest;
        }
        LogUtil.error("AdManagerOfApp", "splashOldFailedStrategy>>>"+ failed_strategy +", "+ failed_count);

        SharedPreferences share = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        // Strategy 0 counts each call as one attempt. With a limit of 3, calls see 0, 1 and 2 and
        // store 1, 2 and 3. The fourth call sees 3, so it resets the count, restarts the interval
        // clock and returns null.
        if (failed_strategy == 0) {
            if (failed_count >= InitFactory.failedMaxCount) {
                //更新开始展示广告位的时间（每次都会重置）
                prefs.edit().putInt(pref + "failedcount", 0).putLong(pref + "lasttime", System
                        .currentTimeMillis())
                        .apply();
                // The shared timestamp is stamped as well, because checkSplashTime reads that one
                // first.
                share.edit().putLong((placeType == 2 ? "icon_" : "shortcut_") + "lasttime", System.currentTimeMillis()).apply();
                LogUtil.error("AdManagerOfApp", "failed to:" + failed_count);
                return null;
            } else {
                prefs.edit().putInt(pref + "failedcount", ++failed_count).apply();
            }
        } else if (failed_strategy == 1) {
            // Strategy 1 uses the cooldown in the shared store; the char only rebuilds the same
            // "icon_"/"shortcut_" key used elsewhere.
            long lasttime2 = prefs.getLong(pref + "lasttime", 0);
            char tip = '_';
            long sharelasttime = share.getLong((placeType == 2 ? "icon" : "shortcut") + tip + "lasttime", 0);
            lasttime2 = sharelasttime;
            long littleTime = System.currentTimeMillis() - lasttime2;
            // The configured show interval: minutes for the icon and hours for a shortcut in the
            // cooldown below, with -1 or 0 meaning none.
            int moreTime = prefs.getInt(pref + "time", -1);
            // At the limit, the cooldown is twice the interval. For an icon with time=30, that is
            // 30*2*60*1000 = 3,600,000 ms; for a shortcut it is 30*2*60*60*1000 = 216,000,000 ms.
            if (failed_count >= InitFactory.failedMaxCount) {

                //冷却时间是有效展示时间的2倍
                if (lasttime2 == 0 || moreTime <= 0
                        || littleTime <= moreTime * 2 * (placeType == 2 ? 1 : 60) * 60 * 1000L) {
                    prefs.edit().putLong(pref + "lasttime", System.currentTimeMillis()).apply();
                    share.edit().putLong((placeType == 2 ? "icon" : "shortcut") + tip + "lasttime", System.currentTimeMillis()).apply();
                    prefs.edit().putInt(pref + "failedcount", 0).apply();
                    LogUtil.error("AdManagerOfApp", "failed to:" + failed_count);
                    return null;
                } else {
                    // Once the cooldown has passed, the request proceeds as the first of a new
                    // run, with a count of 1.
                    prefs.edit().putLong(pref + "lasttime", System.currentTimeMillis()).apply();//记录此次失败的请求时间
                    share.edit().putLong((placeType == 2 ? "icon" : "shortcut") + tip + "lasttime", System.currentTimeMillis()).apply();//记录此次失败的请求时间
                    failed_count = 1;
                    prefs.edit().putInt(pref + "failedcount", failed_count).apply();
                }
            } else {
                // Below the limit, a call inside a window of time*2 hours, or with no timestamp or
                // no interval, just adds one to the count.
                if (lasttime2 == 0 || moreTime <= 0 || littleTime <= moreTime * 2 * 60 * 60 * 1000L) {
                    LogUtil.error("AdManagerOfApp", "failed to:" + failed_count);
                    prefs.edit().putInt(pref + "failedcount", ++failed_count).apply();
                } else {
                    // Otherwise the shared timestamp is backdated by one interval (minutes for the
                    // icon, hours for a shortcut) and the count restarts at 1.
                    share.edit().putLong((placeType == 2 ? "icon" : "shortcut") + tip + "lasttime", System.currentTimeMillis() - moreTime * (placeType == 2 ? 1 : 60) * 60 * 1000L).apply();
                    failed_count = 1;
                    prefs.edit().putInt(pref + "failedcount", failed_count).apply();
                }
            }
        }
        boolean exist = this.factories != null;
        //判断当前的列表
        if (exist) {
            // Rotates through at most three factories: a count of 1 picks index 0, 2 picks index 1
            // and 0 picks index 2. For example, count 5 gives 5%3=2, so the second factory is
            // used; a missing index falls back to the first.
            int i = failed_count % 3;
            if (i == 1) {
                if (this.factories.size() > 0) {
                    currentFactory = this.factories.get(0);
                }
            } else if (i == 2) {
                if (this.factories.size() > 1) {
                    currentFactory = this.factories.get(1);
                } else if (this.factories.size() > 0) {
                    currentFactory = this.factories.get(0);
                }
            } else if (i == 0) {
                if (this.factories.size() > 2) {
                    currentFactory = this.factories.get(2);
                } else if (this.factories.size() > 0) {
                    currentFactory = this.factories.get(0);
                }
            }
        }

        LogUtil.debug("AdManagerOfApp", failed_count+" , "+ this.factories.size()+ " , fetSplashAd: " +
                "splashFactory = "+ currentFactory);

        LogUtil.debug("AdManagerOfApp", "fetSplashAd\t failed_count:"+ failed_count);

        return currentFactory;
    }

    /**
     * appName keeps its previous value when no appInfo is bound. The message wording depends on
     * whether the kill happened while an ad was showing.
     */
    public void showKilledTip(boolean fromAd) {
        if (viewHolder.killedTipView == null || context == null) return;
        if (viewHolder.appInfo != null) appName = viewHolder.appInfo.getAppName();
        if (fromAd) {
            viewHolder.killedTipView.setText(String.format(
                    context.getResources().getString(AppResources.StringRes.app_has_killed_by_system), appName));
        } else {
             viewHolder.killedTipView.setText(String.format(
                    context.getResources().getString(AppResources.StringRes.app_has_killed_by_system_noad), appName));
        }

    }

    /**
     * Returns true only when a SplashAvd was found and its request was sent, not when the ad has
     * actually rendered. The steps run in order, and fetchSplashAd updates the failure counters
     * even if no ad is shown later.
     */
    public boolean showSplashAd(final AvdSplashCallBack adSplashCallBack, OpenAppCallback openAppCallback,
                             final int position, boolean fromRestart) {
        if (context == null) return false;
        this.fromRestart = fromRestart;

        // Paying or VIP users get no splash and no counter changes at all.
        if (VipManager.isVipCached(context)//是vip
                || PayUtil.isPaid(context)//支付中
                || VipManager.isType5Any(context)) {//type5
            return false;
        }

        //开屏广告
        String pref = InitFactory.getPref("sl", placeType);
        LogUtil.debug("AdManagerOfApp", "pref = "+ pref);
        // isInitialNeeded is true here, so a first launch stores the start time even though no ad
        // is shown.
        if(!checkSplashTime(placeType, pref, context, true, fromRestart)){
            //策略未通过
            if(GlobalConfigStore.isVipGuideEnabled(context) && !fromRestart) {
                // When the VIP guide path is taken, the callback must be a SplashAdCallback, or
                // the cast throws ClassCastException.
                return LaunchWindowAnimation.getInstance()
                        .needShowVipGuide(this.context, (AppShortcutGridAdapter.SplashAdCallback) adSplashCallBack);
            }
            return false;
        }

        // This comes after the time check, so the first-use stamp is written even when offline.
        if (!PhoneInfoUser.isNetworkConnected(this.context))
            return false;

        // A null result means the failure strategy chose to skip this launch.
        AvdsFactory fac = fetchSplashAd(pref);

        if (fac == null)
            return false;


        // The dialog is built only when none exists; the dismiss message sets fullDialog back to
        // null, so the next call builds a new one.
        if (viewHolder.fullDialog == null) {
            viewHolder.fullAdLayout = (ViewGroup) LayoutInflater.from(context).inflate(AppResources.LayoutRes.full_ad_layout,
                    null);
            viewHolder.splashContainer = viewHolder.fullAdLayout.findViewById(
                    AppResources.IdRes.rsplash_container);

            viewHolder.skipView = viewHolder.fullAdLayout.findViewById(AppResources.IdRes.tv_jump_short_cut);

            // The skip button closes the dialog and reports the dismissal to the ad callback. It
            // does not cancel messages queued on the holder's handler.
            viewHolder.skipView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    if (viewHolder == null || viewHolder.fullDialog == null) {
                        return;
                    }
                    try {
                        viewHolder.fullDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.debug("AdManagerOfApp", "adSplashCallBack = "+ String.valueOf(adSplashCallBack));

                    if (adSplashCallBack != null) {
                        adSplashCallBack.onAdDismissed();
                    }
                }
            });

            viewHolder.splashTopView = viewHolder.fullAdLayout.findViewById(AppResources.IdRes.splashTopView);
            viewHolder.splashTopView.setVisibility(View.GONE);

            viewHolder.adsContainer = viewHolder.fullAdLayout.findViewById(AppResources.IdRes.adsRl);
            viewHolder.bottomView = viewHolder.fullAdLayout.findViewById(AppResources.IdRes.splashBottomView);

            if (context != null) {
                try {
                    ImageView logoImageView = viewHolder.fullAdLayout.findViewById(AppResources.IdRes.iv_logo);
                    logoImageView.setImageDrawable(context.getResources().getDrawable(AppResources
                            .DrawableRes2.icon));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // The bottom bar is set to a fixed 80 dp, whatever height the layout gave it.
            ViewGroup.LayoutParams layoutParams = viewHolder.bottomView.getLayoutParams();
            int beforeHeight = layoutParams.height;
            LogUtil.debug("AdManagerOfApp", "height before = " + beforeHeight);
            layoutParams.height = DensityUtil.dipToPx(context, 80);
            LogUtil.debug("AdManagerOfApp", "height after = " + beforeHeight);
            viewHolder.bottomView.setLayoutParams(layoutParams);
            viewHolder.fullAdLayout
                    .setBackgroundColor(context.getResources().getColor(AppResources.ColorRes.transparent));
            // The themed dialog hosts the inflated layout, centred in its window.
            viewHolder.fullDialog = new Dialog(context, AppResources.StyleRes.ad_dialog_theme);
            viewHolder.fullDialog.setContentView(viewHolder.fullAdLayout);
            viewHolder.fullDialog.getWindow().setGravity(Gravity.CENTER);

            viewHolder.fullDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // 拦截所有按键，返回键也不关闭弹窗
                    if(i == KeyEvent.KEYCODE_BACK
                            && keyEvent.getAction() == KeyEvent.ACTION_UP){
                        Dialog dialog = viewHolder.fullDialog;
                    }
                    return true;
                }
            });
        }

        boolean isSplashShowed = false;

        // This is the factory chosen by fetchSplashAd just above.
        if (currentFactory != null) {
            SplashAvd ad = (SplashAvd) currentFactory.getAD(4);
            LogUtil.debug("AdManagerOfApp", "fetSplashAd: splashAd = "+ ad);
            if (ad != null) {
                AvdSplashCallBack splashCallback = adSplashCallBack;

                viewHolder.openCallback = openAppCallback;
                int ad_source = ad.getAd_source();
                LogUtil.debug("AdManagerOfApp", "ad_source = "+ ad_source);
                // Place and use settings are written per place type; any place type other than 2
                // or 3 leaves the ad's settings unchanged.
                switch (placeType) {
                    case 2:
                        ad.setPlaceId(5);
                        ad.setUseType(1);
                        ad.setSubCon(context, 2);
                        break;
                    case 3:
                        if (ad_source == 17 || ad_source == 53) {
                            ad.setUseType(1);
                        }
                        ad.setPlaceId(6);
                        ad.setSubCon(context, 3);
                        break;
                }

                // For source 28, the sub-source is what gets reported and counted.
                if (ad_source == 28) {
                    ad_source = ad.getSubCon();
                }

                // The 163 event is sent only for ads without the new callback, with the place type
                // as the second key.
                if (ad != null && !ad.isSupportNewCallBack) {
                    if (placeType == 2) {
                         EventTracker.getInstance().newEvent().setAction(163).setIntKey1(ad_source).setIntKey2(2).build().send(context);
                    } else
                        if (placeType == 3) {
                        EventTracker.getInstance().newEvent().setAction(163).setIntKey1(ad_source).setIntKey2(3).build().send(context);
                    }
                }

                // Adds one to the stored request count for this source and position.
                int adSourceRequest = statistics.getRsGetCount(ad_source, position);
                statistics.setRsGetCount(adSourceRequest+1, ad_source, position);
                // A positive splashOutTime overrides the ad's own timeout; otherwise the ad's
                // value stays.
                int timeout = prefs.getInt("splashOutTime", -1);
                if (timeout > 0) {
                    ad.timeout = timeout;
                }

                //传递广告信息
                if (adSplashCallBack instanceof AppShortcutGridAdapter.SplashAdCallback) {
                    ((AppShortcutGridAdapter.SplashAdCallback) adSplashCallBack).splashAd = (ad);
                }
                //申请广告
                ad.applySplashAd(context, splashCallback, viewHolder.adsContainer);
                // Marks that the request has been sent; the callback learns later whether the ad
                // loaded.
                isSplashShowed = true;
            } else {
                Log.e("AdManagerOfApp", "adsFactory have not splash ad !");
            }
        }

        // The dialog is shown even when no ad was found, but only on an Activity that is not
        // finishing; otherwise it stays hidden.
        if (viewHolder != null && !viewHolder.fullDialog.isShowing()) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                viewHolder.fullDialog.show();
            }
        }

        return isSplashShowed;
    }

    /**
     * Exposes the "adSwitcher" preferences that this manager reads and writes.
     */
    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * An inner class, so it can reach the outer manager's resources. One holder is reused across
     * showSplashAd calls on the same manager.
     */
    public class SplashViews {
        /**倒计时结束打开app*/
        public boolean pendingOpen;
        public CustomLinearLayout splashContainer;
        public Dialog fullDialog;
        public TextView skipView, killedTipView;
        public ViewGroup fullAdLayout, splashTopView, adsContainer;
        public RelativeLayout bottomView;
        public OpenAppCallback openCallback;
        public GaltenorAppInfo appInfo;
        private String jumpText;//跳过
        /**在countdown中只发送此类消息*/
        private final int msgCountdown = 0;
        /**打开APP*/
        private final int msgOpenApp = 1;
        /**消失*/
        private final int msgDismiss = 3;
        /**
         * Starts at the static default; bindAppInfo resets it before each countdown begins.
         */
        public int countdown = countdownSeconds;
        public int adSource;
        public boolean hideCountdown = false;
        /** The app's activity is paused while the splash shows (the user left for the ad). */
        public boolean paused;
        /** The splash may be closed now; false while a first click on the ad is pending. */
        public boolean allowDismiss = true;
        /** A launch was asked for from the VIP guide, for launchAppInfo. */
        public boolean launchRequested;
        public GaltenorAppInfo launchAppInfo;
        /**
         * Runs on the main thread. Countdown ticks repeat every second until they reach 0, then
         * the open message runs the callback once, and a dismiss 500 ms later tears the dialog
         * down.
         */
        public Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message e = null;
                long delay = 0L;
                switch (msg.what) {
                    case msgCountdown:
                        tickCountdown();
                        if (countdown > 0) {
                            e = new Message();
                            e.what = msgCountdown;
                            e.obj = msg.obj;
                            // Pending ticks are cleared so that only one countdown chain runs at a
                            // time.
                            removeMessages(msgCountdown);
                            delay = 1000L;
                        } else {
                            e = new Message();
                            e.obj = msg.obj;
                            e.what = msgOpenApp;
                            // When the count reaches 0, open right away, dropping any open that is
                            // already queued.
                            removeMessages(msgOpenApp);
                            delay = 0L;
                        }
                        sendMessageDelayed(e, delay);
                        break;
                    case msgOpenApp:
                        LogUtil.error("AdManagerOfApp", "openApp:"+ pendingOpen);
                        if (pendingOpen && openCallback != null) {
                            openCallback.onAppOpen();
                            // Cleared so that a second open message cannot start the app twice.
                            openCallback = null;
                        }
                        sendEmptyMessageDelayed(msgDismiss, 500);
                        break;
                    case msgDismiss:
                        removeMessages(msgOpenApp);
                        removeMessages(msgCountdown);
                        // 3 is the dismiss message's what, so any dismiss still queued is dropped
                        // as well.
                        removeMessages(3);

                        if (fullDialog != null && fullDialog.isShowing()) {
                            try {
                                fullDialog.dismiss();
                            } catch (Exception exx) {
                                exx.printStackTrace();
                            }
                            skipView.setVisibility(View.GONE);
                            if (bottomView != null) {
                                bottomView.setVisibility(View.INVISIBLE);
                            }
                            if (null != splashTopView) {
                                splashTopView.setVisibility(View.INVISIBLE);
                            }
                        }
                        // Cleared even when the dialog was not showing, so the next showSplashAd
                        // builds a new dialog.
                        fullDialog = null;
                        LogUtil.error("AdManagerOfApp", "fullDialog.dismiss()");
                        break;
                }
            }
        };


        public SplashViews() {
        }

        /**
         * Lowers the count by one without going below 0; for example, starting at 5, the fifth
         * tick reaches 0 and the handler then opens the app. With hideCountdown set, the count is
         * held at 1 so the chain never reaches the open step, and the skip button and bars are
         * hidden.
         */
        public void tickCountdown() {
            if (!hideCountdown) {
                countdown = --countdown >= 0 ? countdown : 0;
            } else {
                countdown = 1;
            }

            if (skipView != null) {
                skipView.setText(jumpText + "  " + countdown);
                if (hideCountdown) {
                    skipView.setVisibility(View.GONE);
                } else {
                    // The skip button is shown again only if it was GONE, so an INVISIBLE skip
                    // button stays as it is.
                    if (skipView.getVisibility() == View.GONE) {
                        skipView.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (bottomView != null) {
                if (hideCountdown) {
                    bottomView.setVisibility(View.INVISIBLE);
                    if (null != splashTopView) {
                        splashTopView.setVisibility(View.INVISIBLE);
                    }
                } else if (bottomView.getVisibility() != View.VISIBLE) {
                    bottomView.setVisibility(View.VISIBLE);
                }
            }

            LogUtil.error("AdManagerOfApp", "mCountDown:"+ countdown);

        }
        /**
         * Ends the countdown early. It cancels every queued message and schedules a single open
         * after delay ms, with pendingOpen set so the callback will run.
         */
        public void openAppDelayed(long delay) {
            pendingOpen = true;
            countdown = 0;
            if (skipView != null) {
                skipView.setVisibility(View.GONE);
            }
            if (bottomView != null) {
                bottomView.setVisibility(View.INVISIBLE);
            }
            if (null != splashTopView) {
                splashTopView.setVisibility(View.INVISIBLE);
            }
            Message msg = new Message();
            msg.obj = appInfo;
            msg.what = msgOpenApp;
            handler.removeMessages(msgOpenApp);
            handler.removeMessages(msgCountdown);
            handler.removeMessages(msgDismiss);
            handler.sendMessageDelayed(msg, delay);
        }

        /**
         * Source 50 gets no bar and no countdown. Sources 17, 53, 52 and 55 show the bottom bar
         * but no countdown. Every other source restarts the countdown from countdownSeconds.
         */
        public void bindAppInfo(GaltenorAppInfo info) {
            this.appInfo = info;
            pendingOpen = true;

            if (adSource == 50) {
                return;
            }

            if (bottomView != null) {
                bottomView.setVisibility(View.VISIBLE);
            }

            if (adSource == 17 || adSource == 53 || adSource == 52
            || adSource == 55) {
                return;
            }

            if (bottomView != null) {
                bottomView.setVisibility(View.VISIBLE);
            }

            countdown = countdownSeconds;
            // Read from the outer manager's resources, so the label follows the current locale.
            jumpText = resources.getString(AppResources.StringRes.jump);

            if (skipView != null) {
                skipView.setText(jumpText + "  " + countdown);
                // The countdown chain is started only when a skip button exists to show it.
                scheduleTick();
                skipView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Clears queued open and dismiss messages and any tick whose obj is this appInfo, then
         * sends the first tick one second later.
         */
        public void scheduleTick() {
            // 触发计时
            handler.removeMessages(msgOpenApp);
            handler.removeMessages(msgDismiss);
            handler.removeMessages(msgCountdown, appInfo);

            Message msg = new Message();
            msg.obj = appInfo;
            msg.what = msgCountdown;
            handler.sendMessageDelayed(msg, 1000L);
        }


        /**
         * Even with a delay of 0, the dismiss runs later through the message queue, after any
         * pending open or tick has been cancelled.
         */
        public void dismissDelayed() {
            Message msg = new Message();
            msg.obj = appInfo;
            msg.what = msgDismiss;

            handler.removeMessages(msgOpenApp);
            handler.removeMessages(msgCountdown);
            handler.removeMessages(msgDismiss);
            handler.sendMessageDelayed(msg, 0);
        }

    }

    /**
     * Called from the open message at most once per binding, because the handler clears the
     * reference afterwards.
     */
    public interface OpenAppCallback {
        void onAppOpen();
    }
}
