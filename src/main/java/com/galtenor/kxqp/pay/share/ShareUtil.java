/*
 * Gathers device, version and channel identifiers for pay and share requests, keeps several flags
 * in shared preferences, and asks a server for the payment status. buildShareInfo fills a
 * ShareInfo from the app, version and config helpers, and the two code variants add request codes
 * on top of it. requestPayStatus builds a query string through appendParam, which drops empty or
 * "null" values, then fetches and decrypts the reply and maps its "alipay" object into a
 * PayResult. Flags live in the "alipay" and "hello" preference files. Callers reach all of this
 * through the getInstance singleton.
 */
package com.galtenor.kxqp.pay.share;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.PayResult;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DialogUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ShareUtil {

    private static ShareUtil instance;

    private ShareUtil() { }

    /**
     * Creates the shared instance on the first call. The second null check inside the lock stops
     * two threads that both saw null from each creating an instance.
     */
    public static ShareUtil getInstance() {
        if (instance == null) {
            synchronized (ShareUtil.class) {
                if (instance == null) {
                    instance = new ShareUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Server switch for the stream (feed) ads: 1 shows them and their settings rows.
     */
    public boolean isStreamAdEnabled(Context context) {
        // A missing key reads as 0, so the ads stay off until a server value has been stored.
        return context.getSharedPreferences("jrttStream", Context.MODE_MULTI_PROCESS)
                .getInt("stream_ad_switch", 0) == 1;
    }

    /**
     * Overload used for non-String values such as the ints from ApkInfoUser. String.valueOf turns
     * a null reference into "null", which is skipped like empty text. For example, key "&vc=" with
     * value 42 appends "&vc=42".
     */
    private StringBuilder appendParam(StringBuilder sb, String key, Object value) {
        if (sb == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(String.valueOf(value))
                || String.valueOf(value).equalsIgnoreCase("null")) {
            return sb;
        }
        sb.append(key + value);
        return sb;
    }

    /**
     * String overload. It skips null, empty and any capitalisation of "null", so that key is left
     * out of the URL entirely.
     */
    private StringBuilder appendParam(StringBuilder sb, String key, String value) {
        if (sb == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)
                || value.equalsIgnoreCase("null")) {
            return sb;
        }
        sb.append(key + value);
        return sb;
    }

    /**
     * Initialises AppHelper and VersionManager with the context before reading, because the
     * component version and uid come from VersionManager. Numeric values are stored as strings
     * through String.valueOf, and the share code comes from getShareCode.
     */
    public ShareInfo buildShareInfo(Context context) {
        ShareInfo shareInfo = new ShareInfo();
        AppHelper.getInstance().init(context);
        VersionManager vmanager = VersionManager.getInstance();
        vmanager.init(context);
        shareInfo.setSdkVersion(String.valueOf(ApkInfoUser.getTargetSdkVersion(context)));
        shareInfo.setVersionCode(String.valueOf(ApkInfoUser.getApkVersionCode(context)));
        shareInfo.setVersionName(ApkInfoUser.getVersionName(context));
        shareInfo.setCompVersion(vmanager.getCompVersion());
        shareInfo.setMainVersion(String.valueOf(ApkInfoUser.getMainVersion(context)));
        shareInfo.setChannelId(String.valueOf(ApkInfoUser.getMainChannel(context)));
        shareInfo.setSubChannelId(String.valueOf(ApkInfoUser.getSubChId(context)));
        shareInfo.setUid(vmanager.getUid());
        shareInfo.setRid(ConfigManager.getInstance().getRid(context));
        shareInfo.setAid(PayUtil.getDeviceUid(context));
        shareInfo.setImei(PayUtil.getImeiIfPermitted(context));
        shareInfo.setShareCode(ShareUtil.getInstance().getShareCode(context));
        return shareInfo;
    }

    /**
     * Same as buildShareInfo, with only the code field added.
     */
    public ShareInfo buildShareInfoWithCode(Context context, String loginRewardPackageId) {
        ShareInfo shareInfo = buildShareInfo(context);
        shareInfo.setCode(loginRewardPackageId);
        return shareInfo;
    }


    /**
     * Same as buildShareInfo, with both the extra code and the code set.
     */
    public ShareInfo buildShareInfoWithCodes(Context context, String extraCode,
            String code) {
        ShareInfo shareInfo = buildShareInfo(context);
        shareInfo.setExtraCode(extraCode);
        shareInfo.setCode(code);
        return shareInfo;
    }

    /**
     * Splits a comma-separated list of decimals, subtracts offset from each and appends the result
     * as a char. For example, "66,67" with offset 1 gives 65 and 66, which is "AB". A non-numeric
     * entry throws NumberFormatException, and a null input throws before any parsing.
     */
    public String decodeCharCodes(String codesStr, int offset) {
        StringBuffer sBuffer;
        sBuffer = new StringBuffer();
        String[] codesSplit = codesStr.split(",");
        int charCode;
        for (int i = 0; i < codesSplit.length; i++) {
            charCode = Integer.parseInt(codesSplit[i]);
            int decodeCharCode = charCode - offset;
            sBuffer.append((char) decodeCharCode);
        }
        return sBuffer.toString();
    }

    /**
     * Returns a configured but not yet connected POST connection with 30-second connect and read
     * timeouts and a form-encoded content type. It returns null if the URL is malformed or opening
     * fails. The caller writes the body and reads the response.
     */
    public HttpURLConnection openPostConnection(String url) {
        HttpURLConnection conn = null;
        try {
            final URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        } catch (Exception e) {
            return null;
        }
        return conn;
    }

    /**
     * commit writes synchronously, so an isFreeTrialHidden call right after sees the new value.
     */
    public void setFreeTrialHidden(Context context, boolean isHidden) {
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit()
                .putBoolean("hide_free_trial", isHidden).commit();
    }

    /**
     * Sends the identifiers as query parameters to CHECK_PAY_URL with 15-second timeouts. An empty
     * reply returns a PayResult with its defaults. Otherwise the decrypted text must be valid
     * JSON, or this method throws.
     */
    public PayResult requestPayStatus(Context context) throws Exception {
        PayResult payResult = new PayResult();
        AppHelper.getInstance().init(context);
        VersionManager vmanager = VersionManager.getInstance();
        vmanager.init(context);
        StringBuilder sb = new StringBuilder(CommonData.CHECK_PAY_URL);
        appendParam(sb, "?sdkver=", ApkInfoUser.getTargetSdkVersion(context));
        appendParam(sb, "&vc=", ApkInfoUser.getApkVersionCode(context));
        appendParam(sb, "&vn=", ApkInfoUser.getVersionName(context));
        appendParam(sb, "&compver=", vmanager.getCompVersion());
        appendParam(sb, "&mainver=", ApkInfoUser.getMainVersion(context));
        appendParam(sb, "&chid=", ApkInfoUser.getMainChannel(context));
        appendParam(sb, "&subchid=", ApkInfoUser.getSubChId(context));
        appendParam(sb, "&uid=", vmanager.getUid());
        appendParam(sb, "&aid=", PayUtil.getDeviceUid(context));
        appendParam(sb, "&im=", PayUtil.getImeiIfPermitted(context));
        appendParam(sb, "&new=", "1");
        appendParam(sb, "&rid=", ConfigManager.getInstance().getRid(context));
        appendParam(sb, "&issl=", "0");
        Log.d("ShareUtil", "url\uff1a" + sb.toString());
        String result = vmanager.requestUrl(sb.toString(), false, 15 * 1000, 15 * 1000);
        Log.d("ShareUtil", "result:_" + result);
        // Only a nonzero "status" in the "alipay" object is copied, together with its "type". A
        // status of 0, or a missing one, leaves the PayResult at its defaults.
        if (!TextUtils.isEmpty(result)) {
            String decodeInfo = PayHandleUtil.decrypt(result, "utf-8");
            JSONObject jsonObject = new JSONObject(decodeInfo);
            if (jsonObject.length() > 0) {
                String alipay = jsonObject.optString("alipay");
                if (!TextUtils.isEmpty(alipay)) {
                    JSONObject jsonObject1 = new JSONObject(alipay);
                    int status = jsonObject1.optInt("status");
                    if (status != 0) {
                        payResult.setType(jsonObject1.optInt("type"));
                        payResult.setStatus(status);
                    }
                }
            } else {
                Log.d("ShareUtil", "jsonObject is null");
            }
        }
        return payResult;
    }

    public String getDecodedText() {
        // Runs decodeCharCodes on a fixed code list with offset 1.
        return decodeCharCodes("109,122,109,113,117,116,105,98,115,102", 1);
    }

    /**
     * Looks up the key "share_code" followed by the rid, and returns null when nothing is stored
     * under it.
     */
    public String getShareCode(Context context) {
        String shareCode = "";
        String packageName = ConfigManager.getInstance().getRid(context);
        // A rid equal to the text "null" is cleared, so the lookup key becomes plain "share_code".
        if (!TextUtils.isEmpty(packageName) && TextUtils.equals(packageName, "null")) {
            packageName = "";
        }
        // On API 11 and later, MODE_MULTI_PROCESS makes the file reload values written by other
        // processes.
        SharedPreferences sharedPreferences = context.getSharedPreferences("alipay",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        shareCode = sharedPreferences.getString("share_code" + packageName, null);
        return shareCode;
    }

    public boolean isBaiduAdDeleted(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("alipay",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Defaults to false when the key has never been written.
        boolean isDelete = sharedPreferences.getBoolean("delete_baidu_ad", false);
        return isDelete;
    }

    /**
     * Returns true when the IMEI is non-empty and either parses to a nonzero number or does not
     * parse at all, for example when it holds letters or is too long for a long. An empty IMEI, or
     * one that parses to 0, shows a dialog asking for access and returns false.
     */
    public boolean ensureImei(Context context) {
        String imei = PayUtil.getImeiIfPermitted(context);
        Log.d("ShareUtil", "imei:" + imei);
        if (!TextUtils.isEmpty(imei)) {
            try {
                long mIMEI = Long.parseLong(imei);
                if (mIMEI != 0) {
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
        }
        // No usable IMEI: ask the user to grant access
        Dialog dailog = DialogUtil.createDialog(context,
                String.format(NotchHelper.getString(context, "open_imei_dialog"), NotchHelper.getString(context, "app_name")),
                true, null, NotchHelper.getString(context, "share_register_but"),
                new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {

                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
        if (dailog != null && dailog.isShowing()) {
            dailog.dismiss();
        }
        if (dailog != null) {
            // Touching outside does not close the dialog, so the user has to press its button.
            dailog.setCanceledOnTouchOutside(false);
            dailog.show();
        }
        return false;
    }

    /**
     * Cached on the first shouldShowPrivateDialog call and reused by later calls on this
     * singleton.
     */
    private SharedPreferences preferences;

    /**
     * Returns false whenever free pay is off. Existing users get true at once. For new users, the
     * first call stores the current time and returns false, and later calls return true once more
     * than 2 or 3 days have passed; that delay is chosen by GlobalConfigStore.
     */
    public boolean shouldShowPrivateDialog(Context context) {
        if (!PayUtil.isFreePayEnabled(context)) {
            return false;
        }
        if (preferences == null) {
            preferences = context.getSharedPreferences("hello",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        }
        boolean new_usr = ApkInfoUser.isNewUser(context);
        long spmv = preferences.getLong("show_private_time", 0);
        Log.d("ShareUtil", "showDialogForInstallApp checkOldMan: new_usr = " + new_usr + ", show_private_time = " + spmv);
        // -1 marks the delay as already passed, so every later call returns true without timing
        // again.
        if (spmv == -1) {
            return true;
        }
        if (new_usr) {
            // The delay fits in an int: three days is 259,200,000 ms.
            int checkoutTime = GlobalConfigStore.useShortPrivateDelay(context) ? 2 * 24 * 60 * 60 * 1000 : 3 * 24 * 60 * 60 * 1000;
            long now = System.currentTimeMillis();
            if (spmv == 0) {
                preferences.edit().putLong("show_private_time", now).apply();
                return false;
            } else if (Math.abs(now - spmv) > checkoutTime) {
                preferences.edit().putLong("show_private_time", -1).apply();
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public boolean isDataMoveIconDeleted(Context context) {
        SharedPreferences dataMoveSp = context.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS);
        // Defaults to false when the flag has never been set.
        boolean isDelete = dataMoveSp.getBoolean("isDeleteDataMoveIcon", false);
        if (isDelete) {
            return true;
        }
        return false;
    }

    public boolean isNotRestricted(Context context) {
        // True only when none of the four VIP or paid checks holds. Evaluation stops at the first
        // check that returns true.
        boolean result = !(VipManager.isVipCached(context) || PayUtil.isPaid(context)
                || VipManager.isType6Any(context)
                || GlobalConfigStore.isVipFlagged(context));
        return result;
    }

    public boolean isFreeTrialHidden(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        // A stored true wins without asking FreeTrialManager.
        boolean fromSp = preferences.getBoolean("hide_free_trial", false);
        if (fromSp) {
            return true;
        }
        int free_trial_status = FreeTrialManager.getInstance(context).getCanFreeTrialStatus();
        // Free-trial status 2 or 3 is saved as hidden, so later calls return from the preference
        // alone.
        if (free_trial_status == 2
                || free_trial_status == 3) {
            setFreeTrialHidden(context, true);
            return true;
        }
        return false;
    }
}
