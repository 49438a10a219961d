/*
 * Fetches promoted apps from a remote ad service and reports user interactions with them back to
 * that service. queryAppList pages through package names using the shared static queryOffset.
 * queryAppInfo then requests details for those packages and turns the JSON into AppInfo objects
 * through parseAppInfos. handleAppClick later requests the tracking URL stored on an AppInfo for a
 * given stage. Every request goes through buildQueryString, which signs it with computeMd5 over
 * the app id, key and a timestamp and appends device identifiers. Endpoints and credentials come
 * from the "ali_app" preferences, with built-in defaults when unset.
 */
package com.galtenor.kxqp.ads.api;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.ads.model.AppInfo;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.appmanager.util.NetUtils;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.kxqp.yingyongbao.BaseRequest;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsApi {
    /**
     * Start index for the next queryAppList page. It grows by the page size on each non-empty
     * page, and returns to 0 on an empty page, once past 200, or when queryAppInfo gets results;
     * it is static and shared by all callers.
     */
    private static int queryOffset = 0;
    /**
     * It is reset to 0 whenever queryAppInfo parses at least one app, and it is public and
     * writable from outside this class.
     */
    public static int failedQueryCount = 0; //查询失败或结果为空的次数


    /**
     * Returns the Wi-Fi MAC address as text, or "" when none is found or an exception is caught.
     * The source depends on the API level: WifiManager below M, the wlan0 sysfs address file on M,
     * and the wlan0 NetworkInterface from N onward.
     */
    public static String getMacAddress2(Context context) {
        String macSerial = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();

            macSerial = wifiInfo.getMacAddress();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                Process pp = Runtime.getRuntime().exec(
                        "cat /sys/class/net/wlan0/address ");
                InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);

                String str = "";
                // Only the first line of the file is taken, trimmed; an empty file leaves
                // macSerial as "".
                for (; null != str; ) {
                    str = input.readLine();
                    if (str != null) {
                        macSerial = str.trim();// 去空格
                        break;
                    }
                }
                input.close();
                pp.destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                // The loop does not stop at the first match, so if several interfaces named wlan0
                // had an address, the last one would win.
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        continue;
                    }

                    StringBuilder result = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits plus a colon, for example
                        // bytes 0x0A and 0xFF give "0A:FF:". The trailing colon is removed below,
                        // giving "0A:FF".
                        result.append(String.format("%02X:", b));
                    }

                    if (result.length() > 0) {
                        result.deleteCharAt(result.length() - 1);
                    }
                    macSerial = result.toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return macSerial;
    }


    /**
     * algorithm：<br/>
     * <p>
     * String appKey = "";<br/>
     * <p>
     * String id = "";<br/>
     * <p>
     * String timestamp = "";//当前系统时间的毫秒数<br/>
     * <p>
     * String apiToken = computeMd5(id, appKey, timestamp);<br/>
     */
    public static String buildQueryString(Context c, Map<String, String> querys) {
        // The fixed fields are appended in this order: id, timestamp, apiToken, ip, optional
        // phone_imei, mac_address, brand, model, api_level, oaid, android_id; the caller's pairs
        // follow. An exception partway returns whatever was appended so far.
        StringBuffer param = new StringBuffer();
        try {
            String appKey = PrefsHelper.getString(c, "ali_app", "app_key", "");
            String appId = PrefsHelper.getString(c, "ali_app", "app_id", "");
            // Both values are replaced together if either is missing, so a stored id is never
            // signed with the default key.
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appId)) {
                appKey = "YOUR_APP_KEY";
                appId = "YOUR_APP_ID";
            }
            param.append("id=" + urlEncode(appId));
            String timestamp = "" + System.currentTimeMillis();
            param.append("&timestamp=" + urlEncode(timestamp));
            // The token is the MD5 of appId, appKey and timestamp joined with no separator, so it
            // can only be checked with the same key and the timestamp sent alongside it.
            String apiToken = computeMd5(appId, appKey, timestamp);
            param.append("&apiToken=" + urlEncode(apiToken));
            param.append("&ip=" + urlEncode(BaseRequest.getClientIp()));


            String imei = PhoneInfo.getDeviceImei(c);
            // phone_imei is left out entirely when null, while the other identifiers are always
            // sent; a null from them becomes an empty value through urlEncode.
            if (imei != null) {
                param.append("&phone_imei=" + urlEncode(imei));
            }

            String macAddress = getMacAddress2(c);
            param.append("&mac_address=" + urlEncode(macAddress));
            param.append("&phone_brand=" + urlEncode(Build.BRAND));
            param.append("&phone_model=" + urlEncode(Build.MODEL));
            param.append("&api_level=" + urlEncode("" + Build.VERSION.SDK_INT));
            param.append("&phone_oaid=" + urlEncode(ApkInfoUser.getOaid(c)));
            param.append("&android_id=" + urlEncode(PhoneInfo.getDeviceIdentifier(c)));

            // HashMap iteration gives no fixed order for these pairs. Keys are appended as they
            // are, and only values are encoded.
            for (String key : querys.keySet()) {
                param.append("&" + key + "=" + urlEncode(querys.get(key)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return param.toString();
    }

    /**
     * Encodes as UTF-8 form data, so spaces become '+'. A null value makes URLEncoder throw, which
     * is caught here, so the result is "" rather than null.
     */
    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 用MD5加密把多个字符串合并而成的字符串<br/>
     */
    public static String computeMd5(String... args) {
        // The arguments are joined with no separator, so ("ab","c") and ("a","bc") give the same
        // hash; an empty join returns "" without hashing.
        StringBuffer finalStr = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            finalStr.append(args[i]);
        }

        String final_str = finalStr.toString();
        if (TextUtils.isEmpty(final_str)) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(final_str.getBytes());
            StringBuffer result = new StringBuffer();

            for (byte b : md.digest()) {
                // Masking with 0xff makes the byte unsigned, and single-digit values are
                // left-padded: 0x0A gives "a", then "0a". This keeps the result at 32 hex
                // characters.
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }

                result.append(hex);
            }

            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the package names on the next page of ads. Once the offset has passed 200 it returns
     * null, resets the offset and clears the cached package list. For example, with pageSize 20
     * pages start at 0, 20, …, 200; after the page at 200 the offset is 220, so the following call
     * returns null and the next one starts again at 0.
     */
    public static List<String> queryAppList(Context c, int pageSize) {
        Log.d("Request", "queryAppList: ");
        Map<String, String> params = new HashMap<>();
        params.put("adstype", "all");
        if (queryOffset > 200) {
            queryOffset = 0;
            clearCachedPackages(c);
            return null;
        }

        params.put("startNum", "" + queryOffset);
        params.put("count", "" + pageSize);
        String queryString = buildQueryString(c, params);
        List<String> pkgNames = new ArrayList<>();
        try {
            // The endpoint can be overridden under "adscpc" in the "ali_app" preferences.
            String remoteUrl = PrefsHelper.getString(c, "ali_app", "adscpc", "");
            if (TextUtils.isEmpty(remoteUrl)) {
                remoteUrl = "https://oai.wandoujia.com/v1/adsCpc";
            }

            String response = NetUtils.get(remoteUrl + "?" + queryString);
            if (response != null || !TextUtils.equals(response, "null")) {
                JSONArray jsonArray = new JSONArray(response);
                // A non-empty page moves the offset forward. An empty page rewinds it to 0, clears
                // the cache and returns an empty list.
                if (jsonArray.length() > 0) {
                    queryOffset += pageSize;
                } else {
                    queryOffset = 0;
                    clearCachedPackages(c);
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Entries without a packageName are skipped, and any parse error is caught,
                    // returning the names collected so far.
                    String pkg = jsonArray.optJSONObject(i).optString("packageName");
                    if (!TextUtils.isEmpty(pkg)) {
                        pkgNames.add(pkg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pkgNames;
    }

    /**
     * Looks up details for the given package names, joined with commas into one request. pos 2
     * selects the "list/other" placement path and any other value the "list" path; pos is copied
     * onto each result. Returns null for no names, an empty response or an error, otherwise the
     * parsed list, which may be empty.
     */
    public static List<AppInfo> queryAppInfo(Context c, int pos, String... args) {
        Log.d("Request", "queryAppInfo: ");
        if (args == null || args.length < 1) {
            return null;
        }

        StringBuffer pkgNamesBuffer = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            if (i != 0) {
                pkgNamesBuffer.append(",");
            }

            pkgNamesBuffer.append(args[i]);
        }

        String appId = PrefsHelper.getString(c, "ali_app", "app_id", "");
        if (TextUtils.isEmpty(appId)) {
            appId = "YOUR_APP_ID";
        }

        Map<String, String> query = new HashMap<>();
        query.put("packageNames", pkgNamesBuffer.toString());
        if (pos == 2) {
            query.put("pos", "open/" + appId + "/list/other");
        } else {
            query.put("pos", "open/" + appId + "/list");
        }

        String queryString = buildQueryString(c, query);
        try {
            String remoteUrl = PrefsHelper.getString(c, "ali_app", "adsapp", "");
            if (TextUtils.isEmpty(remoteUrl)) {
                remoteUrl = "https://oai.wandoujia.com/v1/adsApp";
            }

            String response = NetUtils.get(remoteUrl + "?" + queryString);
            if (!TextUtils.isEmpty(response)) {
                List<AppInfo> appInfos = parseAppInfos(response, pos);
                // An empty result counts as a failure. A non-empty one resets both
                // failedQueryCount and queryOffset, so the next queryAppList call starts from the
                // first page.
                if (appInfos.size() == 0) {
                    failedQueryCount++;
                } else {
                    queryOffset = 0;
                    failedQueryCount = 0;
                }

                return appInfos;
            } else {
                failedQueryCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            failedQueryCount++;
        }

        return null;
    }

    /**
     * 解析jsonString
     * 拼装为AppInfo
     */
    private static List<AppInfo> parseAppInfos(String jsonString, int pos) {
        // Returns an empty list when the whole text is not a JSON array. Each entry has its own
        // try inside the loop, so one malformed entry, for example one missing "icons" or "apks",
        // is skipped without losing the rest.
        List<AppInfo> appInfos = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                AppInfo appInfo = new AppInfo();
                jsonObject = jsonArray.optJSONObject(i);
                appInfo.packageName = jsonObject.optString("packageName");
                appInfo.name = jsonObject.optString("title");
                appInfo.desc = jsonObject.optString("tagline");
                appInfo.icon = jsonObject.optJSONObject("icons").optString("px68");
                // Download URL, version, security, type and size data all come from the first
                // element of "apks".
                appInfo.downloadUrl = jsonObject.optJSONArray("apks").optJSONObject(0)
                        .optJSONObject("downloadUrl").optString("url");
                appInfo.appType = jsonObject.optString("appType");
                appInfo.versionCode = jsonObject.optJSONArray("apks").optJSONObject(0)
                        .optInt("versionCode");
                appInfo.versionName = jsonObject.optJSONArray("apks").optJSONObject(0)
                        .optString("versionName");
                appInfo.securityStatus = jsonObject.optJSONArray("apks").optJSONObject(0)
                        .optString("securityStatus");
                appInfo.securityStatus = jsonObject.optJSONArray("apks").optJSONObject(0)
                        .optString("securityStatus");
                appInfo.adsType = jsonObject.optJSONArray("apks").optJSONObject(0)
                        .optString("adsType");
                appInfo.paidType = jsonObject.optJSONArray("apks").optJSONObject(0)
                        .optString("paidType");
                appInfo.bytes = jsonObject.optJSONArray("apks").optJSONObject(0)
                        .optLong("bytes");
                appInfo.imprUrl = jsonObject.optString("imprUrl");
                appInfo.downloadStartUrl = jsonObject.optString("downloadStartUrl");
                appInfo.downloadFinishUrl = jsonObject.optString("downloadFinishUrl");
                appInfo.installFinishUrl = jsonObject.optString("installFinishUrl");
                // source 2 marks apps built here, while data and ownJson keep the raw entry for
                // later serialization.
                appInfo.source = 2;
                appInfo.pos = pos;
                appInfo.data = jsonObject;
                appInfo.ownJson = jsonObject.toString();
                appInfos.add(appInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appInfos;
    }

    /**
     * 上报各种状态<br/>
     * 1.上报app展示给用户<br/>
     * 2.上报开始下载<br/>
     * 3.上报下载完成<br/>
     * 4.上报安装完成<br/>
     */
    public static void handleAppClick(final Context c, int state, final AppInfo app) {
        // Any state other than 1 to 4, or an app whose URL for that stage is empty, returns
        // without reporting anything.
        if (app == null) {
            return;
        }

        String url = null;
        switch (state) {
            case 1:
                url = app.imprUrl;
                break;
            case 2:
                url = app.downloadStartUrl;
                break;
            case 3:
                url = app.downloadFinishUrl;
                break;
            case 4:
                url = app.installFinishUrl;
                break;
            default:
                break;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Each stage reports event 172 with the app's pos and a stage-specific mark through
        // EventTracker before the URL is requested.
        EventTracker eventTracker = null;
        switch (state) {
            case 1:
                eventTracker = EventTracker.getInstance().newEvent().setEventId(172)
                        .setPosition(app.pos)
                        .markShown();
                eventTracker.report(c);
                break;
            case 2:
                eventTracker = EventTracker.getInstance().newEvent().setEventId(172)
                        .setPosition(app.pos)
                        .markDownloadStarted();
                eventTracker.report(c);
                break;
            case 3:
                eventTracker = EventTracker.getInstance().newEvent().setEventId(172)
                        .setPosition(app.pos)
                        .markDownloadFinished();
                eventTracker.report(c);
                break;
            case 4:
                eventTracker = EventTracker.getInstance().newEvent().setEventId(172)
                        .setPosition(app.pos)
                        .markInstalled();
                eventTracker.report(c);
                break;
            default:
                break;
        }

        // Android forbids network I/O on the main thread, so from the UI thread the GET runs on a
        // new thread, and elsewhere on the caller's thread. The final copy of url exists so the
        // anonymous Runnable can capture it.
        boolean isUiThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        final String clickUrl = url;
        if (isUiThread) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NetUtils.get(clickUrl);
                }
            }).start();
        } else {
            NetUtils.get(url);
        }
    }

    /**
     * Removes the "cache_pkg" entry from the "activity_icon_sp_file" preferences whenever
     * queryAppList paging restarts.
     */
    private static void clearCachedPackages(Context c) {
        PrefsHelper.remove(c, "activity_icon_sp_file", "cache_pkg");
    }
}
