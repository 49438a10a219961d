/*
 * Claims free trials, queries trial status and checks trial expiry against a remote endpoint, then
 * mirrors the answers into the shared FreeTrialManager store and the "alipay" preferences. Each
 * public entry point builds a small parameter map with an action code (1 claim, 2 expiry check, 3
 * status query) and usually a trial type. It then runs tryFreeTrial on a background thread, which
 * merges in device and version fields, sends a GET request and checks the reply. A matching reply
 * goes to handlerAddResult, handlerCheckExpired or handlerCheckStatus, which update the store and
 * call the listener; failures go to notifyError. Expiry checks are throttled by a stored
 * last-check time.
 */
package com.galtenor.kxqp.freetrial;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.ActivityTicketBean;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; every request shares the one FreeTrialManager obtained at construction.
 */
public class FreeTrialUtil {
    /**
     * Kept as the application context because the singleton outlives whichever component first
     * asked for it.
     */
    private final Context appContext;
    private static FreeTrialUtil sInstance;
    private FreeTrialManager trialStore;
    /**
     * Three days in seconds, 3 × 86,400 = 259,200.
     */
    public static final long THREE_DAYS_SECONDS = TimeUnit.DAYS.toSeconds(3);
    /**
     * When true, fetched responses are replaced with canned JSON for the requested action, and
     * checkFreeTimeout skips its 30-minute throttle.
     */
    public static boolean debugMode = false;

    private FreeTrialUtil(Context context) {
        appContext = context.getApplicationContext();
        trialStore = FreeTrialManager.getInstance(context);
    }

    /**
     * The context passed on the first call fixes the instance; contexts passed later are ignored.
     */
    public static FreeTrialUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FreeTrialUtil.class) {
                if (sInstance == null) {
                    sInstance = new FreeTrialUtil(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 构造请求 URL 并附加参数示例：{url}?&p1=xx&p2=yy。
     */
    private StringBuilder appendParams(String url, Map<String, Object> params) {
        // Null params return the bare URL. Otherwise a "?" is always added and each entry follows
        // as "&key=value", so the query starts with "?&". For example, "u" with {action=2,
        // type=all} gives "u?&action=2&type=all". Entries with an empty key, a null value or an
        // empty string value are skipped.
        StringBuilder urlBuilder = new StringBuilder(url);
        if (params != null) {
            urlBuilder.append("?");
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    Object value = params.get(key);
                    if (value != null && String.valueOf(value).length() != 0) {
                        urlBuilder.append("&").append(key).append("=").append(value);
                    }
                }
            }
        }
        return urlBuilder;
    }

    /**
     * The message is only logged; the listener receives onError with no detail.
     */
    private void notifyError(FreeTrialCallbacks.FreeTrialStateListener listener, String msg) {
        LogUtil.debug("FreeTrialUtil", "onError msg:"+msg);
        if (listener != null){
            listener.onError();
        }
    }

    //在后台线程发起试用请求
    private void tryFreeTrialAsync(Map<String, Object> params,FreeTrialCallbacks.FreeTrialStateListener listener) {
        LogUtil.debug("FreeTrialUtil", "tryFreeTrialAsyn: ");
        // Only moves the request off the calling thread; tryFreeTrial itself does the parameter
        // merge and fetch.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                tryFreeTrial(params,listener);
            }
        });
    }

    private void handlerCheckExpired(JSONObject data, FreeTrialCallbacks.FreeTrialStateListener listener) {
        LogUtil.debug("FreeTrialUtil", "handlerCheckExpired: ");
        // Only trial types that were active before this check are examined, so an inactive type is
        // never switched on by an expiry reply.
        JSONObject trialResult = data.optJSONObject("trial");
        if(trialResult != null){
            //检查过期前的状态
            boolean oldVipStatus = trialStore.isVipFreeTrialActive();
            boolean oldMultiStatus = trialStore.isMultiNoAdFreeTrialActive();
            // The no-ad "before" state is read through consumeNoAdFreeTrialFlag, the same call
            // handlerAddResult uses for its old state.
            boolean oldNoAdStatus = trialStore.consumeNoAdFreeTrialFlag();

            // New states start equal to the old ones, so a type missing from the reply, or
            // carrying flag 0, counts as unchanged in the callbacks below.
            boolean newVipStatus = oldVipStatus;
            boolean newMultiStatus = oldMultiStatus;
            boolean newNoAdStatus = oldNoAdStatus;

            // "free" is listed before "adVip", and both feed the single VIP status. For example,
            // if free has flag 2 and adVip has flag 1, the VIP status is set from 2 and adVip is
            // skipped.
            List<String> expireTypes = new ArrayList<>();
            if(oldVipStatus){
                expireTypes.add("free");
                expireTypes.add("adVip");
            }
            if(oldMultiStatus){
                expireTypes.add("multi");
            }
            if(oldNoAdStatus){
                expireTypes.add("ad");
            }

            // Set once either free or adVip has been applied, so the VIP status is written and
            // onVIPFreeTimeOut fires at most once per reply.
            boolean handlerCheckVip = false;
            for(String expireType : expireTypes){
                JSONObject typeResult = trialResult.optJSONObject(expireType);
                if (typeResult != null) {
                    // A missing flag reads as 0 and is treated as "no data" rather than as a
                    // state.
                    int flag = typeResult.optInt("flag", 0);
                    if (flag != 0) {
                        // 根据不同类型更新状态
                        switch (expireType) {
                            case "free":
                                // Flag 2 on "free" is also stored as the can-claim status 2,
                                // before and independently of the single VIP update below.
                                if (flag == 2) {
                                    trialStore.setCanFreeTrialStatus(2);
                                }
                                // VIP 和 ADVIP 只处理一次
                                if (!handlerCheckVip) {
                                    trialStore.setVipFreeTrialStatus(flag);
                                    newVipStatus = trialStore.isVipFreeTrialStatusOk(flag);
                                    // 检查VIP试用是否过期且之前处于激活状态
                                    if (!newVipStatus && listener != null && oldVipStatus) {
                                        listener.onVIPFreeTimeOut();
                                    }
                                    handlerCheckVip = true;
                                }
                                break;
                            case "adVip":
                                if (!handlerCheckVip) {
                                    trialStore.setVipFreeTrialStatus(flag);
                                    newVipStatus = trialStore.isVipFreeTrialStatusOk(flag);
                                    // 检查VIP试用是否过期且之前处于激活状态
                                    if (!newVipStatus && listener != null && oldVipStatus) {
                                        listener.onVIPFreeTimeOut();
                                    }
                                    handlerCheckVip = true;
                                }
                                break;
                            case "multi":
                                trialStore.setMultiNoAdFreeTrialStatus(flag);
                                newMultiStatus = trialStore.isMultiNoAdStatusOk(flag);
                                // 检查多屏无广告试用是否过期且之前处于激活状态
                                if (oldMultiStatus && !newMultiStatus && listener != null) {
                                    listener.onMultiFreeTimeOut();
                                }
                                break;
                            case "ad":
                                trialStore.setNoAdFreeTrialStatus(flag);
                                newNoAdStatus = trialStore.isNoAdFreeTrialStatusOk(flag);
                                // 检查无广告试用是否过期且之前处于激活状态
                                if (oldNoAdStatus && !newNoAdStatus && listener != null) {
                                    listener.onNoAdFreeTimeOut();
                                }
                                break;
                        }
                    } else {
                        LogUtil.debug("FreeTrialUtil", "handlerCheckExpired get default value, type = " + expireType);
                    }
                }
            }
            // Runs whenever "trial" is present, even if no type had a usable flag.
            PayUtil.resetLastFreeCheckTime();
            // 通知所有状态变化
            if (listener != null) {
                listener.onSuccess();
                listener.onSuccessWithVIPFreeStatus(oldVipStatus, newVipStatus);
                listener.onSuccessWithMultiFreeStatus(oldMultiStatus, newMultiStatus);
                listener.onSuccessWithNoAdFreeStatus(oldNoAdStatus, newNoAdStatus);
                // A VIP change alone counts. Multi or no-ad changes count only when VIP is now
                // inactive. For example, VIP true→true with multi true→false is not reported, but
                // VIP false→false with multi true→false is.
                boolean statusChanged = oldVipStatus != newVipStatus ||
                        (!newVipStatus &&
                                (oldMultiStatus != newMultiStatus || oldNoAdStatus != newNoAdStatus));
                if (statusChanged) {
                    listener.onSuccessWithStatusChange();
                }
            }
        } else {
            // Without a "trial" object nothing in the store is touched.
            notifyError(listener, "handlerCheckExpired trial empty");
        }

    }

    /**
     * 处理试用结果
     *
     * @param data            响应数据
     * @param type            试用类型
     */
    private void handlerAddResult(JSONObject data, String type, FreeTrialCallbacks.FreeTrialStateListener listener) throws JSONException {
        LogUtil.debug("FreeTrialUtil", "handlerAddResult: ");
        // Handles a claim reply for exactly one type. The old state is read before the store is
        // written, so the listener can compare before and after.
        JSONObject trialResult = data.optJSONObject("trial");
        if(trialResult != null){
            JSONObject typeResult = trialResult.optJSONObject(type);
            if(typeResult != null){

                boolean oldStatus = false;
                boolean newStatus = false;
                // With flag 0 or missing, only a log line is written and the listener gets neither
                // success nor error.
                int flag = typeResult.optInt("flag", 0);
                if(flag == 0){
                    LogUtil.debug("FreeTrialUtil", "handlerAddResult get default value, type = " + type);
                }else{
                    // A missing endTime is stored as 0 for the types that save it.
                    long endTime = typeResult.optLong("endTime", 0);
                    switch (type){
                        case "free":
                        case "coupon":
                        case "adVip":
                            PayUtil.resetLastFreeCheckTime();
                            oldStatus = trialStore.isVipFreeTrialActive();
                            if(type != "coupon"){
                                trialStore.setVipFreeTrialStatus(flag);
                                PrefsHelper.putLong(appContext, "alipay","trial_endTime", endTime);
                            }
                            newStatus = trialStore.isVipFreeTrialStatusOk(flag);
                            if(type == "free"){
                                // 更新可领试用状态
                                int canTrial = newStatus ? 3 : 2;
                                trialStore.setCanFreeTrialStatus(canTrial);
                            }
                            break;
                        case "multi":
                            oldStatus = trialStore.isMultiNoAdFreeTrialActive();
                            trialStore.setMultiNoAdFreeTrialStatus(flag);
                            newStatus = trialStore.isMultiNoAdStatusOk(flag);
                            PrefsHelper.putLong(appContext, "alipay","multi_trial_endTime", endTime);
                            break;
                        case "ad":
                            // The no-ad old state is taken through consumeNoAdFreeTrialFlag before
                            // the new flag is written.
                            oldStatus = trialStore.consumeNoAdFreeTrialFlag();
                            trialStore.setNoAdFreeTrialStatus(flag);
                            newStatus = trialStore.isNoAdFreeTrialStatusOk(flag);
                            PrefsHelper.putLong(appContext, "alipay","no_ad_trial_endTime", endTime);
                            break;
                    }
                    // 通知监听器
                    if (listener != null) {
                        if(type != "coupon") {
                            listener.onSuccess();
                        }
                        // Receives the before and after states of whichever type was handled; both
                        // stay false for a type not matched by the switch.
                        listener.onSuccessWithState(oldStatus, newStatus);
                    }
                }
            }else{
                // The requested type has no entry under "trial".
                notifyError(listener, "handlerAddResult typeResult empty");
            }
        }else{
            notifyError(listener, "handlerAddResult trial empty");
        }
    }

    // 发起试用相关请求
    private void tryFreeTrial(Map<String, Object> p, FreeTrialCallbacks.FreeTrialStateListener listener) {
        // Device and version fields go in first, then the caller's map via withAll, so a caller
        // key with the same name overwrites the field value but keeps its earlier position in the
        // query. with() drops values whose text is empty, but a null value survives because
        // String.valueOf(null) is "null"; appendParams drops it later.
        LogUtil.debug("FreeTrialUtil", "tryFreeTrial: ");
        // 构建请求参数
        p = new ParamBuilder()
                .with("sdkver", ApkInfoUser.getTargetSdkVersion(appContext))
                .with("vc", ApkInfoUser.getApkVersionCode(appContext))
                .with("vn", ApkInfoUser.getVersionName(appContext))
                .with("compver", ApkInfoUser.getCompVersion(appContext))
                .with("mainver", ApkInfoUser.getMainVersion(appContext))
                .with("chid", ApkInfoUser.getMainChannel(appContext))
                .with("subchid", ApkInfoUser.getSubChId(appContext))
                .with("uid", ApkUpdateChecker.getInstance(appContext).getUid())
                .with("aid", PayUtil.getDeviceUid(appContext))
                .with("im", PayUtil.getImei(appContext))
                .with("rid", ConfigManager.getInstance().getRid(appContext))
                .with("issl", "0")
                .with("level", GlobalConfigStore.getLevel(appContext))
                .with("pkgName", appContext.getPackageName())
                .withAll(p)
                .build();
        //action 表示领取、检查过期或查询状态，缺省为检查过期
        int action = orDefault(p.get("action"), 2);
        // A missing action defaults to 2 (expiry check) and a missing type to "all". The action
        // value must be an Integer, because orDefault's cast is only checked when it is unboxed
        // here.
        String type = orDefault(p.get("type"), "all");
        // The query order follows the LinkedHashMap insertion order: device fields first, then any
        // new caller keys.
        String url = appendParams(CommonData.FREE_TRIAL_URL, p).toString();
        LogUtil.debug("FreeTrialUtil", "url：" + url);

        // The tracking event is reported only for a VIP claim (action 1, type "free") and before
        // the request is sent, so it counts attempts rather than successes.
        if (action == 1 && TextUtils.equals(type,"free")) {
            Log.d("FreeTrialUtil", "tryFreeTrial: ACTION_ADD TYPE_VIP");
            EventTracker.getInstance().newEvent()
                    .setEventName("3天VIP试用请求次数")
                    .setEventId(106000)
                    .setPriority(5)
                    .build()
                    .report(appContext);
        }
        // 发起请求
        HttpUtil.getInstance().fetch(url, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String info) {
                // Starts as the real body and is replaced only in debug mode.
                String response = info;
                // The canned replies use single-quoted JSON, which org.json's JSONObject accepts.
                // The action-2 reply gives flag 2 for every type; the action-1 and action-3
                // replies give flag 1.
                if (debugMode) {
                    if (action == 1) {
                        response = "{" +
                                "    'code':1," +
                                "    'msg':'success'," +
                                "    'data':{" +
                                "        'action':1," +
                                "        'time':1586484171," +
                                "        'trial':{" +
                                "            'freeFlag':{" +
                                "                'flag':1," +
                                "                'endTime':1587903317" +
                                "            }" +
                                "        }" +
                                "    }" +
                                "}";
                        // Renames the placeholder key to the requested type, so handlerAddResult
                        // finds its entry under "trial".
                        response = response.replace("freeFlag", type);
                    } else if (action == 2) {
                        response = "{" +
                                "  'code': 1," +
                                "  'msg': 'success'," +
                                "  'data': {" +
                                "    'action': 2," +
                                "    'time': 1586484171," +
                                "    'trial': {" +
                                "      'free': {" +
                                "        'flag': 2," +
                                "        'endTime': 1587903317" +
                                "      }," +
                                "      'multi': {" +
                                "        'flag': 2," +
                                "        'endTime': 1587903317" +
                                "      }," +
                                "      'ad': {" +
                                "        'flag': 2," +
                                "        'endTime': 1587903317" +
                                "      }," +
                                "      'coupon': {" +
                                "         'flag': 2," +
                                "        'endTime': 1587903317" +
                                "        },"+
                                "      'adVip': {" +
                                "         'flag': 2," +
                                "        'endTime': 1587903317" +
                                "        }"+
                                "      }" +
                                "    }" +
                                "  }";
                    } else if (action == 3) {
                        response = "{" +
                                "    'code':1," +
                                "    'msg':'success'," +
                                "    'data':{" +
                                "        'action':3," +
                                "        'time':1586484171," +
                                "        'trial':{" +
                                "            'free':{" +
                                "                'flag':1," +
                                "                'endTime':1587903317," +
                                "            }" +
                                "        }" +
                                "    }" +
                                "}";
                    }
                }
                LogUtil.debug("FreeTrialUtil", "onSuccess: response = " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    // Any code other than 1 goes to onError with the server's msg in the log.
                    if (code == 1) {
                        JSONObject data = json.optJSONObject("data");
                        Log.d("FreeTrialUtil", "onSuccess: data = " + data + ", action=" + action);
                        // The echoed action must equal the requested one. If "data" is missing,
                        // the call throws and is reported through the generic Exception branch as
                        // "Exception".
                        if (data.optInt("action") == action) {
                            if (action == 1) {
                                handlerAddResult(data, type, listener);
                            } else if (action == 2) {
                                //保存查询时间
                                PrefsHelper.putLong(appContext,"alipay", "free_last_check_time",
                                        System.currentTimeMillis());
                                handlerCheckExpired(data, listener);
                            } else if (action == 3) {
                                handlerCheckStatus(data, listener);
                            } else {
                                notifyError(listener, "unknown action");
                            }
                        } else {
                            notifyError(listener, "not request action");
                        }
                    } else {
                        notifyError(listener, "code = " + code + " msg = " + json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyError(listener, "JSONException");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError(listener, "Exception");
                }
            }

            @Override
            public void onFailure(String info) {
                // Transport failures reach the listener only as onError.
                LogUtil.debug("FreeTrialUtil", "onFailed: info = " + info);
                notifyError(listener, "onFailed");
            }
        });
    }

    /**
     * Reads only the "free" entry, however the status query was made. If that entry is missing,
     * the listener gets no callback at all.
     */
    private void handlerCheckStatus(JSONObject data, FreeTrialCallbacks.FreeTrialStateListener listener) {
        LogUtil.debug("FreeTrialUtil", "handlerCheckStatus: ");
        JSONObject trialResult = data.optJSONObject("trial");
        if (trialResult != null) {
            JSONObject freeResult = trialResult.optJSONObject("free");
            if(freeResult != null){
                int flag = freeResult.optInt("flag", 0);
                long endTime = freeResult.optLong("endTime", 0);
                // A zero or missing endTime leaves the previously saved VIP end time untouched.
                if (endTime != 0) {
                    PrefsHelper.putLong(appContext,"alipay", "trial_endTime", endTime);
                }
                if (flag != 0) {
                    // The flag from a status query is stored as the can-claim status, not as the
                    // VIP trial status.
                    trialStore.setCanFreeTrialStatus(flag);
                } else {
                    LogUtil.debug("FreeTrialUtil", "handlerCheckStatus get default value, type = free");
                }
                // 通知监听器
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        } else {
            notifyError(listener, "handlerCheckStatus trial empty");
        }
    }


    /**
     * An unchecked cast: a value of the wrong type is not caught here but when the caller uses the
     * result.
     */
    public <T> T orDefault(Object value, T defaultValue) {
        return value == null ? defaultValue : (T) value;
    }

    // 链式构造请求参数
    class ParamBuilder {
        /**
         * Insertion order is kept, and it becomes the order of the URL query.
         */
        private Map<String, Object> params;

        public ParamBuilder() {
            params = new LinkedHashMap<>();
        }

        public ParamBuilder with(String key, Object value) {
            // Keeps a null value, since its text is "null"; drops only an empty key or a value
            // whose text is empty.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(value))) {
                params.put(key, value);
            }
            return this;
        }

        public ParamBuilder withAll(Map<String, Object> p) {
            // Copies every entry without filtering, replacing existing keys; a null map throws.
            for (String key : p.keySet()) {
                params.put(key, p.get(key));
            }
            return this;
        }

        public Map<String, Object> build() {
            // Returns the builder's own map, so further with() calls on the same builder would
            // change it.
            return params;
        }
    }


    /**
     * 使用优惠券领取试用
     */
    public void tryCouponFreeTrial(ActivityTicketBean activityTicket, FreeTrialCallbacks.FreeTrialStateListener listener) {
        LogUtil.debug("FreeTrialUtil", "tryCouponFreeTrial: ");
        // Claims with type "coupon" and the ticket's id. A null activityTicket throws on the
        // caller's thread before anything is queued.
        Map<String,Object> params = new ParamBuilder()
                .with("action", 1)
                .with("type", "coupon")
                .with("ticketId",activityTicket.getTicketId())
                .build();
        tryFreeTrialAsync(params,listener);

    }

    /**
     * 查询最新的试用状态
     */
    public void checkTrialStatus( FreeTrialCallbacks.FreeTrialStateListener listener) {
        // No type is sent, so tryFreeTrial defaults it to "all"; the reply is still read only for
        // "free".
        Map<String,Object> params = new ParamBuilder()
                .with("action", 3)
                .build();
        tryFreeTrialAsync(params,listener);

    }

    /**
     * 检查试用是否过期，必要时拉取最新状态
     */
    public void checkFreeTimeout(String type, FreeTrialCallbacks.FreeTrialStateListener listener) {
        LogUtil.debug("FreeTrialUtil", "checkFreeTimeout: ");
        // The whole check runs in the background and calls tryFreeTrial directly, since it is
        // already off the caller's thread.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // 两次检查的最小间隔（毫秒）
                long currentMinutes = TimeUnit.MINUTES.toMillis(30);
                long currentTime = System.currentTimeMillis();
                long lastFreeCheckTime = PrefsHelper.getLong(appContext,"alipay", "free_last_check_time", 0L);
                LogUtil.debug("FreeTrialUtil", "checkFreeTimeout: lastCheckTime = " + lastFreeCheckTime);
                if (Math.abs(currentTime - lastFreeCheckTime) < currentMinutes && !debugMode) {
                    return;
                }
                // 没有任何试用权限（也不可以领取），不用拉取试用状态
                boolean freeStatus = trialStore.hasAnyFreeAccess();
                LogUtil.debug("FreeTrialUtil", "checkFreeTimeout: freeStatus = " + freeStatus);
                if (!freeStatus) {
                    //记录本次检查时间
                    PrefsHelper.putLong(appContext, "alipay","free_last_check_time", currentTime);
                    return;
                }

                // A null type is kept by with() and then dropped from the URL by appendParams;
                // tryFreeTrial still treats it as "all".
                Map<String,Object> params = new ParamBuilder()
                        .with("action", 2)
                        .with("type", type)
                        .build();
                tryFreeTrial(params,listener);
            }
        });
    }


    /**
     * 领取 VIP 试用
     */
    public void tryVipFreeTrial(FreeTrialCallbacks.FreeTrialStateListener listener) {
        LogUtil.debug("FreeTrialUtil", "tryVipFreeTrial: ");
        // A VIP claim; handlerAddResult also updates the can-claim status from the result.
        Map<String,Object> params = new ParamBuilder()
                .with("action", 1)
                .with("type", "free")
                .build();
        tryFreeTrialAsync(params,listener);

    }

    /**
     * 试用免广告功能
     */
    public void tryNoAdFreeTrial(final FreeTrialCallbacks.FreeTrialStateListener listener) {
        LogUtil.debug("FreeTrialUtil", "tryNoAdFreeTrial: ");
        // A no-ad claim; the resulting end time is saved as "no_ad_trial_endTime".
        Map<String,Object> params = new ParamBuilder()
                .with("action", 1)
                .with("type", "ad")
                .build();
        tryFreeTrialAsync(params,listener);


    }

    /**
     * 领取 VIP 免广告试用
     */
    public void tryNoAdVipFreeTrial(FreeTrialCallbacks.FreeTrialStateListener listener){
        LogUtil.debug("FreeTrialUtil", "tryNoAdVIPFreeTrial: ");
        // Its reply updates the same VIP status as "free" but leaves the can-claim status alone.
        Map<String,Object> params = new ParamBuilder()
                .with("action",1)
                .with("type","adVip")
                .build();
        tryFreeTrialAsync(params,listener);
    }

    /**
     * 检查所有类型的试用是否过期
     */
    public void tryAllFreeTrial(FreeTrialCallbacks.FreeTrialStateListener listener){
        // An expiry check for every type, so it is subject to the same 30-minute throttle and
        // access test as checkFreeTimeout.
        checkFreeTimeout("all",listener);
    }
}
