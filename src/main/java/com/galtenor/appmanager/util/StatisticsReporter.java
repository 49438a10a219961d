/*
 * Turns collected ad and usage statistics into request URLs and sends them one after another,
 * reporting each success through a callback. upload reads a StatisticsData snapshot and resolves
 * channel, version and user identifiers; stored preference values can replace the package's own
 * version. It then builds at most eight URLs, one per category whose guard passes, each with a cmd
 * number and a URL-encoded Base64 JSON payload. Each URL goes into urlList, cmdCodes and urlStatus
 * together, and uploadUrls then walks the list, marks successes, fires the matching callback and
 * calls onAllUploaded once every URL has succeeded.
 */
package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.platforms.StatisticsService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计数据上报
 * */
public class StatisticsReporter {

    /**
     * Filled by upload in build order and sent in that order: 101, 104, 105, 3, 1, 2, 4, 5. It is
     * cleared at the start of each upload call, so URLs from an earlier call are not sent again.
     */
    private List<String> urlList = new ArrayList<>();//url链表

    /**
     * Maps each built URL to its cmd number so uploadUrls can choose the callback; entries are
     * added together with urlList, so every listed URL has a code.
     */
    private Map<String, Integer> cmdCodes = new HashMap<>();

    /**
     * Per-URL success flag: false when the URL is built, set true in uploadUrls after a non-null
     * response; the completion check reads it for every URL in urlList.
     */
    private Map<String, Boolean> urlStatus = new HashMap<>();

    /**
     * Stored by uploadUrls from the callback passed to upload; the send loop itself uses the
     * parameter passed in with it.
     */
    private StatisticsService.UploadCallback callback;

    /**
     * Set at the start of each upload; uploadUrls uses it to open the statistics preferences, so
     * uploadUrls must only run after upload has set it.
     */
    private Context context;

    /**
     * Filled by upload before any payload is built and copied into the JSON objects; encodeData
     * reads them, so it depends on upload having set them for the current call.
     */
    private int channelId;
    private int subChannelId;
    private String userId;
    private String versionName;
    private int versionCode;
    /**
     * While true, each category's JSON and each finished URL are logged; no code in this class
     * assigns it again.
     */
    private boolean isDebug = true;

    /**
     * Wraps an already serialized record array: the array text becomes the string value of dt
     * beside the version, channel and user fields. The server therefore receives JSON whose dt
     * field holds JSON text, not a nested array. uid is left out when no user id is known, and a
     * JSONException is only printed, so keys put before it are still sent.
     */
    private String encodeData(String dataType) {
        JSONObject myJson = new JSONObject();
        try {
            myJson.put("vc", versionCode);
            myJson.put("vn", versionName);
            myJson.put("chid", channelId);
            myJson.put("subchid", subChannelId);
            if (userId != null) {
                myJson.put("uid", userId);
            }
            myJson.put("dt", dataType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s = myJson.toString();
        // Base64.DEFAULT breaks its output into lines of 76 characters and ends with a newline;
        // the caller's URLEncoder then turns those newlines into %0A and '+', '/', '=' into %2B,
        // %2F, %3D. getBytes uses the default charset, which is UTF-8 on Android.
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    /** 依次上传url
     * callback:接收上传结果
     */
    private void uploadUrls(List<String> urlList, StatisticsService.UploadCallback callback) {
        LogUtil.log("StatisticsToServer", "startCount");
        this.callback = callback;
        // The mode is chosen by API level 11, the same rule upload uses when it opens this file,
        // so both refer to the same preferences file.
        SharedPreferences sp = context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String callStatus;
        int cmd = -1;//后台接口对应的操作数字
        VersionManager instance = VersionManager.getInstance();
        // URLs are tried strictly in list order, and a failed one does not stop the loop, so later
        // categories are still attempted.
        for ( int i = 0; i < urlList.size(); i++) {
            try {
                // Only a non-null return counts as success; the content of the response is not
                // inspected.
                callStatus = instance.requestUrl(urlList.get(i), true, 15000, 15000);
                if(callStatus != null) {
                    urlStatus.put(urlList.get(i), true);
                    // The lookup always finds a value, because every URL in urlList received a
                    // cmdCodes entry when it was built.
                    cmd = cmdCodes.get(urlList.get(i));
                    // Codes 104 and 105 have no case, so those uploads fire no per-category
                    // callback, but their success still counts toward onAllUploaded.
                    switch (cmd) {
                        case 1:
                            callback.onClickRecordsUploaded();
                            break;
                        case 3:
                            callback.onShowRecordsUploaded();
                            break;
                        case 2:
                            callback.onDownloadRecordsUploaded();
                            break;
                        case 4:
                            callback.onGetRecordsUploaded();
                            break;
                        case 5:
                            callback.onGetSuccessRecordsUploaded();
                            break;
                        case 101:
                            callback.onActionCountsUploaded();
                            break;
                    }
                    // After every success all listed flags are rechecked, and j stops at the first
                    // one still false. Example with three URLs that all succeed: the checks after
                    // the first and second stop early, and the third success reaches j == 3 and
                    // fires onAllUploaded once. If any URL fails, its flag stays false and
                    // onAllUploaded is not called in this run; an empty list also never calls it.
                    int j;
                    for (j = 0; j < urlList.size(); j++) {
                        if (!urlStatus.get(urlList.get(j)))
                            break;
                    }
                    if (j == urlList.size()) {
                        callback.onAllUploaded();
                    }
                }else {
                    // A null response leaves this URL's flag false and records the failure by
                    // setting uploadDoubleAppCount to true; commit writes to disk before the loop
                    // goes on.
                    LogUtil.log("StatisticsToServer", " APP action error status:");
                    sp.edit().putBoolean("uploadDoubleAppCount", true).commit();
                }
            } catch (Exception e) {
                // Any exception, including one thrown by a callback method after the flag was
                // already set true, is handled like a null response: printed, the preference set,
                // and the loop moves to the next URL.
                e.printStackTrace();
                sp.edit().putBoolean("uploadDoubleAppCount", true).commit();
            }
        }
    }

    /** 上传统计数据
     * callback:接收上传结果
     * */
    public void upload(StatisticsData mStatisticsData, Context context, StatisticsService.UploadCallback callback) {
        // Rebuilds all URLs from the given snapshot and then sends them within the same call; the
        // context is kept in a field for uploadUrls.
        this.context = context;
        // The two maps are emptied alongside the list so that they hold only the URLs built in
        // this call.
        urlList.clear();
        cmdCodes.clear();
        urlStatus.clear();
        // mStatisticsData itself must not be null; each list or count it returns may be null, and
        // every block below tests for that before use.
        List<StatisticsData.ShowRecord> showRecords = mStatisticsData.getShowRecords();
        List<StatisticsData.ClickRecord> clickRecords = mStatisticsData.getClickRecords();
        List<StatisticsData.DownloadRecord> downloadRecords = mStatisticsData.getDownloadRecords();
        List<StatisticsData.GetRecord> getRecords = mStatisticsData.getGetRecords();
        List<StatisticsData.GetSuccessRecord> getSuccessRecods = mStatisticsData.getGetSuccessRecords();
        StatisticsData.ActionCounts mActionCounts = mStatisticsData.getActionCounts();
        StatisticsData.DoubleAppCount doubleAppCount = mStatisticsData.getDoubleAppCount();
        StatisticsData.MultiSpaceCount mMultiSpaceCount = mStatisticsData.getMultiSpaceCount();
        // Values read from the installed package; the preference checks below can replace the
        // version pair.
        channelId = ApkInfoUser.getMainChannel(context);
        subChannelId = ApkInfoUser.getSubChannel(context);
        versionCode = ApkInfoUser.getApkVersionCode(context);
        versionName = ApkInfoUser.getApkVersionName(context);

        //优先使用保存的版本信息
        SharedPreferences sp = context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // getInt returns 324 when the key is missing. Both branches end with versionCode equal to
        // the stored apkVersion and versionName read from apkVersionName, so a stored code always
        // overrides the package's own code. Only when the two already match is the package's
        // version name kept. Example: package code 330 with no stored key is sent as 324 with the
        // stored name.
        int apkVersion = sp.getInt("apkVersion", 324);
        if (apkVersion==324) {
            versionCode = 324;
            versionName = sp.getString("apkVersionName","");
        }else if (versionCode != apkVersion) {
            versionCode = apkVersion;
            versionName = sp.getString("apkVersionName","");
        }
        // A second file, statistics_backup, overrides both earlier sources whenever its apkVersion
        // is anything other than the default 1.
        SharedPreferences spBack = context.getSharedPreferences("statistics_backup", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int apkVersionBack = spBack.getInt("apkVersion", 1);
        if (apkVersionBack!=1) {
            versionCode = apkVersionBack;
            versionName = spBack.getString("apkVersionName","");
            // Resetting the backup value to 1 right after reading it means the override applies to
            // this upload only; the next call falls back to the statistics file.
            spBack.edit().putInt("apkVersion", 1).commit();
        }

        // init runs on every upload before getUid; the same singleton sends the requests later in
        // uploadUrls.
        VersionManager instance = VersionManager.getInstance();
        instance.init(context);
        // May be null; every payload then leaves out the uid key instead of sending a null value.
        userId = instance.getUid();

        // Sent only when the multi or scene count is positive; an icon count alone does not
        // produce a cmd 101 URL, and icnt is included only when this block runs.
        if (mActionCounts != null && (mActionCounts.getMultiCount() > 0 || mActionCounts.getSceneCount() > 0)) {
            StringBuilder mSBuilder = new StringBuilder(CommonData.BASEURL);
            mSBuilder.append("?cmd=101");

            // Unlike the record categories, this payload is built inline without encodeData, so
            // the counts sit at the top level of the object with no dt wrapper.
            JSONObject myJson = new JSONObject();
            try {
                myJson.put("vc", versionCode);
                myJson.put("vn", versionName);
                myJson.put("chid", channelId);
                myJson.put("subchid", subChannelId);
                if (userId != null) {
                    myJson.put("uid", userId);
                }
                // Zero counts are left out; a negative multi count is still sent when the scene
                // count is positive.
                if (mActionCounts.getMultiCount() != 0) {
                    myJson.put("mcnt", mActionCounts.getMultiCount());
                }
                if (mActionCounts.getSceneCount() != 0) {
                    myJson.put("scnt", mActionCounts.getSceneCount());
                }
                if (mActionCounts.getIconCount() != 0) {
                    myJson.put("icnt", mActionCounts.getIconCount());
                }
                if(isDebug) {
                    LogUtil.log("StatisticsToServer", "enter::::" + myJson.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String s = myJson.toString();
            // The same Base64 step as encodeData, applied to the whole object.
            String encodedString = Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
            try {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // reached in practice; if it were, the URL would still be queued, but without a
                // data parameter.
                String data = "&data=" + URLEncoder.encode(encodedString, "UTF-8");
                mSBuilder.append(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = mSBuilder.toString();
            if(isDebug) {
                Log.e("StatisticsToServer", "url=" + url);
            }
            // The final URL string is the key in both maps, so it must be registered in exactly
            // the form that goes into urlList.
            urlStatus.put(url, false);
            cmdCodes.put(url, 101);
            urlList.add(url);
        }

        // Unlike cmd 101, a count of zero is still sent; only a missing object or a negative count
        // skips cmd 104.
        if ( doubleAppCount != null && doubleAppCount.getCount() >= 0) {
            StringBuilder mSBuilder = new StringBuilder(CommonData.BASEURL);
            mSBuilder.append("?cmd=104");

            // This payload carries only channel, sub-channel, user and count, with no version
            // fields.
            JSONObject myJson = new JSONObject();
            try {
                myJson.put("chid", channelId);
                myJson.put("subchid", subChannelId);
                if (userId != null) {
                    myJson.put("uid", userId);
                }
                myJson.put("cnt", doubleAppCount.getCount());
                if(isDebug) {
                    LogUtil.log("StatisticsToServer", "doubleApp::::" + myJson.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String s = myJson.toString();
            String encodedString = Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
            try {
                String data = "&data=" + URLEncoder.encode(encodedString, "UTF-8");
                mSBuilder.append(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = mSBuilder.toString();
            if(isDebug) {
                Log.e("StatisticsToServer", "url=" + url);
            }
            urlStatus.put(url, false);
            cmdCodes.put(url, 104);
            urlList.add(url);
        }

        // The same shape as cmd 104, sent as cmd 105 with the multi-space count; zero is sent and
        // a negative count is skipped.
        if ( mMultiSpaceCount != null && mMultiSpaceCount.getCount() >= 0) {
            StringBuilder mSBuilder = new StringBuilder(CommonData.BASEURL);
            mSBuilder.append("?cmd=105");

            JSONObject myJson = new JSONObject();
            try {
                myJson.put("chid", channelId);
                myJson.put("subchid", subChannelId);
                if (userId != null) {
                    myJson.put("uid", userId);
                }
                myJson.put("cnt", mMultiSpaceCount.getCount());
                if(isDebug) {
                    LogUtil.log("StatisticsToServer", "multiSpace::::" + myJson.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String s = myJson.toString();
            String encodedString = Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
            try {
                String data = "&data=" + URLEncoder.encode(encodedString, "UTF-8");
                mSBuilder.append(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = mSBuilder.toString();
            if(isDebug) {
                Log.e("StatisticsToServer", "url=" + url);
            }
            urlStatus.put(url, false);
            cmdCodes.put(url, 105);
            urlList.add(url);
        }

        // Any non-empty list yields one cmd 3 URL, even when every record is skipped and the array
        // stays empty.
        if (showRecords != null && showRecords.size() > 0) {
            StringBuilder mSBuilder = new StringBuilder(CommonData.BASEURL);
            // Holds one JSON object per record that is kept; the whole array is later wrapped by
            // encodeData.
            JSONArray myJsonArray = new JSONArray();
            for (int i = 0; i < showRecords.size(); i++) {
                try {
                    JSONObject myJson = new JSONObject();
                    int platfrom = showRecords.get(i).getPlatform();
                    int adtype = showRecords.get(i).getAdType();
                    String bannerid = showRecords.get(i).getBannerId();
                    int cnt = showRecords.get(i).getCount();
                    int ban1 = showRecords.get(i).getBan1();
                    int ban2 = showRecords.get(i).getBan2();
                    int adPos = showRecords.get(i).getAdPos();
                    int adPostype = showRecords.get(i).getAdPosType();
                    int requestOrder = showRecords.get(i).getRequestOrder();
                    String statusCode = showRecords.get(i).getStatusCode();
                    // A record is dropped only when count, ban1 and ban2 are all zero. Example:
                    // count 0, ban1 2, adType 2, platform 3 is kept and sends ban1 but no cnt; the
                    // same record with adType 1 is also kept but sends neither ban field.
                    if (cnt == 0 && ban1 == 0 && ban2 == 0) {
                        if(isDebug) {
                            // The array is logged once, when the last index is reached, whether
                            // that last record is skipped or kept.
                            if (i == showRecords.size() - 1) {
                                LogUtil.log("StatisticsToServer", "show::::" + myJsonArray.toString());
                            }
                        }
                        continue;
                    }
                    myJson.put("vc", versionCode);
                    myJson.put("vn", versionName);
                    myJson.put("chid", channelId);
                    myJson.put("subchid", subChannelId);
                    if (userId != null) {
                        myJson.put("uid", userId);
                    }
                    myJson.put("plat", platfrom);
                    myJson.put("adtp", adtype);
                    // Optional keys are written only when non-empty or non-zero, so a zero value
                    // never appears in the payload.
                    if (bannerid != null && bannerid.length() > 0) {
                        myJson.put("bannerid", bannerid);
                    }
                    if (cnt != 0) {
                        myJson.put("cnt", cnt);
                    }
                    // ban1 and ban2 are written only for adType 2 on platform 3; for any other
                    // combination they affect only the skip test above.
                    if (adtype == 2) {
                        if (platfrom == 3) {
                            if (ban1 != 0) {
                                myJson.put("ban1", ban1);
                            }
                            if (ban2 != 0) {
                                myJson.put("ban2", ban2);
                            }
                        }
                    }
                    if (adPos != 0) {
                        myJson.put("adpos", adPos);
                    }
                    if (adPostype != 0) {
                        myJson.put("adpostype", adPostype);
                    }
                    if (requestOrder != 0) {
                        myJson.put("requestOrder", requestOrder);
                    }
                    if (!TextUtils.isEmpty(statusCode)) {
                        myJson.put("statusCode", statusCode);
                    }
                    // The catch sits inside the loop, so a JSONException drops only the record
                    // being built and the remaining records are still added.
                    myJsonArray.put(myJson);
                    if(isDebug) {
                        if (i == showRecords.size() - 1) {
                            LogUtil.log("StatisticsToServer", "show::::" + myJsonArray.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String s = myJsonArray.toString();
            // The array text is wrapped twice: encodeData places it under dt and Base64-encodes
            // the result, and the URL encoding follows below.
            String encodedString = encodeData(s);
            // The cmd is appended after the payload is ready, giving BASEURL followed by
            // ?cmd=3&data=…, so BASEURL is expected to end before any query string.
            mSBuilder.append("?cmd=3");
            try {
                String data = "&data=" + URLEncoder.encode(encodedString, "UTF-8");
                mSBuilder.append(data);
                String url = mSBuilder.toString();
                if(isDebug) {
                    Log.e("StatisticsToServer", "url=" + url);
                }
                // Unlike cmd 101 to 105, registration happens inside the try, so an encoding
                // failure here would queue no cmd 3 URL at all.
                urlStatus.put(url, false);
                cmdCodes.put(url, 3);
                urlList.add(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        // Click records go to cmd 1 and follow the show-record pattern; they differ in the otl and
        // iconType fields and in the skip rule.
        if (clickRecords != null && clickRecords.size() > 0) {
            StringBuilder mSBuilder = new StringBuilder(CommonData.BASEURL);
            JSONArray myJsonArray = new JSONArray();
            for (int i = 0; i < clickRecords.size(); i++) {
                try {
                    JSONObject myJson = new JSONObject();
                    int otl = clickRecords.get(i).getOtl();
                    int platfrom = clickRecords.get(i).getPlatform();
                    int adtype = clickRecords.get(i).getAdType();
                    String bannerid = clickRecords.get(i).getBannerId();
                    int cnt = clickRecords.get(i).getCount();
                    int adPos = clickRecords.get(i).getAdPos();
                    int adPostype = clickRecords.get(i).getAdPosType();
                    int requestOrder = clickRecords.get(i).getRequestOrder();
                    int iconType = clickRecords.get(i).getIconType();
                    String statusCode = clickRecords.get(i).getStatusCode();
                    // A record is dropped only when both count and otl are zero; count 0 with otl
                    // 3 and an adType other than 4 is kept but sends neither value.
                    if (cnt == 0 && otl == 0) {
                        if(isDebug) {
                            if (i == clickRecords.size() - 1) {
                                LogUtil.log("StatisticsToServer", "click::::" + myJsonArray.toString());
                            }
                        }
                        continue;
                    }
                    myJson.put("vc", versionCode);
                    myJson.put("vn", versionName);
                    myJson.put("chid", channelId);
                    myJson.put("subchid", subChannelId);
                    if (userId != null) {
                        myJson.put("uid", userId);
                    }
                    myJson.put("plat", platfrom);
                    myJson.put("adtp", adtype);
                    if (bannerid != null && bannerid.length() > 0) {
                        myJson.put("bannerid", bannerid);
                    }
                    if (cnt != 0) {
                        myJson.put("cnt", cnt);
                    }
                    if(adtype==4) {//点击otl
                        if (otl != 0) {
                            myJson.put("otl", otl);
                        }
                    }
                    if (adPos != 0) {
                        myJson.put("adpos", adPos);
                    }
                    if (adPostype != 0) {
                        myJson.put("adpostype", adPostype);
                    }
                    if (requestOrder != 0) {
                        myJson.put("requestOrder", requestOrder);
                    }
                    if (iconType != 0) {
                        myJson.put("iconType", iconType);
                    }
                    if (!TextUtils.isEmpty(statusCode)) {
                        myJson.put("statusCode", statusCode);
                    }
                    myJsonArray.put(myJson);
                    if(isDebug) {
                        if (i == clickRecords.size() - 1) {
                            LogUtil.log("StatisticsToServer", "click::::" + myJsonArray.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String s = myJsonArray.toString();
            String encodedString = encodeData(s);
            mSBuilder.append("?cmd=1");
            try {
                String data = "&data=" + URLEncoder.encode(encodedString, "UTF-8");
                mSBuilder.append(data);
                String url = mSBuilder.toString();
                if(isDebug) {
                    Log.e("StatisticsToServer", "url=" + url);
                }
                urlStatus.put(url, false);
                cmdCodes.put(url, 1);
                urlList.add(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        // Download records go to cmd 2 with a smaller field set: no bannerid, requestOrder or
        // statusCode.
        if (downloadRecords != null && downloadRecords.size() > 0) {
            StringBuilder mSBuilder = new StringBuilder(CommonData.BASEURL);
            JSONArray myJsonArray = new JSONArray();
            for (int i = 0; i < downloadRecords.size(); i++) {
                try {
                    JSONObject myJson = new JSONObject();
                    int platfrom = downloadRecords.get(i).getPlatform();
                    String pkg = downloadRecords.get(i).getPkgName();
                    int adtype = downloadRecords.get(i).getAdType();
                    int cnt = downloadRecords.get(i).getCount();
                    int adPos = downloadRecords.get(i).getAdPos();
                    int adPostype = downloadRecords.get(i).getAdPosType();
                    // Only count decides the skip here, so every zero-count record is dropped.
                    if (cnt == 0) {
                        if(isDebug) {
                            if (i == downloadRecords.size() - 1) {
                                LogUtil.log("StatisticsToServer", "down::::" + myJsonArray.toString());
                            }
                        }
                        continue;
                    }
                    myJson.put("vc", versionCode);
                    myJson.put("vn", versionName);
                    myJson.put("chid", channelId);
                    myJson.put("subchid", subChannelId);
                    if (userId != null) {
                        myJson.put("uid", userId);
                    }
                    myJson.put("plat", platfrom);
                    myJson.put("pkg", pkg);
                    // This category uses the key adtype, not the adtp used by the others, and
                    // sends it only for positive values.
                    if (adtype > 0) {
                        myJson.put("adtype", adtype);
                    }
                    // cnt is always written in the download, get and get-success payloads, because
                    // zero-count records were already skipped.
                    myJson.put("cnt", cnt);
                    if (adPos != 0) {
                        myJson.put("adpos", adPos);
                    }
                    if (adPostype != 0) {
                        myJson.put("adpostype", adPostype);
                    }
                    myJsonArray.put(myJson);
                    if(isDebug) {
                        if (i == downloadRecords.size() - 1) {
                            LogUtil.log("StatisticsToServer", "down::::" + myJsonArray.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String s = myJsonArray.toString();
            String encodedString = encodeData(s);
            mSBuilder.append("?cmd=2");
            try {
                String data = "&data=" + URLEncoder.encode(encodedString, "UTF-8");
                mSBuilder.append(data);
                String url = mSBuilder.toString();
                if(isDebug) {
                    Log.e("StatisticsToServer", "url=" + url);
                }
                urlStatus.put(url, false);
                cmdCodes.put(url, 2);
                urlList.add(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        // Get records go to cmd 4 and add gid, which is written only when it is non-empty.
        if (getRecords != null && getRecords.size() > 0) {
            StringBuilder mSBuilder = new StringBuilder(CommonData.BASEURL);
            JSONArray myJsonArray = new JSONArray();
            for (int i = 0; i < getRecords.size(); i++) {
                try {
                    JSONObject myJson = new JSONObject();
                    int platfrom = getRecords.get(i).getPlatform();
                    int adtype = getRecords.get(i).getAdType();
                    int cnt = getRecords.get(i).getCount();
                    int adPos = getRecords.get(i).getAdPos();
                    int adPostype = getRecords.get(i).getAdPosType();
                    int requestOrder = getRecords.get(i).getRequestOrder();
                    String gid = getRecords.get(i).getGid();
                    // As with downloads, a zero count alone drops the record.
                    if (cnt == 0) {
                        if(isDebug) {
                            if (i == getRecords.size() - 1) {
                                LogUtil.log("StatisticsToServer", "get::::" + myJsonArray.toString());
                            }
                        }
                        continue;
                    }
                    myJson.put("vc", versionCode);
                    myJson.put("vn", versionName);
                    myJson.put("chid", channelId);
                    myJson.put("subchid", subChannelId);
                    if (userId != null) {
                        myJson.put("uid", userId);
                    }
                    myJson.put("plat", platfrom);
                    myJson.put("adtp", adtype);
                    myJson.put("cnt", cnt);
                    if (adPos != 0) {
                        myJson.put("adpos", adPos);
                    }
                    if (adPostype != 0) {
                        myJson.put("adpostype", adPostype);
                    }
                    if (requestOrder != 0) {
                        myJson.put("requestOrder", requestOrder);
                    }
                    if (!TextUtils.isEmpty(gid)) {
                        myJson.put("gid", gid);
                    }
                    myJsonArray.put(myJson);
                    if(isDebug) {
                        if (i == getRecords.size() - 1) {
                            LogUtil.log("StatisticsToServer", "get::::" + myJsonArray.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String s = myJsonArray.toString();
            String encodedString = encodeData(s);
            mSBuilder.append("?cmd=4");
            try {
                String data = "&data=" + URLEncoder.encode(encodedString, "UTF-8");
                mSBuilder.append(data);
                String url = mSBuilder.toString();
                if(isDebug) {
                    Log.e("StatisticsToServer", "url=" + url);
                }
                urlStatus.put(url, false);
                cmdCodes.put(url, 4);
                urlList.add(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        // Get-success records go to cmd 5 and carry the same fields as get records, without gid.
        if (getSuccessRecods != null &&  getSuccessRecods.size() > 0) {
            StringBuilder mSBuilder = new StringBuilder(CommonData.BASEURL);
            JSONArray myJsonArray = new JSONArray();
            for (int i = 0; i <  getSuccessRecods.size(); i++) {
                try {
                    JSONObject myJson = new JSONObject();
                    int platfrom =  getSuccessRecods.get(i).getPlatform();
                    int adtype =  getSuccessRecods.get(i).getAdType();
                    int cnt =  getSuccessRecods.get(i).getCount();
                    int adPos =  getSuccessRecods.get(i).getAdPos();
                    int adPostype =  getSuccessRecods.get(i).getAdPosType();
                    int requestOrder =  getSuccessRecods.get(i).getRequestOrder();
                    if (cnt == 0) {
                        if(isDebug) {
                            if (i == getSuccessRecods.size() - 1) {
                                LogUtil.log("StatisticsToServer", "getSuccess::::" + myJsonArray.toString());
                            }
                        }
                        continue;
                    }
                    myJson.put("vc", versionCode);
                    myJson.put("vn", versionName);
                    myJson.put("chid", channelId);
                    myJson.put("subchid", subChannelId);
                    if (userId != null) {
                        myJson.put("uid", userId);
                    }
                    myJson.put("plat", platfrom);
                    myJson.put("adtp", adtype);
                    myJson.put("cnt", cnt);
                    if (adPos != 0) {
                        myJson.put("adpos", adPos);
                    }
                    if (adPostype != 0) {
                        myJson.put("adpostype", adPostype);
                    }
                    if (requestOrder != 0) {
                        myJson.put("requestOrder", requestOrder);
                    }
                    myJsonArray.put(myJson);
                    if(isDebug) {
                        if (i == getSuccessRecods.size() - 1) {
                            LogUtil.log("StatisticsToServer", "getSuccess::::" + myJsonArray.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String s = myJsonArray.toString();
            String encodedString = encodeData(s);
            mSBuilder.append("?cmd=5");
            try {
                String data = "&data=" + URLEncoder.encode(encodedString, "UTF-8");
                mSBuilder.append(data);
                String url = mSBuilder.toString();
                if(isDebug) {
                    Log.e("StatisticsToServer", "url=" + url);
                }
                urlStatus.put(url, false);
                cmdCodes.put(url, 5);
                urlList.add(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Sending starts only after every category is built, so the whole list and its order are
        // fixed before the first request.
        uploadUrls(urlList,callback);
    }


    /**
     * 统计数据实体
     */
    public class StatisticsData {

        /**
         * Each field stays null until its setter is called, and upload treats null as nothing to
         * send. StatisticsData is a non-static inner class, so it is created through a
         * StatisticsReporter instance; the record classes below likewise need a StatisticsData
         * instance.
         */
        private List<ClickRecord> clickRecords;
        private List<DownloadRecord> downloadRecords;
        private List<ShowRecord> showRecords;
        private List<GetRecord> getRecords;
        private List<GetSuccessRecord> getSuccessRecords;
        private ActionCounts actionCounts;
        private DoubleAppCount doubleAppCount;
        private MultiSpaceCount multiSpaceCount;

        public List<GetSuccessRecord> getGetSuccessRecords() {
            return getSuccessRecords;
        }

        public void setDoubleAppCount(DoubleAppCount doubleAppCount) {
            this.doubleAppCount = doubleAppCount;
        }

        public void setMultiSpaceCount(MultiSpaceCount mMultiSpaceCount) {
            this.multiSpaceCount = mMultiSpaceCount;
        }

        public void setActionCounts(ActionCounts actionCounts) {
            this.actionCounts = actionCounts;
        }

        public void setGetSuccessRecords(List<GetSuccessRecord> getSuccessRecords) {
            this.getSuccessRecords = getSuccessRecords;
        }

        public ActionCounts getActionCounts() {
            return this.actionCounts;
        }

        public void setClickRecords(List<ClickRecord> clickRecords) {
            this.clickRecords = clickRecords;
        }

        public List<ClickRecord> getClickRecords() {
            return this.clickRecords;
        }

        public void setDownloadRecords(List<DownloadRecord> clickRecords) {
            this.downloadRecords = clickRecords;
        }

        public List<DownloadRecord> getDownloadRecords() {
            return this.downloadRecords;
        }

        public void setShowRecords(List<ShowRecord> showRecords) {
            this.showRecords = showRecords;
        }

        public List<ShowRecord> getShowRecords() {
            return this.showRecords;
        }

        public void setGetRecords(List<GetRecord> getRecords) {
            this.getRecords = getRecords;
        }

        public List<GetRecord> getGetRecords() {
            return this.getRecords;
        }

        public DoubleAppCount getDoubleAppCount() {
            return this.doubleAppCount ;
        }

        public MultiSpaceCount getMultiSpaceCount() {
            return this.multiSpaceCount ;
        }


        /**
         * Sent as cmd 105 whenever it is set and its count is non-negative, zero included.
         */
        public class MultiSpaceCount {
            int count;// 多开数量

            public int getCount() {
                return this.count;
            }

            public void setCount(int count) {
                this.count = count;
            }

        }

        /**
         * Sent as cmd 104 on the same terms as MultiSpaceCount.
         */
        public class DoubleAppCount {
            int count;// 双开数量

            public int getCount() {
                return this.count;
            }

            public void setCount(int count) {
                this.count = count;
            }

        }

        /**
         * Each instance becomes one element of the cmd 5 array when its count is non-zero; zero
         * adPos, adPosType and requestOrder values are left out.
         */
        public class GetSuccessRecord {
            int platform;// 广告平台
            int adType; // 广告类型
            int count;// 数量
            int adPos;// 广告位置
            int adPosType;// 广告位置类型
            int requestOrder;//广告平台请求成功顺序

            public int getPlatform() {
                return this.platform;
            }

            public void setPlatform(int platform) {
                this.platform = platform;
            }

            public int getAdType() {
                return this.adType;
            }

            public void setAdType(int adType) {
                this.adType = adType;
            }

            public int getCount() {
                return this.count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public int getAdPos() {
                return this.adPos;
            }
            public void setAdPos(int adPos) {
                this.adPos = adPos;
            }

            public int getAdPosType() {
                return this.adPosType;
            }

            public void setAdPosType(int adPosType) {
                this.adPosType = adPosType;
            }

            public int getRequestOrder() {
                return this.requestOrder;
            }

            public void setRequestOrder(int requestOrder) {
                this.requestOrder = requestOrder;
            }

        }

        /** 操作数据 */
        public class ActionCounts {
            /**
             * multiCount and sceneCount decide whether cmd 101 is sent at all; iconCount is only
             * included when that happens.
             */
            int multiCount;
            int sceneCount;
            int iconCount;

            public int getIconCount() {
                return this.iconCount;
            }
            public void setIconCount(int iconCount) {
                this.iconCount = iconCount;
            }
            public int getMultiCount() {
                return this.multiCount;
            }
            public void setMultiCount(int multiCount) {
                this.multiCount = multiCount;
            }
            public int getSceneCount() {
                return this.sceneCount;
            }
            public void setSceneCount(int sceneCount) {
                this.sceneCount = sceneCount;
            }
        }

        /**
         * Becomes one element of the cmd 4 array when its count is non-zero; platform and adType
         * are always written as plat and adtp, even when zero.
         */
        public class GetRecord {
            int platform;// 广告平台
            int adType; // 广告类型
            int count;// 数量
            int adPos;// 广告位置
            int adPosType;// 广告位置类型
            int requestOrder;//各广告平台请求顺序
            String gid;//广告组id

            public int getPlatform() {
                return this.platform;
            }
            public void setPlatform(int platform) {
                this.platform = platform;
            }
            public void setGid(String gid){
                this.gid = gid;
            }
            public int getAdType() {
                return this.adType;
            }
            public void setAdType(int adType) {
                this.adType = adType;
            }
            public int getCount() {
                return this.count;
            }
            public void setCount(int count) {
                this.count = count;
            }
            public int getAdPos() {
                return this.adPos;
            }
            public void setAdPos(int adPos) {
                this.adPos = adPos;
            }

            public int getAdPosType() {
                return this.adPosType;
            }

            public void setAdPosType(int adPosType) {
                this.adPosType = adPosType;
            }

            public int getRequestOrder() {
                return this.requestOrder;
            }

            public void setRequestOrder(int requestOrder) {
                this.requestOrder = requestOrder;
            }
            public String getGid(){
                return this.gid;
            }
        }

        /**
         * Becomes one element of the cmd 3 array unless count, ban1 and ban2 are all zero.
         */
        public class ShowRecord {
            int platform;// 广告平台
            int adType; // 广告类型
            String bannerId;//广告位id
            int count;// 数量
            int ban1;
            int ban2;
            int adPos;// 广告位置
            int adPosType;// 广告位置类型
            int requestOrder;//各广告平台请求顺序
            String statusCode;//错误码

            public int getPlatform() {
                return this.platform;
            }
            public void setPlatform(int platform) {
                this.platform = platform;
            }
            public void setBannerId(String bannerId) {
                this.bannerId = bannerId;
            }
            public int getAdType() {
                return this.adType;
            }
            public void setAdType(int adType) {
                this.adType = adType;
            }
            public void setStatusCode(String statusCode){
                this.statusCode = statusCode;
            }
            public String getBannerId() {
                return this.bannerId;
            }
            public void setCount(int count) {
                this.count = count;
            }
            public int getCount() {
                return this.count;
            }
            public void setBan1(int ban1) {
                this.ban1 = ban1;
            }
            public int getBan1() {
                return this.ban1;
            }
            public void setBan2(int ban2) {
                this.ban2 = ban2;
            }
            public int getBan2() {
                return this.ban2;
            }
            public void setAdPos(int adPos) {
                this.adPos = adPos;
            }
            public int getAdPos() {
                return this.adPos;
            }

            public void setAdPosType(int adPosType) {
                this.adPosType = adPosType;
            }

            public int getAdPosType() {
                return this.adPosType;
            }

            public void setRequestOrder(int requestOrder) {
                this.requestOrder = requestOrder;
            }

            public int getRequestOrder() {
                return this.requestOrder;
            }

            public String getStatusCode(){
                return this.statusCode;
            }
        }

        /**
         * Becomes one element of the cmd 2 array when its count is non-zero; adType is written
         * only when positive.
         */
        public class DownloadRecord {
            int platform;// 广告平台
            String pkgName;//下载应用的包名
            int adType; // 广告类型
            int count;// 数量
            int adPos;// 广告位置
            int adPosType;// 广告位置类型

            public int getPlatform() {
                return this.platform;
            }

            public void setPlatform(int platform) {
                this.platform = platform;
            }

            public void setPkgName(String pkgName) {
                this.pkgName = pkgName;
            }

            public String getPkgName() {
                return this.pkgName;
            }


            public void setAdType(int adType) {
                this.adType = adType;
            }

            public int getAdType() {
                return this.adType;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public int getCount() {
                return this.count;
            }

            public int getAdPos() {
                return this.adPos;
            }

            public int getAdPosType() {
                return this.adPosType;
            }

        }

        /**
         * Becomes one element of the cmd 1 array unless both count and otl are zero; iconType and
         * statusCode are written only when non-zero or non-empty.
         */
        public class ClickRecord {
            int otl;//仅当adtype=4时上报
            int platform;// 广告平台
            int adType; // 广告类型
            String bannerId;//广告位id
            int count;// 数量
            int adPos;// 广告位置
            int adPosType;// 广告位置类型
            int requestOrder;//各广告平台请求顺序
            int iconType;// 图标类型
            String statusCode;//错误码

            public int getOtl() {
                return this.otl;
            }
            public void setOtl(int otl) {
                this.otl = otl;
            }
            public void setBannerId(String bannerId) {
                this.bannerId = bannerId;
            }
            public int getPlatform() {
                return this.platform;
            }
            public void setPlatform(int platform) {
                this.platform = platform;
            }
            public void setStatusCode(String statusCode){
                this.statusCode = statusCode;
            }
            public int getAdType() {
                return this.adType;
            }
            public void setAdType(int adType) {
                this.adType = adType;
            }
            public String getBannerId() {
                return this.bannerId;
            }
            public void setCount(int count) {
                this.count = count;
            }
            public int getCount() {
                return this.count;
            }
            public void setAdPos(int adPos) {
                this.adPos = adPos;
            }
            public int getAdPos() {
                return this.adPos;
            }

            public void setAdPosType(int adPosType) {
                this.adPosType = adPosType;
            }

            public int getAdPosType() {
                return this.adPosType;
            }

            public void setRequestOrder(int requestOrder) {
                this.requestOrder = requestOrder;
            }

            public int getRequestOrder() {
                return this.requestOrder;
            }

            public void setIconType(int iconType) {
                this.iconType = iconType;
            }

            public int getIconType() {
                return this.iconType;
            }

            public String getStatusCode(){
                return this.statusCode;
            }
        }

    }
}
