/*
 * Picks one banner ad for a carousel slot from a weighted two-stage plan stored in the
 * "bannerNewPolicy" preference. loadBannerAds requests every first-order (bannerNew1) ad at once
 * and arms message 100 after the configured time. Ad callbacks move to the UI thread in
 * handleAdAction. Renders go to checkAllRequestOver, which shows an ad once no unfailed
 * higher-weight first-order ad is pending, and errors go to errorMap. Messages 100 and 102 fall
 * back to the best rendered ad and then to the second order (bannerNew2), and message 101 ends it
 * with 105 to the callback. loadViewForBanner alone delivers the chosen ad (102), once per order.
 */
package com.galtenor.kxqp.ui.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.NativeAvd;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.kxqp.util.info.ApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新出价策略
 */
public class BannerNewPolicy {
    /**
     * Number of first-order beans requested; once completedCount reaches it and an ad is shown,
     * the first-order timeout message 100 is cancelled.
     */
    private int allRequestCount;
    /**
     * Receives 102 with the chosen ad's map, 103 clicks and 105 when the second order times out or
     * has no entries; loadViewForBanner delivers nothing while it is null.
     */
    private MainFragment.BannerAdCallBack callback;
    /**
     * Delay in milliseconds for message 100, read from the policy's "time" string; it is used only
     * when at least one first-order bean was parsed.
     */
    private long timeout;
    private Context context;
    /**
     * Set in loadViewForBanner once an ad has gone to the callback; the error and timeout
     * fallbacks check it so they do not show another first-order ad.
     */
    private boolean adShown;
    /**
     * First-order ads that reported 109 or rendered (102), keyed by bean identity; errors and
     * display remove entries, and message 102 clears it before the second order.
     */
    Map<BannerAdPolicyBean, Map<String, Object>> loadedAds = new HashMap<>();
    /**
     * Only first-order ads that rendered; these are the fallback candidates picked by weight when
     * the weighted choice cannot be made in time.
     */
    Map<BannerAdPolicyBean, Map<String, Object>> firstOrderAds = new HashMap<>();
    /**
     * First-order beans that reported 105, mapped to "code_msg"; checkAllRequestOver drops them
     * from the pool of beans worth waiting for.
     */
    Map<BannerAdPolicyBean, String> errorMap = new HashMap<>();
    /**
     * Every parsed first-order bean with its weight as text; only the keys are used, as the pool a
     * rendered ad may have to wait for.
     */
    Map<BannerAdPolicyBean, String> weightMap = new HashMap<>();
    /**
     * Second-order beans from bannerNew2; only the keys are used, and startSecondOrder requests
     * them in descending weight.
     */
    Map<BannerAdPolicyBean, String> secondOrderAds = new HashMap<>();
    /**
     * requestOrder and position come from the carousel element and are only sent as "order" and
     * "page" in event parameters.
     */
    private int requestOrder;
    private int position;
    /**
     * Counts first-order beans that answered with 109 or 105; it is passed as the index to
     * checkAllRequestOver and compared with allRequestCount.
     */
    int completedCount = 0;
    /**
     * Highest first-order weight; it starts at 0, so it stays 0 when no weight is positive. A
     * rendered bean at this weight is shown without waiting.
     */
    private int maxWeight = 0;
    /**
     * One-shot flags per order, set at the start of loadViewForBanner, so only the first call per
     * order can reach the callback. Message 101 also sets the second flag.
     */
    private boolean firstViewLoaded = false;
    private boolean secondViewLoaded = false;
    /**
     * Set by message 100; afterwards checkAllRequestOver only shows a rendered ad while message
     * 102 is pending, and late successes are reported as 108.
     */
    private boolean firstOrderTimeout = false;
    /**
     * Every NativeAvd created, null included, kept so destroy can release them; it has its own
     * lock because loadBannerAd runs on background threads.
     */
    private List<NativeAvd> nativeAds = new ArrayList<>();

    /**
     * Registers this instance with the BannerPolicyManager singleton as soon as it is built.
     */
    public BannerNewPolicy() {
        BannerPolicyManager.getInstance().setPolicy(this);
    }

    /**
     * Returns the highest-weight key by sorting a copy of the key set with the bean's descending
     * order; ties keep HashMap iteration order. An empty map makes list.get(0) throw, so each
     * caller first checks that the map is non-empty.
     */
    private BannerAdPolicyBean pickMaxWeight(Map<BannerAdPolicyBean, Map<String, Object>> maps, String tag) {
        Log.d("BannerNewPolicy", "getMaxWeightAdBean: " + tag);
        List<BannerAdPolicyBean> list = new ArrayList<>();
        for (BannerAdPolicyBean key : maps.keySet()) {
            Log.d("BannerNewPolicy", tag + key);
            list.add(key);
        }
        if (list.size() > 1) {
            //按照权重进行降序排序
            Collections.sort(list);
        }
        return list.get(0);
    }

    /**
     * Decides whether a first-order ad that just rendered may be shown now or must wait for a
     * higher-weight one; index is completedCount at the time of the call.
     */
    private synchronized void checkAllRequestOver(int index, BannerAdPolicyBean bean) {
        Log.d("BannerNewPolicy", "banner新策略 checkAllRequestOver: FIRST_OUT_TIME = " + firstOrderTimeout + ", " + bean);
        // 已超时就不选了
        if (firstOrderTimeout) {
            // After the first-order timeout, a render is shown only while message 102 is pending,
            // that is, within the 3000 ms window armed by message 100, with no weighing.
            if (bean != null && handler.hasMessages(102)) {
                loadViewForBanner(bean, loadedAds, 1);
            }
            return;
        }
        //通过所有请求完毕之后的index来判断
        Log.d("BannerNewPolicy", "checkAllRequestOver: " + index + ", " + loadedAds.size() + ", " + allRequestCount);

        // A call from the error path can find loadedAds empty after the failed bean was removed,
        // and then nothing is decided.
        if (loadedAds.size() > 0) {
            if (bean == null) {
                return;
            }
            int weight = bean.getWeight();
            Log.d("BannerNewPolicy", "checkAllRequestOver: " + weight + ", " + maxWeight);

            //是否可以加载此广告
            boolean isMax = false;
            // A bean at maxWeight skips this filter and goes straight to loadViewForBanner below.
            if (weight != maxWeight) {
                //判断是否有更高权重的有效广告, 或者非请求失败
                // 进行筛选，
                Map<BannerAdPolicyBean, String> tmpMap = new HashMap<>();
                // Filters a copy so weightMap keeps every first-order bean for later calls.
                tmpMap.putAll(weightMap);
                // Keeps only this bean and unfailed beans of strictly higher weight. Example:
                // weights A10, B5, C3 and B renders: C is dropped since 3 <= 5, and A stays unless
                // errorMap holds it, giving size 2 (wait) or 1 (show B).
                Iterator<BannerAdPolicyBean> iterator = tmpMap.keySet().iterator();
                while (iterator.hasNext()) {
                    BannerAdPolicyBean next = iterator.next();
                    // 把低权重的删除剔除出此次选择权重
                    if (next.getWeight() <= weight && next != bean) {
                        iterator.remove();
                        continue;
                    }
                    // Beans are matched by identity, which is how errorMap keys them too.
                    for (BannerAdPolicyBean key : errorMap.keySet()) {
                        if (next == key) {
                            iterator.remove();
                        }
                    }
                }
                Log.d("BannerNewPolicy", "checkAllRequestOver: errMap size = " + errorMap.size()
                        + ", tmpMap size = " + tmpMap.size());
                // Size 1 means no live higher-weight bean is pending. Size 0 means this bean
                // itself failed along with every higher one, so the second order starts, and
                // execution still continues below.
                if (tmpMap.size() == 1) {
                    // 之前的 次数权重比此时高的广告都是失败的，则可以渲染此广告
                    isMax = true;
                } else if (tmpMap.size() == 0) {
                    //全部失败则直接进入二次请求
                    startSecondOrder();
                } else {
                    //还存在比本次拉取成功的权重更高的
                    List<BannerAdPolicyBean> list = new ArrayList<BannerAdPolicyBean>(tmpMap.keySet());
                    if (list.size() > 1) {
                        //按照权重进行降序排序
                        Collections.sort(list);
                    }
                    // Any other survivor has a strictly higher weight and sorts ahead of this
                    // bean, so the method returns to wait for it.
                    BannerAdPolicyBean bannerAdPolicyBean = list.get(0);
                    int weight1 = bannerAdPolicyBean.getWeight();
                    Log.d("BannerNewPolicy", "checkAllRequestOver: maxWeight=" + weight1 + ", " + bean.getWeight());
                    if (bannerAdPolicyBean != bean) {
                        return;
                    }
                    isMax = true;
                }
            }

            Log.d("BannerNewPolicy", ", checkAllRequestOver: resultIndex = " + index
                    + ", allRequestCount = " + allRequestCount + ", weight = "
                    + weight + ", maxWeight = " + maxWeight
                    + ", canLoadView = " + isMax);

            //不是最大权重并且请求数量小于总请求数量
            if (index < allRequestCount && weight != maxWeight && !isMax) {
                Log.d("BannerNewPolicy", "222222checkAllRequestOver: " + firstOrderTimeout
                        + ", " + adShown + ", " + firstOrderAds.size());
                checkCanShowFirstOtherAd("22222222222");
            } else {
                Log.d("BannerNewPolicy", "11111checkAllRequestOver: " + firstOrderTimeout
                        + ", " + adShown + ", " + firstOrderAds.size());
                loadViewForBanner(bean, loadedAds, 1);
            }
        }
    }


    /**
     * Creates one NativeAvd for a bean, wires its callbacks and starts the request on the UI
     * thread. finalIndex is only logged; order 1 results join the weighted choice, and order 2
     * results are shown as soon as they render.
     */
    private void loadBannerAd(Context context, final int finalIndex,
                              final BannerAdPolicyBean bean, final int order) {
        Log.d("BannerNewPolicy", "order = " + order + ", banner新策略 getBannerAd: " + bean.getAdPlat() +
                ", weight = " + bean.getWeight() + ", adId = " + bean.getAdId());

        int subCode = 0;
        int adSource = bean.getAdPlat();
        // Platform codes above 1000 go through factory type 28 with the code passed on as subCode:
        // adPlat 1005 becomes type 28 with subCode 1005, while adPlat 5 stays type 5 with subCode
        // 0. Reports switch back to subCode whenever the type is 28.
        if (adSource > 1000) {
            subCode = adSource;
            adSource = 28;
        }
        final AvdsFactory adsFactory = InitFactory.getFactoryByType(context, adSource);
        // Without a factory no request or callback happens, so this bean never adds to
        // completedCount or errorMap.
        if (adsFactory == null) {
            Log.d("BannerNewPolicy", "loadAd: adsFactory is null");
            return;
        }
        Map<String, Object> map_params = new HashMap<String, Object>();
        map_params.put("adId", bean.getAdId());
        final NativeAvd nativeAd = (NativeAvd) adsFactory.getAD(1, map_params);
        // Added before the null check, so the list may hold null; destroy skips those.
        synchronized (nativeAds) {
            nativeAds.add(nativeAd);
        }
        Log.d("BannerNewPolicy", "loadAd: " + nativeAd);
        if (nativeAd == null) {
            return;
        }

        // subCode 直出模式
        nativeAd.setSubConDirect(context, subCode);

        final int platform = adSource;
        final int subPlat = subCode;
        AvdCallBackImp callBackImp = new AvdCallBackImp() {
            // Reads tongji_data and ad_id on the calling thread. It gathers the shared event
            // parameters (version, order, page, ad id, Wi-Fi as 1 or 0) in the background, then
            // runs handleAdAction on the UI thread, where all the shared state is changed.
            // Callbacks with a null map are dropped.
            @Override
            public void onHandle(int action, Map<String, Object> map) {
                super.onHandle(action, map);
                if (map != null) {
                    Avds_TongjiData tongjiData = (Avds_TongjiData) map.get("tongji_data");
                    final String adId = String.valueOf(map.get("ad_id"));
                    final ParamsBuilder builder = ParamsBuilder.getInstance().newBuilder();
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            builder.put("apkVer", ApkInfo.getApkVersionCode(context))
                                    .put("order", requestOrder)
                                    .put("page", position)
                                    .put("adId", adId)
                                    .put("netType", PhoneInfo.isWifiConnected(context)?1:0);
                            Log.d("BannerNewPolicy", "onHandle: " + action + ", " + tongjiData);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleAdAction(action, map, tongjiData, builder);
                                }
                            });
                        }
                    });
                }
            }

            private void handleAdAction(int action, Map<String, Object> map,
                                        Avds_TongjiData tongjiData, ParamsBuilder builder) {
                LogUtil.d("BannerNewPolicy", "handleAdAction: bannerUpgrade " + action + ", " +
                        tongjiData.supplier + ", " + builder.toJson());
                // Every code except 102 and 103 is also sent as event 164 with the same action,
                // except that 101 is sent as 108 after the first-order timeout.
                switch (action) {
                    case 100:
                        reportRequest(builder);
                        break;
                    case 101:
                        reportLoadSuccess(builder, bean);
                        break;
                    case 102:
                        Log.d("BannerNewPolicy", "order = " + order + ", banner新策略 渲染成功： "
                                + tongjiData.supplier + ", weight = "
                                + bean.getWeight() + ", " + action
                                + " ACTION_AD_LOADED onHandle: finalIndex = "
                                + finalIndex + ", bean = " + bean);
                        // The NativeAvd is stored under ad_native, so the callback receives it
                        // together with ad_view.
                        nativeAd.setAd_source(platform);
                        map.put("ad_native", nativeAd);
                        // Second-order ads skip weighing: each render is offered alone, and
                        // secondViewLoaded lets only the first one through.
                        if (order == 2) {
                            Map<BannerAdPolicyBean, Map<String, Object>> maps = new HashMap<>();
                            maps.put(bean, map);
                            loadViewForBanner(bean, maps, 2);
                        } else if (order == 1) {
                            // Order-1 renders go into both maps: loadedAds for the weighing and
                            // firstOrderAds for the fallbacks.
                            loadedAds.put(bean, map);
                            firstOrderAds.put(bean, map);
                            // 比较各自权重高低, 获取权重最高并且没有失败过的广告进行展示
                            checkAllRequestOver(completedCount, bean);
                        }
                        break;
                    case 103:
                        Log.d("BannerNewPolicy", "order = " + order + ", banner新策略 点击的是: " + tongjiData.supplier + ", weight = " + bean.getWeight()
                                + ", " + action + " ACTION_AD_CLICK onHandle: finalIndex = " + finalIndex);
                        if (callback != null) {
                            callback.onHandle(action, map);
                        }
                        break;
                    case 105:
                        Log.d("BannerNewPolicy", "order = " + order + ", banner新策略 报错："
                                + tongjiData.supplier + ", weight = " + bean.getWeight()
                                + ", " + action + " ACTION_AD_ERROR onHandle: finalIndex = "
                                + finalIndex + (map != null ? ", " + map.get("ERROR_MSG") : ""));
                        reportAdError(map, builder);
                        break;
                    case 106:
                        reportLoadFinished(builder);
                        break;
                    case 107:
                        reportFetch(builder);
                        break;
                    case 109:
                        String newString = builder.toJson();
                        int curPlat = platform;
                        if (platform == 28) {
                            curPlat = subPlat;
                        }
                        Log.d("BannerNewPolicy", "order = " + order
                                + ", banner新策略 有广告可用, " + curPlat + ", weight = "
                                +  bean.getWeight() + ", "
                                + (order == 1 && firstOrderTimeout ? "(超时)108" : 101)
                                + ", onHandle: dataJson = " + newString);
                        nativeAd.setAd_source(platform);
                        map.put("ad_native", nativeAd);
                        // Only order 1 counts answers; this increment and the one in reportAdError
                        // together let completedCount reach allRequestCount.
                        if (order == 1) {
                            completedCount++;
                            loadedAds.put(bean, map);
                            // Every request has answered and an ad is shown, so the first-order
                            // timeout is no longer needed.
                            if (completedCount >= allRequestCount && adShown) {
                                handler.removeMessages(100);
                            }
                        }

                        EventTracker.getInstance().newEvent().eventId(164).platform(curPlat)
                                .action(109)
                                .params(newString).send(context);
                        break;
                    case 104:
                        reportAdType(map, builder);
                        break;
                }
            }

            private void reportFetch(ParamsBuilder builder) {
                int curPlat = platform;
                if (platform == 28) {
                    curPlat = subPlat;
                }
                Log.d("BannerNewPolicy", curPlat + ", " + 107 + ", onHandle: fetBannerAd: " + builder.toJson());
                EventTracker.getInstance().newEvent().eventId(164).platform(curPlat)
                        .action(107).params(builder.toJson()).send(context);
            }

            // Reports action 101, or 108 once message 100 has set firstOrderTimeout for an order-1
            // request.
            private void reportLoadSuccess(ParamsBuilder builder, BannerAdPolicyBean bean) {
                String newString = builder.toJson();
                int curPlat = platform;
                if (platform == 28) {
                    curPlat = subPlat;
                }
                Log.d("BannerNewPolicy", "order = " + order
                        + ", banner新策略 拉取成功, " + curPlat + ", weight = "
                        +  bean.getWeight() + ", "
                        + (order == 1 && firstOrderTimeout ? "(超时)108" : 101)
                        + ", onHandle: dataJson = " + newString);
                (order == 1 && firstOrderTimeout
                        ? EventTracker.getInstance().newEvent().eventId(164).platform(curPlat).action(108)
                        : EventTracker.getInstance().newEvent().eventId(164).platform(curPlat).action(101))
                        .params(newString).send(context);
            }

            private void reportAdType(Map<String, Object> map, ParamsBuilder builder) {
                // The ad type is read from the key "ad_type;" exactly as written, the same key
                // loadViewForBanner reads.
                String dataJson = builder.put("adType", (int) map.get("ad_type;"))
                        .toJson();
                int curPlat = platform;
                if (platform == 28) {
                    curPlat = subPlat;
                }
                Log.d("BannerNewPolicy", curPlat + ", " + 104
                        + ", onHandle: dataJson = " + dataJson);
                EventTracker.getInstance().newEvent().eventId(164).platform(curPlat)
                        .action(104).params(dataJson).send(context);
            }

            private void reportLoadFinished(ParamsBuilder builder) {
                String dataJson = builder.toJson();
                int curPlat = platform;
                if (platform == 28) {
                    curPlat = subPlat;
                }
                Log.d("BannerNewPolicy", curPlat + ", " + 106
                        + ", onHandle: dataJson = " + dataJson);
                EventTracker.getInstance().newEvent().eventId(164).platform(curPlat)
                        .action(106).params(dataJson).send(context);
            }

            private void reportAdError(Map<String, Object> map, ParamsBuilder builder) {
                String dataJson = builder.toJson();
                int curPlat = platform;
                if (platform == 28) {
                    curPlat = subPlat;
                }
                Log.d("BannerNewPolicy", curPlat + ", " + 105
                        + ", onHandle: dataJson = " + dataJson);
                EventTracker.getInstance().newEvent().eventId(164).platform(curPlat)
                        .action(105).params(dataJson).send(context);

                // Only first-order errors affect selection: the bean is counted as answered,
                // recorded in errorMap so checkAllRequestOver stops waiting for it, and dropped
                // from loadedAds.
                if (order == 1) {
                    completedCount++;
                    String msg = (String) map.get("ERROR_MSG");
                    int code = (int) map.get("ERROR_CODE");
                    errorMap.put(bean, code + "_" + msg);
                    if (loadedAds.containsKey(bean)) {
                        loadedAds.remove(bean);
                    }

                    //如果广告没展示，并且有备选成功广告，就展示出来
                    if (!adShown && firstOrderAds.size() > 0) {
                        // The best rendered ad is passed to checkAllRequestOver again, because
                        // this failure may be the higher-weight bean it was waiting for.
                        BannerAdPolicyBean bean = pickMaxWeight(firstOrderAds, "statisticForAdError");
                        Log.d("BannerNewPolicy", "statisticForAdError: " + bean);
                        if (bean != null) {
                            checkAllRequestOver(completedCount, bean);
                        }
                    }
                }
            }

            private void reportRequest(ParamsBuilder builder) {
                String dataJson = builder.toJson();
                int curPlat = platform;
                if (platform == 28) {
                    curPlat = subPlat;
                }
                Log.d("BannerNewPolicy", curPlat + ", " + 100
                        + ", onHandle: fetBannerAd: " + dataJson);
                EventTracker.getInstance().newEvent().eventId(164).platform(curPlat)
                        .action(100).params(dataJson).send(context);
            }
        };
        // applyNativeAd is run on the UI thread, while loadBannerAd itself is called from
        // background threads.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("BannerNewPolicy", "run: bannerNewTest");
                nativeAd.applyNativeAd(context, callBackImp);
            }
        });
    }

    /**
     * Built with the no-argument Handler, so it uses the Looper of the thread that constructs this
     * object and handles messages there. Message 100 ends the first-order wait, 102 ends the 3000
     * ms window after it, and 101 ends the second order.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 102:
                    Log.d("BannerNewPolicy", "首选渲染超时: MSG_START_SECOND_ORDER");
                    //所有广告都超时就全部清空
                    loadedAds.clear();
                    startSecondOrder();
                    break;
                case 100:
                    Log.d("BannerNewPolicy", "order = " + 1
                            + "，" + " banner新策略 首次拉取 超时了" + "handleMessage: "
                            + "MSG_OUT_TIME_FIRST_ORDER " + callback
                            + ", size = " + loadedAds.size());
                    // From here checkAllRequestOver skips the weighted choice, so this branch, a
                    // render before message 102, or message 102 settles the first order.
                    firstOrderTimeout = true;
                    // With no first-order ad loaded or rendered, the second order starts at once.
                    if (loadedAds.size() == 0) {
                        startSecondOrder();
                    } else {
                        // Otherwise the best rendered ad is shown. If none has rendered, or it
                        // could not be shown, message 102 gives late renders 3000 ms, during which
                        // checkAllRequestOver shows them directly.
                        if (!adShown && firstOrderAds.size() > 0) {
                            //如果广告没展示，并且有备选成功广告，就展示出来
                            BannerAdPolicyBean maxWeightAd = pickMaxWeight(firstOrderAds, "MSG_OUT_TIME_FIRST_ORDER");
                            Log.d("BannerNewPolicy", "MSG_OUT_TIME_FIRST_ORDER: " + maxWeightAd);
                            if (maxWeightAd != null) {
                                // The break skips arming message 102 once a rendered ad is shown.
                                loadViewForBanner(maxWeightAd, firstOrderAds, 1);
                                if (adShown) {
                                    break;
                                }
                            }
                        }
                        // 3秒后仍未渲染则启动二次拉取
                        handler.removeMessages(102);
                        handler.sendEmptyMessageDelayed(102, 3000);
                    }
                    break;
                case 101:
                    // Setting the flag first makes loadViewForBanner ignore second-order renders
                    // that arrive after this, and the callback gets 105 with an empty map.
                    secondViewLoaded = true;
                    Log.d("BannerNewPolicy", "请求：2，"
                            + " banner新策略 二次拉取 超时了" + "handleMessage: "
                            + "MSG_OUT_TIME_SECOND_ORDER " + callback);
                    if (callback != null) {
                        callback.onHandle(105, new HashMap<>());
                    }
                    break;
            }
        }
    };

    /**
     * The parameter loadedAds shadows the field. Callers pass the field, firstOrderAds or a
     * one-entry map, and the shown bean is removed from whichever map was passed. A null bean
     * means the highest-weight entry of that map.
     */
    private synchronized void loadViewForBanner(BannerAdPolicyBean bean, Map<BannerAdPolicyBean, Map<String, Object>> loadedAds, int order) {
        if (order == 1) {
            Log.d("BannerNewPolicy", order + ", " + firstViewLoaded
                    + ", loadViewForBanner: " + bean + ", " + loadedAds);
        } else if (order == 2) {
            Log.d("BannerNewPolicy", order + ", " + secondViewLoaded
                    + ", loadViewForBanner: " + bean + ", " + loadedAds);
        }
        // The flag is set before the ad is checked, so each order gets one attempt; a missing bean
        // or a null ad_view still uses it up.
        if (order == 1) {
            if (firstViewLoaded) {
                return;
            }
            firstViewLoaded = true;
        } else if (order == 2) {
            if (secondViewLoaded) {
                return;
            }
            secondViewLoaded = true;
        }
        if (loadedAds.size() > 0) {
            if (bean == null) {
                bean = pickMaxWeight(loadedAds, "loadViewForBanner: ");
            }
            if (loadedAds.containsKey(bean)) {
                Map<String, Object> stringObjectMap = loadedAds.get(bean);
                if (stringObjectMap != null) {
                    ViewGroup adView = (ViewGroup) stringObjectMap.get("ad_view");
                    // An ad without ad_view is never delivered.
                    if (adView == null) {
                        Log.e("BannerNewPolicy", "loadViewForBanner: adView is null");
                        return;
                    }
                    String adId = String.valueOf(stringObjectMap.get("ad_id"));
                    Avds_TongjiData tongjiData = (Avds_TongjiData) stringObjectMap.get("tongji_data");
                    Object type = stringObjectMap.get("ad_type;");
                    Object adNative = stringObjectMap.get("ad_native");
                    NativeAvd nativeAd = null;
                    if (adNative != null && adNative instanceof NativeAvd) {
                        nativeAd = (NativeAvd) adNative;
                    }
                    int adType = 0;
                    if (type != null) {
                        adType = (int) type;
                    }
                    String s = String.valueOf(stringObjectMap.get("ERROR_MSG"));
                    Object error_code = stringObjectMap.get("ERROR_CODE");
                    int code;
                    if (error_code != null) {
                        code = (int) error_code;
                    }
                    // Cancels this order's timers before reporting 102: 100 and 102 stop the
                    // first-order fallbacks, and 101 stops the second-order failure report.
                    if (callback != null) {
                        if (order == 1) {
                            handler.removeMessages(100);
                            handler.removeMessages(102);
                        } else if (order == 2) {
                            handler.removeMessages(101);
                        }
                        adShown = true;
                        callback.onHandle(102, stringObjectMap);
                        loadedAds.remove(bean);
                    }
                }
            } else {
                Log.d("BannerNewPolicy", "loadViewForBanner: not contains");
            }
        }
    }

    /**
     * Fallback used before the first-order timeout: shows the highest-weight rendered first-order
     * ad if nothing has been shown yet; tag only appears in logs.
     */
    private void checkCanShowFirstOtherAd(String tag) {
        Log.d("BannerNewPolicy", "checkCanShowFirstOtherAd: " + tag + ", " + firstOrderAds.size());
        //如果首次拉取操作未超时且未展示，则查找备选成功广告展示
        if (!firstOrderTimeout && !adShown &&
                firstOrderAds.size() > 0) {
            BannerAdPolicyBean bean1 = pickMaxWeight(firstOrderAds, tag);
            Log.d("BannerNewPolicy", "checkAllRequestOver: " + bean1);
            if (bean1 != null) {
                loadViewForBanner(bean1, firstOrderAds, 1);
            }
        }
    }

    /**
     * Builds one bean per entry of bannerNew1, adds it to the request list and weightMap, and
     * raises maxWeight; missing adPlat or weight read as 0 and a missing adId as an empty string.
     */
    private void parseFirstOrder(List<BannerAdPolicyBean> list, JSONArray jsonArray1) {
        if (jsonArray1 != null) {
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonObject = jsonArray1.optJSONObject(i);
                BannerAdPolicyBean bean = new BannerAdPolicyBean();
                int adPlat = jsonObject.optInt("adPlat");
                String adId = jsonObject.optString("adId");
                bean.setAdId(adId);
                int weight = jsonObject.optInt("weight");
                bean.setAdPlat(adPlat);
                bean.setWeight(weight);
                list.add(bean);
                weightMap.put(bean, "" + bean.getWeight());
                if (weight > maxWeight) {
                    maxWeight = weight;
                }
            }
        }
    }

    /**
     * Builds beans from bannerNew2 into secondOrderAds only; they do not affect maxWeight or the
     * first-order pool.
     */
    private void parseSecondOrder(final JSONArray jsonArray) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                BannerAdPolicyBean bean = new BannerAdPolicyBean();
                String adId = jsonObject.optString("adId");
                bean.setAdId(adId);
                int adPlat = jsonObject.optInt("adPlat");
                int weight = jsonObject.optInt("weight");
                bean.setAdPlat(adPlat);
                bean.setWeight(weight);
                secondOrderAds.put(bean, "" + bean.getWeight());
            }
        }
    }

    /**
     * Requests every second-order bean in descending weight on a background thread and gives them
     * 2000 ms via message 101. With no second-order beans, 101 is sent at once and the callback
     * gets 105.
     */
    private void startSecondOrder() {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (secondOrderAds.size() > 0) {
                    List<BannerAdPolicyBean> list = new ArrayList<>();
                    Set<BannerAdPolicyBean> beans = secondOrderAds.keySet();
                    for (BannerAdPolicyBean bean : beans) {
                        list.add(bean);
                    }
                    if (list.size() > 1) {
                        //按照权重进行降序排序
                        Collections.sort(list);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        BannerAdPolicyBean bean = list.get(i);
                        loadBannerAd(context, i, bean, 2);
                    }
                    handler.removeMessages(101);
                    handler.sendEmptyMessageDelayed(101, 2 * 1000);
                } else {
                    handler.removeMessages(101);
                    handler.sendEmptyMessage(101);
                }
            }
        });
    }

    /**
     * Destroys each created NativeAvd under the nativeAds lock; an exception from one ends the
     * loop, and the list is still cleared.
     */
    public void destroy() {
        synchronized (nativeAds) {
            Log.d("BannerNewPolicy", "destroy: " + nativeAds.size());
            if (nativeAds.size() > 0) {
                try {
                    for (NativeAvd nativeAd : nativeAds) {
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nativeAds.clear();
            }
        }
    }

    /**
     * Entry point, run on a background thread: it stores context and callback, reads the policy
     * and starts the first order. With no stored policy it returns before any request or timer, so
     * the callback hears nothing.
     */
    public void loadBannerAds(final Context context, final MainFragment.BannerAdCallBack callback, final CarouselElement carousel, MainFragment mainFragment) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                BannerNewPolicy.this.context = context;
                BannerNewPolicy.this.callback = callback;
                SharedPreferences adSwitcher = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
                requestOrder = carousel.requestOrder;
                position = carousel.position;
                String bannerNewPolicy = adSwitcher.getString("bannerNewPolicy", "");
                Log.d("BannerNewPolicy", "getBannerAd: bannerNewPolicy = " + bannerNewPolicy);
                List<BannerAdPolicyBean> list = new ArrayList<>();
                if (TextUtils.isEmpty(bannerNewPolicy)) {
                    //没有进行云控配置
                    Log.d("BannerNewPolicy", "getBannerAd: 服务器未配置");
                    return;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(bannerNewPolicy);
                        // A missing or non-numeric "time" throws here before either array is
                        // parsed. The catch leaves the list empty, message 100 fires at once, and
                        // with no second-order beans the callback gets 105.
                        timeout = Long.valueOf(jsonObject.optString("time"));

                        JSONArray bannerNew1 = jsonObject.optJSONArray("bannerNew1");
                        parseFirstOrder(list, bannerNew1);

                        JSONArray bannerNew2 = jsonObject.optJSONArray("bannerNew2");
                        parseSecondOrder(bannerNew2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //按照权重进行降序排序
                Collections.sort(list);

                allRequestCount = list.size();

                Log.d("BannerNewPolicy", "banner新策略 开始拉取 getBannerAd: " + allRequestCount);

                // Indexes start at 1 and are only used for logging.
                for (int i = 1; i <= allRequestCount; i++) {
                    BannerAdPolicyBean bean = list.get(i - 1);
                    loadBannerAd(context, i, bean, 1);
                }
                //发送首次拉取广告超时
                handler.removeMessages(100);
                // The timer starts after all requests are issued; with no first-order beans it
                // fires at once and moves straight to the second order.
                handler.sendEmptyMessageDelayed(100, allRequestCount > 0 ? timeout : 0);
            }
        });
    }
}
