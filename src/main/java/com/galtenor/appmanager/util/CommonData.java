package com.galtenor.appmanager.util;

/**
 * Every server address of the app, and the keys of the user-info preferences.
 *
 * One setting points all of them at one place: the system property {@link #SERVER_BASE_PROPERTY}
 * ("galtenor.server.base"), read once when this class loads. Without it every URL starts with
 * {@link #DEFAULT_SERVER_BASE}, the local stand-in server (stubs/.../LocalAppServer) on this
 * machine, so no run calls an outside host. Set the property before anything touches this class.
 */
public class CommonData {

    /** The one setting: base URL (scheme, host, port) of every server URL below. */
    public static final String SERVER_BASE_PROPERTY = "galtenor.server.base";
    public static final String DEFAULT_SERVER_BASE = "http://127.0.0.1:18642";
    public static final String SERVER_BASE = readServerBase();

    private static String readServerBase() {
        String base = System.getProperty(SERVER_BASE_PROPERTY);
        if (base == null || base.trim().length() == 0) {
            base = DEFAULT_SERVER_BASE;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * Where the data-move search (DeviceSearcher) sends its UDP broadcast: the host of the one
     * setting above (this machine, 127.0.0.1, by default), never a network-wide broadcast.
     */
    public static final String DISCOVERY_BROADCAST_ADDRESS = java.net.URI.create(SERVER_BASE).getHost();

    /** Key for the XOR/encrypted bodies exchanged with the app's servers. */
    public static final String AESKey = "galtenorLocalKey";

    // ---- config ----
    public static final String LAUNCHER_VIP_GUIDE_URL = SERVER_BASE + "/config/launcher_vip_guide";
    /** The app's remote app data (records of the apps it can fetch). */
    public static final String REMOTE_APP_DATA_URL = SERVER_BASE + "/config/app_data";
    /** ConfigLoader: the VIP price per day shown on the guide's VIP pages {"data":{"daily_price":"..."}}. */
    public static final String VIP_DAILY_PRICE_URL = SERVER_BASE + "/config/vip_daily_price";
    /** The app's switches, read at each start: the JSON list ParseJsonToSaveSpUtil stores into the named preferences. */
    public static final String APP_CONFIG_URL = SERVER_BASE + "/config/app_config";

    // ---- app store (ranking lists 热门应用 / 装机必备) ----
    /** AppListRequest: one page of the "装机必备" list, query page=&lt;n&gt;&amp;count=&lt;size&gt;. */
    public static final String RANKING_APP_LIST_URL = SERVER_BASE + "/appstore/app_list";
    /** RecommendListRequest: one page of the "热门应用" list, same query. */
    public static final String RANKING_RECOMMEND_LIST_URL = SERVER_BASE + "/appstore/recommend_list";
    /** Report endpoints (exposure, click, install) are this base plus the report's endpoint name. */
    public static final String RANKING_REPORT_URL = SERVER_BASE + "/appstore/";

    // ---- update ----
    public static final String CHECKVERSIONURL = SERVER_BASE + "/update/checkversion";
    public static final String CHECK_VERSION_URL = SERVER_BASE + "/update/version.html";
    public static final String cdnServerHostUrlSsl = SERVER_BASE + "/cdn/";
    /** StyleSettingActivity: the preview images of its two styles. */
    public static final String STYLE_BLUE_PREVIEW_URL = cdnServerHostUrlSsl + "app_img/29/1601255134170431.png";
    public static final String STYLE_OTHER_PREVIEW_URL = cdnServerHostUrlSsl + "app_img/31/1601255180896179.png";

    // ---- statistics / push / feedback ----
    public static final String BASEURL = SERVER_BASE + "/stat/report";
    public static final String PUSH_MESS_URL = SERVER_BASE + "/push/pushmess";
    /** PushRegister posts the user's push registration (rid, uid) here after a payment or sign-up. */
    public static final String PUSH_REGIST_URL = SERVER_BASE + "/push/regist";
    public static final String UNINSTALL_FEEDBACK_URL = SERVER_BASE + "/feedback/uninstall";
    /** CrashReportProcessService posts each crash report here. */
    public static final String CRASH_REPORT_URL = SERVER_BASE + "/feedback/crash";
    /** AppDataHelper.getUploadTargets: the apk upload targets for a version, query version=&lt;code&gt;. */
    public static final String UPLOAD_TARGET_URL = SERVER_BASE + "/upload/target";

    // ---- accounts ----
    public static final String loginUrl = SERVER_BASE + "/account/login";
    public static final String registerUrl = SERVER_BASE + "/account/register";
    public static final String switchDeviceUrl = SERVER_BASE + "/account/switch_device";
    public static final String diffloginUidUrl = SERVER_BASE + "/account/difflogin_uid";
    /** GetBackPwdActivity: sets a new password for a phone with its SMS code; reply {"flag":1} on success. */
    public static final String RESET_PWD_URL = SERVER_BASE + "/account/reset_pwd";
    /** TicketUtil.requestUid: the device's uid and the signed-in user's account id (rid), answered encrypted with AESKey. */
    public static final String USER_UID_URL = SERVER_BASE + "/account/uid";
    public static final String INDENTIFY_URL = SERVER_BASE + "/account/identify";
    public static final String EMAIL_IDENTIFY_URL = SERVER_BASE + "/account/email_identify";
    public static final String BIND_EMAIL_PHONE_URL = SERVER_BASE + "/account/bind_email_phone";

    // ---- pay / trial / tickets ----
    public static final String CHECK_PAY_URL = SERVER_BASE + "/pay/check";
    public static final String FREE_TRIAL_URL = SERVER_BASE + "/pay/free_trial";
    public static final String MY_TICKET_URL = SERVER_BASE + "/pay/my_ticket";
    public static final String ONE_YUAN_GET_VIP_URL = SERVER_BASE + "/pay/one_yuan_vip";
    /** The pay plugins hand each order they start (out_trade_no, flag, money, aid, rid) to the pay server. */
    public static final String PAY_ORDER_URL = SERVER_BASE + "/pay/order";
    /** The payment service's notice to the pay server that an order was paid (out_trade_no). */
    public static final String PAY_NOTIFY_URL = SERVER_BASE + "/pay/notify";

    // ---- points / sign-in ----
    public static final String LAZY_SIGN_H5_URL = SERVER_BASE + "/points/sign.html";
    public static final String LAZY_SIGN_MALL_URL = SERVER_BASE + "/points/mall.html";
    public static final String LAZY_SIGN_TOKEN_URL = SERVER_BASE + "/points/token";
    public static final String LAZY_SIGN_SIGN_URL = SERVER_BASE + "/points/sign";
    public static final String COINS_SIGN_CONFIG_URL = SERVER_BASE + "/points/sign_config";
    public static final String COINS_TASK_CONFIG_URL = SERVER_BASE + "/points/task_config";
    public static final String COINS_EXCHANGE_CONFIG_URL = SERVER_BASE + "/points/exchange_config";
    /** PointsApi.getCoinsBalance: ?rid=&uid= -> {"code":1,"data":{"coins":"120"}}. */
    public static final String COINS_BALANCE_URL = SERVER_BASE + "/points/balance";
    /** PointsApi.doTask: ?rid=&uid=&type=&id= claims a task (type 4: today's sign-in); code 1 on success. */
    public static final String COINS_DO_TASK_URL = SERVER_BASE + "/points/do_task";
    /** PointsApi.exchange: ?rid=&uid=&type=&id= (type 5 VIP, 6 coupon); code 1 on success, 2 too few coins. */
    public static final String COINS_EXCHANGE_URL = SERVER_BASE + "/points/exchange";
    /** PointsApi.loadRules/showRulesDialog: ?type= (1 coins, 2 red packet, 3 exchange) -> an HTML page. */
    public static final String COINS_RULES_URL = SERVER_BASE + "/points/rules";
    /** CoinsDetailActivity: ?rid=&uid= -> {"code":1,"data":[{"name","coins","time"}]}. */
    public static final String COINS_DETAIL_URL = SERVER_BASE + "/points/detail";
    public static final String SLIDESHOW_CONFIG_URL = SERVER_BASE + "/points/slideshow_config";

    // ---- web pages ----
    public static final String APP_SERVICE_PROTOCOL_URL = SERVER_BASE + "/web/protocol.html";
    public static final String APP_SERVICE_PROTOCOL_16_URL = SERVER_BASE + "/web/protocol_16.html";
    public static final String APP_SERVICE_PROTOCOL_17_URL = SERVER_BASE + "/web/protocol_17.html";
    public static final String APP_SERVICE_PROTOCOL_18_URL = SERVER_BASE + "/web/protocol_18.html";
    public static final String APP_SERVICE_PROTOCOL_20_URL = SERVER_BASE + "/web/protocol_20.html";
    public static final String PRIVACY_URL = SERVER_BASE + "/web/privacy.html";
    public static final String PRIVACY_16_URL = SERVER_BASE + "/web/privacy_16.html";
    public static final String PRIVACY_17_URL = SERVER_BASE + "/web/privacy_17.html";
    public static final String PRIVACY_18_URL = SERVER_BASE + "/web/privacy_18.html";
    public static final String PRIVACY_20_URL = SERVER_BASE + "/web/privacy_20.html";
    public static final String NEWBIE_URL = SERVER_BASE + "/web/newbie.html";
    public static final String STRATEGY_URL = SERVER_BASE + "/web/strategy.html";
    /** The app's download page, the link that sharing the app hands out. */
    public static final String APP_SHARE_URL = SERVER_BASE + "/web/download.html";
    /** The search query is appended URL-encoded. */
    public static final String BAIDU_SEARCH_URL = SERVER_BASE + "/web/search?wd=";

    // ---- news stream ----
    /** ChannelManager: the stream's channel config {"streamAdBigImg":n,"backTime":n,"channels":[{type,id,title,category}]}. */
    public static final String STREAM_CHANNELS_URL = SERVER_BASE + "/stream/channels";
    /** StreamManagerNew: one page of news, ?plat=&channel=&page= -> {"news":[{title,url,source,imgUrl,images,isAd}]}. */
    public static final String STREAM_NEWS_URL = SERVER_BASE + "/stream/news";

    // ---- keys of the "USERINFO" preferences ----
    public static final String USER_STATUS = "USER_STATUS";
    public static final String USER_NICKNAME = "USER_NICKNAME";
    public static final String USER_SEX = "USER_SEX";
    public static final String USER_BIRTHDAY = "USER_BIRTHDAY";
    public static final String USER_PHONENUMBER = "USER_PHONENUMBER";
    public static final String USER_EMAIL = "USER_EMAIL";
    public static final String USER_PROVINCE = "USER_PROVINCE";
    public static final String USER_CITY = "USER_CITY";
    public static final String USER_JOB = "USER_JOB";
}
