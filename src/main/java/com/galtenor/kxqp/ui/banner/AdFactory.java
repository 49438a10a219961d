/*
 * Runs the main screen's ad carousel, splash ads and app-icon ads. initFactory reads per-slot
 * settings from the "adSwitcher" preferences and builds carousel elements: platform elements go
 * into bannerMap, source-3 download tasks into htcBanners. It also builds the ordered splash
 * factory list and a main factory. fetchBannerAds then loads each bannerMap element through the
 * static fetchBannerAd, while initShare and initShareBanner prepare an extra share slot that
 * initAdv adds to the carousel after binding the title-bar views and installing page listeners.
 * Shown pages are counted once each until resetShowFlags, fetchSplashAd uses a persisted failure
 * counter to skip calls and to rotate splash platforms, and destroyAll or destroyAndRelease tears
 * ads and factories down.
 */
package com.galtenor.kxqp.ui.banner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.FactoryData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.NativeAvd;
import com.galtenor.kxqp.avds.NativeAvdChild;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.intercept.AdInterceptor;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.pay.share.ShareUtil;
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.platforms.StatisticsService;
import com.galtenor.kxqp.sdk.AppEvent;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.userguide.UserGuideEntryActivity;
import com.galtenor.kxqp.ui.view.CarouselBanner;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.BannerDataInit;
import com.galtenor.appmanager.util.ServiceFactory;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.kxqp.util.info.ApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most UI methods (showAdContent, switchSlogan, hideShareBanner, the click listeners) read views
 * that only initAdv assigns, so initAdv must run with a real root view before the carousel starts
 * switching pages.
 */
public class AdFactory {
    private Context context;
    private RelativeLayout bannerLayout;
    /**
     * Static, so assigning it in initAdv on any instance replaces the view seen through every
     * instance.
     */
    private static ImageView missionIcon; //任务入口

    private View adTitleLayout;
    /**
     * Static and reassigned by every constructor; the static fetchBannerAd reads it, so an
     * AdFactory must have been constructed before that method is called.
     */
    private static ConfigStore configStore;

    private TextView advTitle;
    private TextView advButton;
    private TextView tvButton;

    private View littleLayout;
    private TextView littleTitle;
    private TextView littleDesc;

    public NativeListAvd nativeListAd;
    private ImageView adLogo;
    public CarouselBanner carousel;
    private Resources resources;
    private String packageName;
    /**
     * Starts at 0 and is only ever incremented by switchSlogan, so the ad-slogan branch there
     * calls showAdContent at most once per instance.
     */
    private int sloganState;
    /**
     * adSwitchPrefs holds the slot configuration: "b_total", per-slot keys suffixed con, flag, bid
     * and pos, and the splash keys (failedcount, time, con2, con3, splashOutTime and the strategy
     * switch); adTimePrefs keeps the splash "lasttime" stamp that the pause windows are measured
     * from.
     */
    private SharedPreferences adSwitchPrefs;
    private SharedPreferences adTimePrefs;
    private SharedPreferences channelPrefs;
    /**
     * mainFactory comes from the "cl" slot, iconFactory from the latest fetchIconAd call, and
     * spareFactory ends up holding the last factory created in initFactory's splash loop; the
     * destroy methods release iconFactory and spareFactory.
     */
    private AvdsFactory mainFactory;
    AvdsFactory iconFactory;
    AvdsFactory spareFactory;

    /**
     * Created by initShare at position b_total + 1; its view is built lazily by initShareBanner
     * and added to the carousel by updateShareSlot.
     */
    CarouselElement shareElement;

    /**
     * Bound to the main looper and adds no handling of its own; both destroy methods clear its
     * pending callbacks and messages.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Keyed by the slot preference key from InitFactory.getPref("bl", i); entries survive repeated
     * initFactory calls, so an existing element keeps its identity while its factory, name,
     * platform and request order are overwritten.
     */
    Map<String, CarouselElement> bannerMap = new HashMap<>();
    /**
     * Cleared at the start of each initFactory run and refilled with source-3 elements that have a
     * bitmap; addHtcBanners pushes them into the carousel.
     */
    ArrayList<CarouselElement> htcBanners = new ArrayList<>();
    /**
     * Positions, stored as strings, whose show has already been counted; reportBannerStatistic
     * skips any position found here, so swiping back to a page does not count it twice until
     * resetShowFlags clears the set.
     */
    private HashSet<String> reportedKeys = new HashSet<>();

    private boolean adsHidden = false;
    /**
     * Pager index of the last selected page, kept so resetShowFlags can count the page still on
     * screen right after clearing the shown set.
     */
    private int lastRealPosition = 0;

    /**
     * Resource id used as the view tag key under which each element view stores its
     * BannerViewHolder; it stays 0 until initAdv or createBannerElement fills it in.
     */
    int viewHolderId;

    /**
     * Ordered candidates for splash ads; fetchSplashAd picks index 0, 1 or 2 from the failure
     * count modulo 3.
     */
    private ArrayList<AvdsFactory> splashFactories = new ArrayList<>();

    /**
     * Every constructor re-initialises the shared config store with this context and opens the
     * preference files that later methods read.
     */
    public AdFactory(Context context) {
        this.context = context;
        resources = context.getResources();
        packageName = context.getPackageName();
        configStore = ServiceFactory.getInstance();
        configStore.initWithContext(context);
        adSwitchPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        adTimePrefs = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        channelPrefs = context.getSharedPreferences("adChannelTab", Context.MODE_PRIVATE);
    }

    private ImageView shareIcon;

    /**
     * Returns con unchanged unless it is 28 and the element's native ad reports a non-zero
     * sub-source. For example, con 28 with getSubCon() returning 15 yields 15, with 0 it stays 28,
     * and con 5 is returned as is without touching the native ad. When con is 28,
     * carouselElement.nativeAd must be non-null.
     */
    private static int resolveSubCon(int con, CarouselElement carouselElement) {
        LogUtil.d("AdManagerOfMain", "ad_source = " + con);
        if (con == 28) {
            int subCon = carouselElement.nativeAd.getSubCon();
            if (subCon != 0) {
                con = subCon;
            }
        }
        LogUtil.d("AdManagerOfMain", "subCon = " + con);
        return con;
    }

    /**
     * 获取轮播广告
     */
    public static void fetchBannerAd(Context context, CarouselElement carouselElement, MainFragment.BannerAdCallBack bannerAdCallBack) {
        // Passes a null fragment, so a fallback load started from here receives no fragment.
        fetchBannerAd(context, carouselElement, bannerAdCallBack, null);
    }

    /**
     * 获取轮播广告
     */
    public static void fetchBannerAd(Context context, CarouselElement carouselElement, MainFragment.BannerAdCallBack bannerAdCallBack, MainFragment mainFragment) {
        // Returns early for non-VIP users on their first free-pay entry and whenever the ad
        // interceptor answers true. An element on platform 34 with no factory goes to the fallback
        // loader. Otherwise the factory supplies a native ad of type 1, which gets its sub-source,
        // a request event, a bumped request counter and then applyNativeAd with the callback.
        // "BannerLastTime" is written only after a load call has been started: after the fallback
        // loader in the first path, or after applyNativeAd returns without throwing in the second.
        LogUtil.d("AdManagerOfMain", "fetBannerAd: bannerUpgrade27");
        boolean cachedVip = VipManager.isVipCached(context);
        if (!cachedVip && VipManager.isFirstEnterInDueFreePay(context)) {
            LogUtil.d("AdManagerOfMain", "fetBannerAd: .......checkIsFirstEnterInDueFreePay");
            return;
        }
        LogUtil.d("AdManagerOfMain", "fetBannerAd: bannerUpgrade28");
        Boolean intercept = new AdInterceptor(context).intercept(null);
        LogUtil.d("AdManagerOfMain", "bannerUpgrade29 fetBannerAd: intercept = " + intercept);
        if (intercept) {
            return;
        }
        if (carouselElement != null) {
            LogUtil.d("AdManagerOfMain", "bannerUpgrade30 fetBannerAd: adPlat = " + carouselElement.adPlat);
        }
        LogUtil.d("AdManagerOfMain", "fetBannerAd: bannerUpgrade31");
        SharedPreferences statisticsPref = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        // initFactory stores platform-34 elements in bannerMap without a factory, and this is the
        // case that routes them to the fallback loader instead of a platform factory.
        boolean needFallBack = carouselElement.adsFactory == null && carouselElement != null && carouselElement.adPlat == 34;
        if (needFallBack) {
            new CarouselFallbackLoader().load(context, bannerAdCallBack, carouselElement, mainFragment);
            statisticsPref.edit().putLong("BannerLastTime", System.currentTimeMillis()).apply();
        } else {
            LogUtil.d("AdManagerOfMain", "fetBannerAd: bannerUpgrade32");
            if (carouselElement.adsFactory != null) {
                try {
                    // If getAD throws, the assignment does not happen and nativeAd keeps whatever
                    // it held before this call.
                    carouselElement.nativeAd = (NativeAvd) carouselElement.adsFactory.getAD(1);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (carouselElement.nativeAd != null) {
                    // The factory's ad position, set to the slot index i in initFactory, becomes
                    // the ad's sub-source before the source is resolved.
                    int subCon = carouselElement.adsFactory.getAdPosition();
                    carouselElement.nativeAd.setSubCon(context, subCon);

                    int subCon2 = carouselElement.getAd_source();
                    subCon2 = resolveSubCon(subCon2, carouselElement);
                    LogUtil.d("AdManagerOfMain", "fetBannerAd: " + carouselElement.position + "," + subCon2
                            + ", " + carouselElement.requestOrder);

                    // The request event (type 164) is sent here only for ads whose
                    // isSupportNewCallBack is false.
                    if (!carouselElement.nativeAd.isSupportNewCallBack) {
                        EventTracker.getInstance().newEvent().setType(164).setCode(subCon2)
                                .setOrder(carouselElement.requestOrder).build().send(context);
                    }
                    // The JSON built here is only logged; the counter update below uses the same
                    // plat, order and page values.
                    JSONObject reqInfo = new JSONObject();
                    try {
                        reqInfo.put("plat", subCon2);
                        reqInfo.put("order", carouselElement.requestOrder);
                        reqInfo.put("page", carouselElement.position);
                        LogUtil.d("AdManagerOfMain", "fetBannerAd: " + reqInfo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Read, increment and write back the request count keyed by resolved source,
                    // page and request order; a stored 4 becomes 5 under the same key.
                    int req = configStore.getValueByIntTriple(subCon2, carouselElement.position, carouselElement.requestOrder);
                    ++req;
                    configStore.setQuadValue(req, subCon2, carouselElement.position, carouselElement.requestOrder);
                    try {
                        LogUtil.d("AdManagerOfMain", "fetBannerAd: bannerUpgrade31");
                        LogUtil.d("AdManagerOfMain", "fetBannerAd: bannerNewTest");
                        carouselElement.nativeAd.applyNativeAd(context, bannerAdCallBack);
                        LogUtil.d("AdManagerOfMain", "fetBannerAd: bannerUpgrade32");
                        statisticsPref.edit().putLong("BannerLastTime", System.currentTimeMillis()).apply();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } else {
                    Log.e("AdManagerOfMain", "adsFactory have not native ad!!");
                }
            }
        }
    }

    /**
     * A resource id of 0 means the layout lacks that view, so the field is left unset. The action
     * button gets its background and starts hidden until showAdContent shows it for native ads.
     */
    private void bindAdViews(ViewGroup rootView) {
        if (rootView == null) return;

        int resId;
        resId = AppResources.IdRes.adv_title;
        if (resId != 0) advTitle = (TextView) rootView.findViewById(resId);
        resId = AppResources.IdRes.adv_but;
        if (resId != 0) advButton = (TextView) rootView.findViewById(resId);
        resId = AppResources.IdRes.tv_button;
        if (resId != 0) {
            tvButton = (TextView) rootView.findViewById(resId);
            setAdButtonBackground();
            tvButton.setVisibility(View.GONE);
        }
        resId = AppResources.IdRes.rl_little_content;
        if (resId != 0) littleLayout = rootView.findViewById(resId);
        resId = AppResources.IdRes.adv_title_little;
        if (resId != 0) littleTitle = (TextView) rootView.findViewById(resId);
        resId = AppResources.IdRes.adv_dec_little;
        if (resId != 0) littleDesc = (TextView) rootView.findViewById(resId);
        resId = AppResources.IdRes.iv_ad_logo;
        if (resId != 0) adLogo = (ImageView) rootView.findViewById(resId);
    }

    /**
     * isOne selects the first share image, otherwise the second. When the user-guide banner is
     * enabled and isNotVipAndNewUser is true, a guide image replaces it, and the alternate flag
     * picks the second guide image. A successful load records "has_load_banner_img", which initAdv
     * reads to decide whether the carousel may show while offline. Both listener methods return
     * false, so the image is still placed into the holder's view as usual.
     */
    private void setShareBanner(BannerViewHolder holder, boolean isOne) {
        String url;
        if (isOne) {
            url = "https://images.example/banner/share_a.jpg";
        } else {
            url = "https://images.example/banner/share_b.jpg";
        }
        boolean needReplace = isNotVipAndNewUser();
        if (GlobalConfigStore.isUserGuideBannerEnabled(context) && needReplace) {
            url = "https://images.example/banner/guide_a.png";
            if (GlobalConfigStore.isUserGuideBannerAlt(context)) {
                url = "https://images.example/banner/guide_b.png";
            }
        }
        boolean notVipNewUser = needReplace;
        LogUtil.d("AdManagerOfMain", "initShowShareBanner: notVipAndNewUser=" + notVipNewUser);
        if (notVipNewUser) {
            // The show event is sent only for users who pass isNotVipAndNewUser, matching the
            // click event sent from the share banner's listener.
            EventTracker.getInstance().newEvent().setLabel("双开秘籍-主界面 Banner 展示").setCode(113000).setOrder(5).build().send(context);
        }
        final String url2 = url;
        Glide.with(context)
                .asBitmap()
                .load(url2)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        LogUtil.d("AdManagerOfMain", "onLoadFailed: " + (e != null ? e.getMessage() : null) + ", " + isFirstResource);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtil.d("AdManagerOfMain", "onResourceReady: " + resource + ", " + url2 + ", " + target + ", " + dataSource + ", " + isFirstResource);
                        if (resource != null) {
                            PrefsHelper.putBoolean(context, "user_phone_info", "has_load_banner_img", true);
                        }
                        return false;
                    }
                }).into(holder.imageView);
    }

    /**
     * Returns null when the task has no bitmap, and callers skip null results. The element's
     * position is the task id, entry 0 is the task title when valid (otherwise the tx_ad string),
     * and entry 1 is the tx_ad string, which switchSlogan compares against to recognise ad pages.
     */
    private CarouselElement createBannerElement(final DownloadTask task) {

        // Filled lazily because initFactory can build elements before initAdv has set the id.
        if (viewHolderId == 0)
            viewHolderId = AppResources.IdRes.viewholder;
        CarouselElement carouselELe = null;
        LogUtil.e("AdManagerOfMain", "otherbannerID:" + task.getId());
        if (task.adBitmap != null) {
            carouselELe = new CarouselElement(task.getId());
            BannerViewHolder holder = new BannerViewHolder(context);
            carouselELe.isUpdated = false;
            int resId = AppResources.StringRes.tx_ad;
            String slogan = resources.getString(resId);
            carouselELe.values.append(0, task.isValidText(task.getTitleText()) ? task.getTitleText() : slogan);
            carouselELe.values.append(1, slogan);
            carouselELe.view = holder.container;
            carouselELe.view.setTag(viewHolderId, holder);
            holder.imageView.setImageBitmap(task.adBitmap);
            // A click adds one to the click count stored for the task's bid. Flag bit 0x2 raises
            // the upload flag (flag 3 sets it, flag 1 does not), the statistics service is started
            // when the store says an upload is due, and the task then handles the click itself.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    configStore.setOtherClickCount(task.getAd_bid(), configStore.getOtherClickCount(task.getAd_bid()) + 1);
                    if ((task.getAd_flag_upload() & 0x2) == 0x2) {
                        configStore.setBooleanFlag(true);
                    }
                    if (configStore.shouldUpload()) {
                        Intent intent = new Intent(context, StatisticsService.class);
                        intent.setAction("com.galtenor.kxqp.action.upload");
                        context.startService(intent);
                    }
                    task.handleClick();
                }
            });
            holder.hintView.setVisibility(View.GONE);
        }
        return carouselELe;
    }

    /**
     * 显示广告文案
     */
    private void showAdContent(CarouselElement element) {
        // A native ad that asks for a hidden title bar hides the title layout, the page indicator
        // and the button, and returns. Otherwise native ads show entry 1 as button text and a
        // download or view label depending on isApp, while non-native pages show the share text.
        // Needs adTitleLayout, advTitle, advButton and tvButton bound by initAdv.
        if (element.nativeAd != null && element.nativeAd.isHideTitleBar()) {
            LogUtil.d("AdManagerOfMain", "showAdContent: ishide");
            adTitleLayout.setVisibility(View.GONE);
            if (carousel != null) {
                carousel.setIndicatorVisible(false);
            }
            if (advButton != null) {
                advButton.setVisibility(View.GONE);
            }
            return;
        } else {
            if (carousel != null) {
                carousel.setIndicatorVisible(true);
            }
            if (advButton != null) {
                advButton.setVisibility(View.VISIBLE);
            }
        }
        adTitleLayout.setVisibility(View.VISIBLE);
        // Download-task pages (source 3) never show the button; sub-source 1012 below hides it the
        // same way.
        if (element.getAd_source() == 3 && advButton != null) {
            advButton.setVisibility(View.GONE);
        }
        if (element.nativeAd != null) {
            int subCon = element.nativeAd.getSubCon();
            LogUtil.d("AdManagerOfMain", "showAdContent: subCon = " + subCon);
            if (subCon == 1012 && advButton != null)
                advButton.setVisibility(View.GONE);

            // The platform logo is shown only when the ad provides one; otherwise the logo view is
            // hidden so an earlier page's logo does not remain.
            if (adLogo != null && element.nativeAd.getAdLogo() != null) {
                adLogo.setImageBitmap(element.nativeAd.getAdLogo());
                adLogo.setVisibility(View.VISIBLE);
            } else if (adLogo != null) {
                adLogo.setVisibility(View.GONE);
            }
            advButton.setText(element.values.get(1));
            tvButton.setVisibility(View.VISIBLE);
            if (element.nativeAd != null && element.nativeAd.isApp)
                tvButton.setText(context.getResources().getString(AppResources.StringRes.ad_click_download));
            else
                tvButton.setText(context.getResources().getString(AppResources.StringRes.ad_click_see));
        } else {
            tvButton.setVisibility(View.GONE);
            advButton.setText(context.getResources().getString(AppResources.StringRes.ic_share));
        }

        // With a usable description in entry 2, the two-line layout shows title and description
        // and the method returns before the single title is set. String.valueOf turns a null entry
        // into the text "null", which is why that text is treated like an empty description.
        if (element.values.size() > 2) {
            String description = String.valueOf(element.values.get(2));
            if (!TextUtils.isEmpty(description) && !"null".equalsIgnoreCase(description)) {
                if (littleLayout != null) littleLayout.setVisibility(View.VISIBLE);
                advTitle.setVisibility(View.GONE);
                if (littleTitle != null) littleTitle.setText(element.values.get(0));
                if (littleDesc != null) littleDesc.setText(description);
                return;
            } else {
                advTitle.setVisibility(View.VISIBLE);
                if (littleLayout != null) littleLayout.setVisibility(View.GONE);
            }
        } else {
            advTitle.setVisibility(View.VISIBLE);
            if (littleLayout != null) littleLayout.setVisibility(View.GONE);
        }
        advTitle.setText(element.values.get(0));
    }

    /**
     * Counts a page's show once per position until resetShowFlags. Source 3 adds one to the
     * per-bid show count. Sources of 1 or more resolve the real platform, send show events and add
     * one to the show count keyed by platform, page and request order. In both cases flag bit 0x1
     * raises the upload flag and the statistics service starts when an upload is due. Sources
     * below 1 are neither counted nor marked.
     */
    private void reportBannerStatistic(CarouselElement pageElement) {
        LogUtil.d("AdManagerOfMain", "bannerStatistic: " + pageElement.getAd_source() + ", " + reportedKeys.size());
        if (pageElement.getAd_source() == 3) {
            if (pageElement != null && !reportedKeys.contains(String.valueOf(pageElement.position))) {
                LogUtil.e("AdManagerOfMain", " other to show " + pageElement.position + ", fg = " + pageElement.getAd_flag_upload());
                reportedKeys.add(String.valueOf(pageElement.position));
                configStore.setNamedValue(pageElement.getAd_bid(), configStore.getValueByName(pageElement.getAd_bid()) + 1);
                if ((pageElement.getAd_flag_upload() & 0x1) == 1) {
                    configStore.setBooleanFlag(true);
                }
                if (configStore.shouldUpload()) {
                    Intent intent = new Intent(context, StatisticsService.class);
                    intent.setAction("com.galtenor.kxqp.action.upload");
                    context.startService(intent);
                }
            }
            return;
        } else if (pageElement.getAd_source() >= 1) {
            if (pageElement != null && !reportedKeys.contains(String.valueOf(pageElement.position))) {
                LogUtil.e("AdManagerOfMain", " bd to show " + pageElement.position + ", fg = " + pageElement.getAd_flag_upload());
                reportedKeys.add(String.valueOf(pageElement.position));
                int subCon = pageElement.getAd_source();
                // Platform 34 is replaced by the element's realAdPlat before the sub-source rule
                // runs. For example, source 34 with realAdPlat 28 and a native sub-source of 15
                // gives 15.
                subCon = resolveSubCon(subCon == 34 ? pageElement.realAdPlat : subCon, pageElement);

                EventTracker eb;
                // This branch needs pageElement.nativeAd to be non-null. Ads without the new
                // callback get a single type-164 event. The others get a code 64000 order 7 event,
                // a type-164 subtype-102 event carrying APK version, order, page and ad id as
                // JSON, and an extra order 14 event when the sub-source is 1012.
                if (!pageElement.nativeAd.isSupportNewCallBack) {
                    eb = EventTracker.getInstance().newEvent().setType(164).setCode(subCon)
                            .setOrder(pageElement.requestOrder).complete();
                    eb.send(context);
                } else {
                    EventTracker.getInstance().newEvent().setCode(64000).setOrder(7).build().send(context);
                    String dataJson = ParamsBuilder.getInstance().create()
                            .put("apkVer", ApkInfo.getApkVersionCode(context))
                            .put("order", pageElement.requestOrder).put("page", pageElement.position)
                            .put("adId", pageElement.adId).toJson();
                    LogUtil.d("AdManagerOfMain", subCon + ", 102, onHandle: dataJson = " + dataJson);
                    EventTracker.getInstance().newEvent().setType(164)
                            .setCode(subCon).setSubType(102).setData(dataJson).send(context);
                    if (subCon == 1012) {
                        eb = EventTracker.getInstance().newEvent().setCode(64000).setOrder(14).build();
                        eb.send(context);
                    }
                }

                // Same read, increment and write pattern as the request counter in fetchBannerAd,
                // keyed by resolved platform, page and request order.
                int value = configStore.getBannerShowCountByPos(subCon, pageElement.position, pageElement.requestOrder);
                value++;
                configStore.setBannerShowCount(value, subCon, pageElement.position, pageElement.requestOrder);
                if ((pageElement.getAd_flag_upload() & 0x1) == 1) {
                    configStore.setBooleanFlag(true);
                }
                if (configStore.shouldUpload()) {
                    Intent intent = new Intent(context, StatisticsService.class);
                    intent.setAction("com.galtenor.kxqp.action.upload");
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Acts only when the user-guide banner is enabled and isNotVipAndNewUser is true: it hides the
     * title layout and, if the carousel exists, its indicator container.
     */
    private void hideShareBanner() {
        if (GlobalConfigStore.isUserGuideBannerEnabled(context)) {
            boolean showShare = isNotVipAndNewUser();
            if (!showShare) return;
            adTitleLayout.setVisibility(View.GONE);
            if (carousel == null) return;
            View container = carousel.getIndicatorContainer();
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the user holds no VIP of any kind and the share helper says the private
     * dialog should not be shown.
     */
    private boolean isNotVipAndNewUser() {
        boolean isAnyVip = VipManager.isAnyVip(context);
        boolean isNewUser = ShareUtil.getInstance().shouldShowPrivateDialog(context);
        return !isAnyVip && !isNewUser;
    }

    private long lastClickTime;

    /**
     * A 500 ms debounce measured from the last accepted click: after a click accepted at t, one at
     * t+300 is rejected and does not move the stamp, and one at t+600 is accepted. openShare and
     * the share banner's guide branch share this stamp.
     */
    private boolean isClickTooFrequent() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Skipped entirely for non-VIP users on their first free-pay entry. Slot keys come from
     * InitFactory.getPref("bl", i) for i from 1 to b_total, with platform defaulting to -1, flag
     * to 0 and bid to null. BannerDataInit.init runs only when at least one slot is configured.
     */
    public void initFactory() {
        boolean isVip = VipManager.isVipCached(context);
        if (!isVip && VipManager.isFirstEnterInDueFreePay(context)) {
            LogUtil.d("AdManagerOfMain", "initFactory: .......checkIsFirstEnterInDueFreePay");
            return;
        }
        htcBanners.clear();

        InitFactory.b_total = adSwitchPrefs.getInt("b_total", 0);
        LogUtil.e("AdManagerOfMain", "InitFactory.b_total:" + InitFactory.b_total);
        if (InitFactory.b_total > 0) {
            BannerDataInit.init(context);
        }

        for (int i = 1; i <= InitFactory.b_total; i++) {
            String keys = InitFactory.getPref("bl", i);

            int adPlatType = adSwitchPrefs.getInt(keys + "con", -1);
            int flag = adSwitchPrefs.getInt(keys + "flag", 0);
            String bid = adSwitchPrefs.getString(keys + "bid", null);
            LogUtil.e("AdManagerOfMain", "type:" + adPlatType + "  flag:" + flag + "  bid:" + bid + " pref:" + keys);
            // Download-task slots become htcBanners entries right away, but only if the task
            // already holds a bitmap; all other platforms become bannerMap elements whose ads are
            // fetched later.
            if (adPlatType == 3) {
                DownloadTask treasureTaskELe = new DownloadTask(context);
                treasureTaskELe.setPrefKey(keys);
                treasureTaskELe.setAd_source(adPlatType);
                treasureTaskELe.setAd_flag_upload(flag);
                treasureTaskELe.setAd_bid(bid);
                treasureTaskELe.getId();
                CarouselElement carouselelRm = createBannerElement(treasureTaskELe);
                LogUtil.e("AdManagerOfMain", "carouselement==null :" + (carouselelRm == null));
                if (carouselelRm != null) {
                    carouselelRm.cloneBaseData(treasureTaskELe);
                    htcBanners.add(carouselelRm);
                }
            } else {
                CarouselElement carouselELe = null;
                // The assignment inside the condition picks up the element from an earlier run;
                // the block itself is empty.
                if (bannerMap.containsKey(keys) && null != (carouselELe = bannerMap.get(keys))) {
                }
                LogUtil.d("AdManagerOfMain", "initFactory: cbMap=" + bannerMap + ", " + keys);
                if (carouselELe == null) {
                    // A new element takes its position from the slot's "pos" key and falls back to
                    // the slot index i.
                    carouselELe = new CarouselElement(adSwitchPrefs.getInt(keys + "pos", i));
                }
                carouselELe.adsFactory = InitFactory.getFactoryByType(context, adPlatType);
                carouselELe.name = keys;
                carouselELe.adPlat = adPlatType;
                // The request order is reset to 1 on every initialisation, so the counters keyed
                // by order restart at order 1.
                carouselELe.requestOrder = 1;
                LogUtil.d("AdManagerOfMain", "initFactory: " + carouselELe.adPlat);

                // With a factory, the slot index, platform, flag and bid are pushed into it and
                // cloneBaseData is then called with the factory. Platform 34 without a factory is
                // still stored so fetchBannerAd can take its fallback path. Any other platform
                // without a factory is not put into the map by this run.
                if (carouselELe.adsFactory != null) {
                    carouselELe.adsFactory.setAdPosition(context, i);
                    carouselELe.adsFactory.setAd_source(adPlatType);
                    carouselELe.adsFactory.setAd_flag_upload(flag);
                    carouselELe.adsFactory.setAd_bid(bid);
                    carouselELe.cloneBaseData(carouselELe.adsFactory);
                    bannerMap.put(keys, carouselELe);
                    int subCon = carouselELe.position;
                } else if (adPlatType == 34) {
                    carouselELe.setAd_source(adPlatType);
                    bannerMap.put(keys, carouselELe);
                }
            }
        }
        LogUtil.d("AdManagerOfMain", "initFactory: cbMap = " + bannerMap.size());

        // 开屏平台顺序：con 在前，其次 con2、con3 或默认顺序
        splashFactories.clear();
        // The splash order puts "con" first. If con2 and con3 are both set, the list is con, con2,
        // con3; otherwise it is con followed by FactoryData's default order. Duplicates and types
        // without a factory are skipped, and nothing is added when con is -1. For example, con 5
        // with default order [5, 7] gives [5, 5, 7], then [5, 7].
        int adPlatType = adSwitchPrefs.getInt(InitFactory.getPref("sl", 1) + "con", -1);
        int adPlatType2 = adSwitchPrefs.getInt(InitFactory.getPref("sl", 1) + "con2", -1);
        int adPlatType3 = adSwitchPrefs.getInt(InitFactory.getPref("sl", 1) + "con3", -1);
        ArrayList<Integer> integers_sp = new ArrayList<>();
        ArrayList<Integer> integers = new ArrayList<>();
        if (adPlatType2 == -1 || adPlatType3 == -1) {
            integers = FactoryData.getOrderAdsFactory(false, context, 4);
            if (integers == null) {
                integers = new ArrayList<>();
            }
        } else {
            integers.add(0, adPlatType3);
            integers.add(0, adPlatType2);
        }
        integers.add(0, adPlatType);
        if (adPlatType != -1 && integers != null) {
            for (int type : integers) {
                if (!integers_sp.contains(type)) {
                    integers_sp.add(type);
                    spareFactory = InitFactory.getFactoryByType(context, type);
                    if (spareFactory != null) {
                        spareFactory.setAd_source(type);
                        splashFactories.add(spareFactory);
                    }
                }
            }
        }
        LogUtil.e("AdManagerOfMain", "integers_sp:" + integers_sp.toString());

        // The main factory comes from the first "cl" slot and stays null when that platform has no
        // factory.
        adPlatType = adSwitchPrefs.getInt(InitFactory.getPref("cl", 1) + "con", -1);
        mainFactory = InitFactory.getFactoryByType(context, adPlatType);
        if (mainFactory != null) {
            mainFactory.setAd_source(adPlatType);
        }
    }

    /**
     * Hides the banner when any one of the four checks holds: cached VIP, paid, type-5 membership,
     * or within the two free days.
     */
    public void checkHideBanner(Context context) {
        boolean isVip = VipManager.isVipCached(context);
        boolean payNow = PayUtil.isPaid(context);
        boolean freeType = VipManager.isType5Any(context);
        boolean firstEnterInDueFreePay = PayUtil.isWithin2FreeDays(context);
        if (isVip || payNow || freeType || firstEnterInDueFreePay) {
            hideBanner();
        }
    }

    /**
     * The order matters. viewHolderId is set before initShareBanner tags the share view, ad views
     * are bound unless ads are hidden, and the carousel is looked up only the first time.
     * Listeners and the share slot are added after the visibility decision. hideShareBanner runs
     * last, so its hiding overrides the visibility set above.
     */
    public void initAdv(ViewGroup rootView, boolean show, boolean hadInterrupt) {
        if (rootView == null) return;

        viewHolderId = AppResources.IdRes.viewholder;
        initShareBanner(show, hadInterrupt);
        LogUtil.d("AdManagerOfMain", "initAdvNew");

        if (!adsHidden) bindAdViews(rootView);

        if (carousel == null) carousel = (CarouselBanner) rootView.findViewById(AppResources.IdRes.cb);

        adTitleLayout = rootView.findViewById(AppResources.IdRes.adv_title_fl);
        bannerLayout = rootView.findViewById(AppResources.IdRes.rl_banner);
        missionIcon = rootView.findViewById(AppResources.IdRes.iv_mission);
        if (carousel != null) {
            try {
                //首次构建时，有banner图则显示双开banner，没有则隐藏，如果网络异常，则不显示双开banner
                if ((!PrefsHelper.getBoolean(context, "user_phone_info", "has_load_banner_img", false)
                        && !PhoneInfo.isNetworkConnected(context))
                        || VipManager.isVipCached(context)
                        || PayUtil.isPaid(context)
                        || VipManager.isType5Any(context)
                        || PayUtil.isWithin2FreeDays(context)) {
                    // Checked in this order: offline with no banner image ever loaded, or any paid
                    // or VIP state, hides all three areas; otherwise all three are shown.
                    carousel.setVisibility(View.GONE);
                    adTitleLayout.setVisibility(View.GONE);
                    bannerLayout.setVisibility(View.GONE);
                } else {
                    carousel.setVisibility(View.VISIBLE);
                    adTitleLayout.setVisibility(View.VISIBLE);
                    bannerLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each carousel switch calls switchSlogan, which refreshes the title-bar text for the
            // page now current.
            carousel.switchCallback = switchCallback;

            // The button forwards to the current page's own click listener, so pressing the button
            // and tapping the image take the same path.
            advButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarouselElement element = carousel.getElement(carousel.getCurrentItem(), false);
                    if (element != null) {
                        element.view.performClick();
                    }
                }
            });

            // lastElement makes whenShow and the debug toast run only when the selected element
            // differs from the previous one. Statistics are reported on every selection, and
            // reportedKeys keeps them to one count per position.
            carousel.setPagerChangeListener(new ViewPager.OnPageChangeListener() {
                CarouselElement lastElement = null;

                @Override
                public void onPageSelected(int pos) {
                    CarouselElement element = carousel.getElement(pos, true);
                    if (element != null) {
                        if (!adsHidden) {
                            if (element.getAd_source() == 3) {
                                advButton.setVisibility(View.GONE);
                            } else {
                                advButton.setVisibility(View.VISIBLE);
                            }
                            showAdContent(element);
                        }
                        if (lastElement != element) {
                            lastElement = element;
                            if (element.nativeAd != null) {
                                element.nativeAd.whenShow();
                                // With the "ad_debug" preference on, a toast shows the platform
                                // (the sub-source for platform 28), the page and the ad id.
                                if (PrefsHelper.getBoolean(context, "user_phone_info", "ad_debug", false)) {
                                    try {

                                        ToastUtil.show(context, "平台:"
                                                + (element.nativeAd.getAd_source() == 28 ? element.nativeAd.getSubCon() : element.nativeAd.getAd_source())
                                                + ", 页数:" + element.position + ", Id:" + element.adId);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }
                            }
                        }
                        reportBannerStatistic(element);
                        lastRealPosition = pos;
                        LogUtil.e("AdManagerOfMain", "realPosition:" + pos + "  pos:" + element.position +
                                "  con(ad source):" + element.getAd_source() + "  bid:" + element.getAd_bid() + " flag:" + element.getAd_flag_upload());
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // While more than one page exists, pagerEnabled becomes true when dragging
                    // starts and false once the pager is idle again.
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            if (carousel.getCount() > 1) {
                                pagerEnabled = false;
                            }
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            if (carousel.getCount() > 1) {
                                pagerEnabled = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            if (carousel != null) {
                updateShareSlot();
            }
        }

        hideShareBanner();
    }

    /**
     * Returns unless the non-VIP style is on and exactly one slot is configured. For a native ad
     * it then calls whenShow and showAdContent and shows the debug toast, and any non-null element
     * is passed to reportBannerStatistic.
     */
    public void onePageBannerWhenShow(CarouselElement element) {
        LogUtil.d("AdManagerOfMain", "onePageBannerWhenShow: " + InitFactory.b_total);
        if (!GlobalConfigStore.isNotVipStyle(context)) {
            return;
        }
        if (InitFactory.b_total != 1) {
            return;
        }
        if (element != null) {
            LogUtil.d("AdManagerOfMain", "onePageBannerWhenShow: " + element.nativeAd);
            if (element.nativeAd != null) {
                element.nativeAd.whenShow();
                showAdContent(element);
                if (PrefsHelper.getBoolean(context, "user_phone_info", "ad_debug", false)) {
                    try {

                        ToastUtil.show(context, "平台:"
                                + (element.nativeAd.getAd_source() == 28 ? element.nativeAd.getSubCon() : element.nativeAd.getAd_source())
                                + ", 页数:" + element.position + ", Id:" + element.adId);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }

            reportBannerStatistic(element);
        }
    }

    /**
     * Duplicates are detected by comparing task ids with the positions in htcBanners. A new
     * element is added straight to the carousel and not to htcBanners, so later calls compare only
     * against the elements built by initFactory. A task without a bitmap yields null and is
     * ignored.
     */
    public void addHtcBanner(DownloadTask adTask) {
        LogUtil.e("AdManagerOfMain", "addHtcBanner: " + adTask);
        boolean exist = false;
        for (int i = 0; i < htcBanners.size(); i++) {
            if (htcBanners.get(i).position == adTask.getId()) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            CarouselElement carouselelElement = createBannerElement(adTask);
            LogUtil.e("AdManagerOfMain", "carouselement==null :" + (carouselelElement == null));
            if (carouselelElement != null && carousel != null) {
                carouselelElement.cloneBaseData(adTask);
                carousel.addElement(carouselelElement);
                LogUtil.e("AdManagerOfMain", "addHtcBanner:" + carouselelElement.values);
            }
        } else {
            LogUtil.e("AdManagerOfMain", "addHtcBanner: " + adTask.getId() + " alreay exist!");
        }
    }

    /**
     * Starts a load for every bannerMap element. Platform 52 is skipped while the page is scrolled
     * past a quarter of the 185 dp banner height: if dpToPx returns 555, the threshold is 138
     * after integer division, and a scrollY of 140 skips the request.
     */
    public void fetchBannerAds(MainFragment mainFragment) {
        Set<Map.Entry<String, CarouselElement>> cbSets = bannerMap.entrySet();
        LogUtil.e("AdManagerOfMain", "bannerUpgrade25 fetBannerAd of banner " + cbSets.size());
        for (Iterator<Map.Entry<String, CarouselElement>> it = cbSets.iterator(); it.hasNext(); ) {
            LogUtil.d("AdManagerOfMain", "bannerUpgrade26 fetBannerAd iterator");
            CarouselElement element = it.next().getValue();
            if (element.getAd_source() == 52) {
                // 页面向下滚动超过 banner 高度的四分之一时不请求
                int scrollY = mainFragment.getMainScrollView().getScrollY();
                int threshold = DensityUtil.dpToPx(context, 185.0F) / 4;
                LogUtil.d("AdManagerOfMain", "fetBannerAd: scrollY=" + scrollY + ", " + threshold);
                if (scrollY > threshold) {
                    continue;
                }
            }
            // The callback is bound to this element. The three-argument overload passes no
            // fragment, so a fallback load from this loop gets null.
            MainFragment.BannerAdCallBack bannerAdCallBack = mainFragment.new BannerAdCallBack(element);
            fetchBannerAd(context, element, bannerAdCallBack);
        }
    }

    /**
     * 获取应用图标广告
     */
    public void fetchIconAd(MainFragment mainFragment, GaltenorAppInfo galtenorAppInfo) {
        // An "adt" value made only of digits picks the factory type, otherwise -1. Types 11, 19
        // and 28 request ad type 6 and the rest type 3. For type 28, an all-digit "adp" replaces
        // the reported source: "28" with "15" reports 15, and an empty adp keeps 28.
        LogUtil.d("AdManagerOfMain", "fetchIconAd: con:" + galtenorAppInfo.getAdt() + " subcon:" + galtenorAppInfo.getAdp());
        int factoryType = -1;
        if (!TextUtils.isEmpty(galtenorAppInfo.getAdt())
                && TextUtils.isDigitsOnly(galtenorAppInfo.getAdt()))
            factoryType = Integer.parseInt(galtenorAppInfo.getAdt());
        iconFactory = InitFactory.getFactoryByType(context, factoryType);
        if (iconFactory != null) {
            int adType;
            if (factoryType == 11 || factoryType == 19 || factoryType == 28) {
                adType = 6;
            } else {
                adType = 3;
            }
            nativeListAd = (NativeListAvd) iconFactory.getAD(adType);
            if (nativeListAd != null) {
                if (factoryType == 28) {
                    int subCon = -1;
                    String adp = galtenorAppInfo.getAdp();
                    if (!TextUtils.isEmpty(adp)
                            && TextUtils.isDigitsOnly(adp))
                        subCon = Integer.parseInt(adp);
                    if (subCon != -1) {
                        factoryType = subCon;
                    }
                }
                nativeListAd.setAd_source(factoryType);
                nativeListAd.applyNativeAd(context, mainFragment.new AppIconCallBack(nativeListAd, galtenorAppInfo));
            } else {
                LogUtil.d("AdManagerOfMain", "fetchIconAd: adsFactory have not nativeList ad!");
            }
        } else {
            Log.e("AdManagerOfMain", "fetchIconAd: iconFactory == null!!!");
        }
    }

    /**
     * Does nothing until initShare has created the element, and builds its view only once. The
     * first share image is chosen only when show is false, initial is true and the private dialog
     * should be shown. Both text entries hold the ic_share string, which switchSlogan uses to
     * recognise the share page.
     */
    public void initShareBanner(boolean show, boolean initial) {
        if (shareElement == null) return;

        LogUtil.e("AdManagerOfMain", "clSharebanner.i:" + shareElement.position);
        if (shareElement.view == null) {
            BannerViewHolder holder = new BannerViewHolder(context);
            holder.hintView.setVisibility(View.GONE);
            shareElement.isUpdated = false;
            int resId = AppResources.StringRes.ic_share;
            shareElement.view = holder.container;
            shareIcon = holder.imageView;
            shareElement.view.setTag(viewHolderId, holder);
            boolean showAgainAndAgain = !show && initial
                    && ShareUtil.getInstance().shouldShowPrivateDialog(context);
            setShareBanner(holder, showAgainAndAgain);
            if (resId != 0) {
                String slogan = resources.getString(resId);
                shareElement.values.append(0, slogan);
                shareElement.values.append(1, slogan);
            }
            // Eligible users (isNotVipAndNewUser) with the guide banner enabled go to the user
            // guide after the debounce and activity guard. Otherwise, with newbie web enabled and
            // the private dialog not due, a web page opens with the newbie URL; everything else
            // goes to openShare.
            shareElement.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean notVipNewUser = isNotVipAndNewUser();
                    if (notVipNewUser) {
                        EventTracker.getInstance().newEvent().setLabel("双开秘籍-主界面 Banner 点击").setCode(113000).setOrder(1).build().send(context);
                    }
                    if (GlobalConfigStore.isUserGuideBannerEnabled(context) && notVipNewUser) {
                        boolean clickFast = isClickTooFrequent();
                        if (clickFast) return;
                        boolean blocked = ActivityGuard.isBlocked(context);
                        if (blocked) return;
                        openUserGuide();
                    } else if (GlobalConfigStore.isNewbieWebEnabled(context) && !ShareUtil.getInstance().shouldShowPrivateDialog(context)) {
                        Intent intent = new Intent(context, AliWebViewActivity.class);
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("click_url", CommonData.NEWBIE_URL);
                        context.startActivity(intent);
                    } else {
                        openShare();
                    }
                }
            });
        }
    }

    private boolean pagerEnabled;
    /**
     * Assigned to the carousel in initAdv; each switch refreshes the title bar through
     * switchSlogan.
     */
    public CarouselBanner.CarouselSwitchCallback switchCallback = new CarouselBanner.CarouselSwitchCallback() {
        @Override
        public void onSwitch() {
            switchSlogan();
        }
    };

    /**
     * 获取开屏广告
     * @param view
     * @param splashAdCallback
     * @return
     */
    public boolean fetchSplashAd(ViewGroup view, AppShortcutGridAdapter.SplashAdCallback splashAdCallback) {
        // Returns true only when a splash ad load was started into the layout. It returns false
        // for a missing callback or view, for VIP, paid or type-5 users, for non-VIP first
        // free-pay entries, when the failure strategy skips this call, and when no factory or no
        // splash ad is available.
        LogUtil.d("AdManagerOfMain", "fetSplashAd: " + splashAdCallback);
        int failed_count;
        if (splashAdCallback == null || context == null) return false;

        boolean isVip = VipManager.isVipCached(context);
        if (!isVip && VipManager.isFirstEnterInDueFreePay(context)) {
            LogUtil.d("AdManagerOfMain", "fetSplashAd: .......checkIsFirstEnterInDueFreePay");
            return false;
        }
        if (view == null || VipManager.isVipCached(context) || PayUtil.isPaid(context) || VipManager.isType5Any(context)) {
            return false;
        }

        failed_count = adSwitchPrefs.getInt(InitFactory.getPref("sl", 1) + "failedcount", 0);
        int failedCountEng = adSwitchPrefs.getInt("splashRequestCount", 0);
        // A positive "splashRequestCount" replaces the static maximum, and the new maximum stays
        // in effect for later calls in the process.
        if (failedCountEng > 0) {
            InitFactory.failedMaxCount = failedCountEng;
        }
        int splashOldFailedStrategy = adSwitchPrefs.getInt("splashOldFailedStrategy", 0);
        LogUtil.e("AdManagerOfMain", "fetSplashAd splashOldFailedStrategy>>>" + splashOldFailedStrategy);

        // 失败次数达到上限后，按配置的时长暂停开屏广告
        if (splashOldFailedStrategy == 0) {
            // Strategy 0: below the maximum, the count is raised and the ad is fetched. At the
            // maximum with a stamp, the count resets to 0 and "lasttime" is renewed. Within "time"
            // hours, or when time is unset, this call is skipped; for example, maximum 3, time 2,
            // count 3 and a stamp 1 h old returns false. After the window the call goes ahead with
            // a count of 0, which selects the third slot. With no stamp at all, the call goes
            // ahead and the count is left unchanged.
            if (failed_count >= InitFactory.failedMaxCount) {
                long start_t = adTimePrefs.getLong("lasttime", 0);
                if (start_t != 0) {
                    long curr_t = System.currentTimeMillis();
                    long period = curr_t - start_t;
                    int time = adSwitchPrefs.getInt(InitFactory.getPref("sl", 1) + "time", -1);
                    if (time <= 0 || period <= time * 60 * 60 * 1000L) {
                        adSwitchPrefs.edit().putLong("lasttime", System.currentTimeMillis()).apply();
                        adTimePrefs.edit().putLong("lasttime", System.currentTimeMillis()).apply();
                        adSwitchPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 0).apply();
                        LogUtil.e("AdManagerOfMain", "failed to:" + failed_count);
                        return false;
                    } else {
                        adSwitchPrefs.edit().putLong("lasttime", System.currentTimeMillis()).apply();
                        adTimePrefs.edit().putLong("lasttime", System.currentTimeMillis()).apply();
                        adSwitchPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 0).apply();
                    }
                }
            } else {
                adSwitchPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", ++failed_count).apply();
            }
        } else if (splashOldFailedStrategy == 1) {
            // Strategy 1 uses a window of twice "time" hours. At the maximum, the call is skipped
            // and the count reset when there is no stamp, no time or the window is still open.
            // Otherwise the stamp is renewed and the count becomes 1.
            long start_t = adTimePrefs.getLong("lasttime", 0);
            long curr_t = System.currentTimeMillis();
            long period = curr_t - start_t;
            int time = adSwitchPrefs.getInt(InitFactory.getPref("sl", 1) + "time", -1);
            if (failed_count >= InitFactory.failedMaxCount) {
                adSwitchPrefs.getLong("lasttime", 0);
                if (start_t == 0 || time <= 0 || period <= time * 2 * 60 * 60 * 1000L) {
                    adSwitchPrefs.edit().putLong("lasttime", System.currentTimeMillis()).apply();
                    adTimePrefs.edit().putLong("lasttime", System.currentTimeMillis()).apply();
                    adSwitchPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 0).apply();
                    LogUtil.e("AdManagerOfMain", "failed to:" + failed_count);
                    return false;
                } else {
                    adSwitchPrefs.edit().putLong("lasttime", System.currentTimeMillis()).apply();
                    adTimePrefs.edit().putLong("lasttime", System.currentTimeMillis()).apply();
                    failed_count = 1;
                    adSwitchPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", failed_count).apply();
                }
            } else {
                // Below the maximum, an open window raises the count. After it, the count becomes
                // 1 and the stamp is set time hours in the past: with time 3, the window is 6 h,
                // and the next one closes 3 h from now.
                if (start_t == 0 || time <= 0 || period <= time * 2 * 60 * 60 * 1000L) {
                    LogUtil.e("AdManagerOfMain", "failed to:" + failed_count);
                    adSwitchPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", ++failed_count).apply();
                } else {
                    failed_count = 1;
                    adTimePrefs.edit().putLong("lasttime", System.currentTimeMillis() - time * 60 * 60 * 1000L).apply();
                    adSwitchPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", failed_count).apply();
                }
            }
        }

        LogUtil.e("AdManagerOfMain", "fetSplashAd failed_count:" + failed_count);

        int adsRlId = AppResources.IdRes.adsRl;
        boolean hasSplashFactories = splashFactories != null;
        boolean isFetSplashAd = false;
        if (adsRlId != 0 && hasSplashFactories) {
            RelativeLayout adsRl = (RelativeLayout) view.findViewById(adsRlId);
            TextView tvJump = (TextView) view.findViewById(AppResources.IdRes.tv_jump);
            if (context != null) {
                try {
                    ((ImageView) view.findViewById(AppResources.IdRes.iv_logo)).setImageDrawable(context.getResources().getDrawable(AppResources.DrawableRes.icon));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            int resId = AppResources.DrawableRes.adv_bg;
            AvdsFactory factory = null;
            // Only when both the background drawable and the splash layout ids exist is the splash
            // area prepared: its background is set and it is shown, earlier children and the click
            // listener are removed from the ad container, and the skip text is hidden.
            if (resId != 0) {
                int splashLayoutId = AppResources.IdRes.rsplash;
                if (splashLayoutId != 0) {
                    RelativeLayout rl_splash = (RelativeLayout) view.findViewById(splashLayoutId);
                    Versioning.setBackgroundDrawable(resId, rl_splash, context);
                    rl_splash.setVisibility(View.VISIBLE);
                    LogUtil.e("AdManagerOfMain", "fetSplashAd childcount:" + adsRl.getChildCount());
                    adsRl.removeAllViews();
                    adsRl.setBackgroundColor(0);
                    adsRl.setOnClickListener(null);
                    if (tvJump != null) tvJump.setVisibility(View.GONE);
                }
            }

            if (hasSplashFactories && splashAdCallback != null) {
                // Only the ad started by this call is kept in the callback.
                splashAdCallback.splashAd = null;
                // 按失败次数轮换开屏平台
                int fc = failed_count % 3;
                // Counts 1, 2 and 3 select indexes 0, 1 and 2, and count 4 wraps to index 0. A
                // missing index falls back to index 0, and an empty list leaves factory null, so
                // the method returns false.
                if (fc == 1) {
                    if (splashFactories.size() > 0) {
                        factory = splashFactories.get(0);
                    }
                } else if (fc == 2) {
                    if (splashFactories.size() > 1) {
                        factory = splashFactories.get(1);
                    } else if (splashFactories.size() > 0) {
                        factory = splashFactories.get(0);
                    }
                } else if (fc == 0) {
                    if (splashFactories.size() > 2) {
                        factory = splashFactories.get(2);
                    } else if (splashFactories.size() > 0) {
                        factory = splashFactories.get(0);
                    }
                }
                if (factory != null) {
                    SplashAvd splashAd = (SplashAvd) factory.getAD(4);
                    if (splashAd != null) {
                        RelativeLayout adViewRoot = adsRl;
                        // Splash ads always use position 1 as sub-source and counter key. For
                        // platform 28, the ad's own non-zero sub-source replaces the source used
                        // for counting and events.
                        int adPos = 1, subCon = adPos;
                        splashAd.setSubCon(context, subCon);
                        int source = splashAd.getAd_source();
                        LogUtil.d("AdManagerOfMain", "fetSplashAd ad_source = " + source);
                        if (source == 28) {
                            subCon = splashAd.getSubCon();
                            source = subCon != 0 ? subCon : source;
                        }
                        LogUtil.d("AdManagerOfMain", "fetSplashAd subCon = " + source);

                        // The splash request count keyed by resolved source and position 1 is
                        // increased by one. Ads without the new callback also send a type-163
                        // event here.
                        int value = configStore.getRsGetCount(source, adPos);
                        ++value;
                        configStore.setRsGetCount(value, source, adPos);
                        if (!splashAd.isSupportNewCallBack) {
                            EventTracker.getInstance().newEvent().setType(163).setCode(source)
                                    .setOrder(adPos).build().send(context);
                        }
                        // Sources 1, 17, 53 and 52 render directly into the ad container,
                        // stretched to match its parent. Every other source gets a fresh full-size
                        // child layout as its root.
                        if (splashAd.getAd_source() == 1
                                || splashAd.getAd_source() == 17
                                || splashAd.getAd_source() == 53
                                || splashAd.getAd_source() == 52) {
                            ViewGroup.LayoutParams params = adsRl.getLayoutParams();
                            params.width = -1;
                            params.height = -1;
                            adsRl.setLayoutParams(params);
                        } else {
                            RelativeLayout nativeLayout = new RelativeLayout(context);
                            nativeLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                            adsRl.addView(nativeLayout);
                            adViewRoot = nativeLayout;
                        }
                        splashAdCallback.splashAd = splashAd;
                        // A positive "splashOutTime" overrides the ad's own timeout; otherwise the
                        // ad keeps its default.
                        int time = adSwitchPrefs.getInt("splashOutTime", -1);
                        if (time > 0) {
                            splashAd.timeout = time;
                        }
                        splashAd.applySplashAd(context, splashAdCallback, adViewRoot);

                        isFetSplashAd = true;
                    }
                }
            }
        } else {
            LogUtil.e("AdManagerOfMain", "fetSplashAd: no splashFatcory!");
        }
        LogUtil.d("AdManagerOfMain", "fetSplashAd: isFetSplashAd = " + isFetSplashAd);
        return isFetSplashAd;
    }

    /**
     * Re-reads the slot count and places the share slot right after the ad slots: with 3 slots
     * configured it gets position 4. An existing element keeps its view and only moves.
     */
    public void initShare() {
        InitFactory.b_total = adSwitchPrefs.getInt("b_total", 0);
        LogUtil.e("AdManagerOfMain", "initShare InitFactory.b_total:" + InitFactory.b_total);
        int totalCount = InitFactory.b_total + 1;//分享占的位置
        if (shareElement == null) {
            shareElement = new CarouselElement(totalCount);
        } else {
            shareElement.position = totalCount;
        }
    }

    /**
     * Calls resumAd on every bannerMap element that has a factory; platform-34 fallback elements
     * have none and are skipped.
     */
    public void resumeAds() {
        LogUtil.e("AdManagerOfMain", "fetchAd of banner");
        CarouselElement element = null;
        for (Map.Entry<String, CarouselElement> entry : bannerMap.entrySet()) {
            element = entry.getValue();
            if (element != null && element.adsFactory != null) {
                element.adsFactory.resumAd();
            }
        }
    }

    /**
     * Adds every pending download-task element with no duplicate check; addHtcBanner guards only
     * single additions.
     */
    public void addHtcBanners() {
        LogUtil.e("AdManagerOfMain", "htcbanners.size():" + htcBanners.size());
        if (carousel != null && htcBanners.size() > 0) {
            for (CarouselElement element : htcBanners) {
                carousel.addElement(element);
            }
        }
    }

    /**
     * The share element is added only once initShareBanner has built its view, and the caller must
     * have a carousel. Because && binds tighter than ||, hasShare is set when the private dialog
     * is due, or the display style is 89, or the non-VIP style is on and at least one slot is
     * configured.
     */
    public void updateShareSlot() {
        LogUtil.d("AdManagerOfMain", "checkRemoveShare: ");
        if (shareElement != null && shareElement.view != null) {
            carousel.addElement(shareElement);
            if (ShareUtil.getInstance().shouldShowPrivateDialog(context)
                    || GlobalConfigStore.getDisplayStyle(context) == 89
                    || GlobalConfigStore.isNotVipStyle(context) && adSwitchPrefs.getInt("b_total", 0) > 0) {
                carousel.getCarouseUtil().hasShare = true;
            }
        }
    }

    /**
     * Sets the drawable only on API 16 or later, and any error while loading it is swallowed.
     */
    public void setAdButtonBackground() {
        try {
            if (null != tvButton && null != context) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tvButton.setBackground(ResourceUtil.getDrawable(context, "bg_for_ad_button"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The share page is recognised by its title matching the ic_share text: it hides the button,
     * the action label and the two-line layout. The indicator and title bar are hidden when newbie
     * web is enabled and the private dialog is not due, otherwise the indicator is shown. An ad
     * page is recognised by entry 1 matching tx_ad, and only while sloganState is 0.
     */
    public void switchSlogan() {
        if (adsHidden) return;

        int pos = carousel.getCurrentItem();
        CarouselElement carouselElement = carousel.getElement(pos, false);
        if (carouselElement == null) return;

        int adSource = carousel.getElement(pos, false).getAd_source();
        LogUtil.d("AdManagerOfMain", "switchSlogan: currentItem = " + pos + ", " + adSource);
        if (adSource == 3) {
            advButton.setVisibility(View.GONE);
        } else {
            advButton.setVisibility(View.VISIBLE);
        }
        LogUtil.d("AdManagerOfMain", "switchSlogan: visible ");

        String title = carouselElement.values.get(0);
        String share = carouselElement.values.get(1);
        // share and defaultButton both read entry 1, which holds the tx_ad text on download-task
        // pages.
        String defaultButton = carouselElement.values.get(1);
        LogUtil.d("AdManagerOfMain", "switchSlogan: text = " + title + ", " + share + ", initValue = " + sloganState);
        if (TextUtils.equals(title, context.getResources().getString(AppResources.StringRes.ic_share))) {//这里文案是分享图标
            advButton.setText(share);//设置按钮文案
            advTitle.setText(title);//设置头部文案
            if (advButton != null) {
                advButton.setVisibility(View.GONE);
            }
            if (carousel != null) {
                if (GlobalConfigStore.isNewbieWebEnabled(context) && !ShareUtil.getInstance().shouldShowPrivateDialog(context)) {
                    adTitleLayout.setVisibility(View.GONE);
                    carousel.setIndicatorVisible(false);
                } else {
                    carousel.setIndicatorVisible(true);
                }
            }
            if (tvButton != null) {
                tvButton.setVisibility(View.GONE);
            }
            if (littleLayout != null) {
                littleLayout.setVisibility(View.GONE);
            }
        } else {//当前文案不是分享图标
            if (TextUtils.equals(defaultButton, context.getResources().getString(AppResources.StringRes.tx_ad)) && sloganState == 0) {//标题是广告
                sloganState++;
                showAdContent(carouselElement);
            }
        }
    }

    /**
     * The cast needs the context passed to the constructor to be an Activity, because the slide
     * animation is applied through it.
     */
    public void openUserGuide() {
        Intent intent = new Intent(context, UserGuideEntryActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(AppResources.AnimRes.slide_left_in,
                AppResources.AnimRes.slide_left_out);
    }

    /**
     * Reloads the first share image into the holder stored under viewHolderId when the user is not
     * VIP, paid or type-5, free pay is enabled and the private dialog is due. The id must match
     * the one used when initShareBanner tagged the view.
     */
    public void refreshShareBannerImage() {
        if (shareElement != null && shareElement.view != null) {
            boolean isVip = VipManager.isVipCached(context);
            boolean payNow = PayUtil.isPaid(context);
            boolean freeType = VipManager.isType5Any(context);
            if (!isVip && !payNow && !freeType
                    && PayUtil.isFreePayEnabled(context)) {
                if (ShareUtil.getInstance().shouldShowPrivateDialog(context)) {
                    BannerViewHolder holder = (BannerViewHolder) shareElement.view.getTag(viewHolderId);
                    String url = "https://images.example/banner/share_a.jpg";
                    Glide.with(context).asBitmap().load(url).into(holder.imageView);
                }
            }
        }
    }

    /**
     * Runs only when some position has been counted. After clearing, the page still selected is
     * counted again at once if it is a download task, which re-adds its key. Pages from other
     * sources stay cleared and are counted on their next selection. Needs a non-null carousel.
     */
    public void resetShowFlags() {
        LogUtil.d("AdManagerOfMain", "resetShowFlags: " + (reportedKeys != null ? reportedKeys.size() : ""));
        if (reportedKeys != null && reportedKeys.size() > 0) {
            synchronized (reportedKeys) {
                reportedKeys.clear();
            }
            LogUtil.d("AdManagerOfMain", "mRealPosition = " + lastRealPosition);
            if (lastRealPosition >= 0) {
                CarouselElement element = carousel.getElement(lastRealPosition, true);
                if (element != null && configStore != null) {
                    LogUtil.d("AdManagerOfMain", "resetShowFlags: " + element.position);
                    if (element.getAd_source() == 3) {
                        if (element != null && !reportedKeys.contains(String.valueOf(element.position))) {
                            reportedKeys.add(String.valueOf(element.position));
                            configStore.setNamedValue(element.getAd_bid(), configStore.getValueByName(element.getAd_bid()) + 1);
                            if ((element.getAd_flag_upload() & 0x1) == 1) {
                                configStore.setBooleanFlag(true);
                            }
                            if (configStore.shouldUpload()) {
                                Intent intent = new Intent(context, StatisticsService.class);
                                intent.setAction("com.galtenor.kxqp.action.upload");
                                context.startService(intent);
                            }
                        }
                    } else {
                        element.getAd_source();
                    }
                }
            }
        }
    }

    /**
     * Calls onResume on every bannerMap ad that is a NativeAvdChild; the first exception stops the
     * loop and is only printed.
     */
    public void resumeNativeChildren() {
        if (bannerMap == null) return;
        Set<Map.Entry<String, CarouselElement>> elements = bannerMap.entrySet();
        CarouselElement element = null;
        try {
            for (Iterator<Map.Entry<String, CarouselElement>> it = elements.iterator(); it.hasNext(); ) {
                element = it.next().getValue();
                if (element.nativeAd != null) {
                    if (element.nativeAd instanceof NativeAvdChild) {
                        ((NativeAvdChild) element.nativeAd).onResume();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 摧毁广告对象
     */
    public void destroyAll() {
        handler.removeCallbacksAndMessages(null);
        CarouselElement element;
        for (Map.Entry<String, CarouselElement> entry : bannerMap.entrySet()) {
            element = entry.getValue();
            if (element.nativeAd != null) {
                element.nativeAd.destroy();
            }
            if (element.adsFactory != null) {
                element.adsFactory.destory();
            }
        }

        ArrayList<NativeAvd> nativeAvds = new ArrayList<>();
        nativeAvds.add(nativeListAd);
        for (int i = 0; i < nativeAvds.size(); i++) {
            NativeAvd nativeAvd = nativeAvds.get(i);
            if (nativeAvd != null) {
                nativeAvd.destroy();
            }
        }
        nativeAvds.clear();

        ArrayList<AvdsFactory> factories = new ArrayList<>();
        factories.add(iconFactory);
        factories.add(spareFactory);
        for (int i = 0; i < factories.size(); i++) {
            AvdsFactory factory = factories.get(i);
            if (factory != null) factory.destory();
        }

        bannerMap.clear();
        if (carousel != null) {
            carousel.stopCarousel();
            carousel.recycle();
        }
    }

    /**
     * Same teardown of bannerMap ads, factories and the icon and spare factories as destroyAll,
     * but the carousel is only paused before recycling, and the map is cleared last.
     */
    public void destroyAndRelease() {
        handler.removeCallbacksAndMessages(null);

        for (Map.Entry<String, CarouselElement> entry : bannerMap.entrySet()) {
            CarouselElement element = entry.getValue();
            if (element.nativeAd != null) {
                element.nativeAd.destroy();
            }
            if (element.adsFactory != null) {
                element.adsFactory.destory();
            }
        }

        ArrayList<AvdsFactory> avdsFactories = new ArrayList<>();
        avdsFactories.add(iconFactory);
        avdsFactories.add(spareFactory);
        for (int i = 0; i < avdsFactories.size(); i++) {
            AvdsFactory factory = avdsFactories.get(i);
            if (null != factory) factory.destory();
        }

        if (null != carousel) {
            carousel.pauseCarousel();
            carousel.recycle();
        }
        bannerMap.clear();
    }

    /**
     * Debounced and blocked by the activity guard like the guide branch. The click is reported and
     * recorded before any start is attempted. VIP, paid or type-5 users and users with the private
     * dialog not due open the preferred share screen, and others open the pay-share screen, both
     * by component name in this package. A failed start is caught and only printed.
     */
    public void openShare() {
        boolean clickFast = isClickTooFrequent();
        if (clickFast) return;
        boolean blocked = ActivityGuard.isBlocked(context);
        if (blocked) return;
        EventTracker.getInstance().newEvent().setLabel("点击banner分享页").setCode(38000).setOrder(1).build().report(context);
        AppEvent.record(context, 1);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        boolean isVip = VipManager.isVipCached(context);
        boolean payNow = PayUtil.isPaid(context);
        boolean withinType5 = VipManager.isType5Any(context);
        if (isVip || payNow || withinType5) {
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SharePreferredActivity"));
        } else if (ShareUtil.getInstance().shouldShowPrivateDialog(context)) {
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.pay.share.ShareForPay"));
        } else {
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SharePreferredActivity"));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each view is null-checked because checkHideBanner can run before initAdv has bound them.
     */
    public void hideBanner() {
        if (carousel != null) {
            carousel.setVisibility(View.GONE);
        }
        if (adTitleLayout != null) {
            adTitleLayout.setVisibility(View.GONE);
        }
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
        }
    }

}
