/*
 * Static helpers for the payment flow. They build a trade number of at most 64 characters from
 * app, channel, device and user data, and encode or decode text by XOR and Base64 with a fixed
 * default key. Other helpers convert numbers to base 62, build query-string pairs, format GMT+8
 * timestamps and check that a pay implementation can be loaded through PayType. The only shared
 * state is the pass-back string, held in a static field between setPassBackParams and
 * getPassBackParams. getOutTradeNo relies on convertDecimalTo62Hex, getManifestMeta and
 * getAndroidId.
 */
package com.galtenor.kxqp.pay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.kxqp.util.info.ApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;

public class PayHandleUtil {
    public static final String LYL_KEY = "PAY_XOR_KEY";
    private static final String TAG = "PayHandleUtil";
    /**
     * Process-wide and unsynchronized; it stays null until setPassBackParams runs.
     */
    private static String sPassBackParams;

    public static String getPassBackParams(Context context) {
        return sPassBackParams;
    }

    public static void setPassBackParams(String passBackParams) {
        PayHandleUtil.sPassBackParams = passBackParams;
    }

    /**
     * 生成订单号
     */
    public static String getOutTradeNo(Context context, String orderId) {
        return getOutTradeNo(context, orderId, null);
    }

    public static String getOutTradeNo(Context context, String orderId, String payId) {
        StringBuffer strOutTradeNo = new StringBuffer("");
        // Fields are joined by underscores in a fixed order: "A" plus the version code, the
        // base-62 main and sub channel, the device identifier, the base-62 uid from the "userInfo"
        // preferences, a literal "i", the rid, the base-62 orderId and a random int. A missing uid
        // makes convertDecimalTo62Hex return null, which StringBuffer appends as "null". For
        // example, version 12 with main channel 125 starts "A12_21_".
        strOutTradeNo.append("A").append(getManifestMeta(context, "VersionCode")).append("_")
                .append(PayHandleUtil.convertDecimalTo62Hex("" + ApkInfo
                        .readMainChannel(context))).append("_").
                append(PayHandleUtil.convertDecimalTo62Hex("" + ApkInfo.readSubChannel(context))).append("_")
                .append(PayHandleUtil.getAndroidId(context)).append("_").
                append(PayHandleUtil.convertDecimalTo62Hex(
                        context.getSharedPreferences(
                                "userInfo",
                                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS
                        ).getString("uid", null)
                ))
                .append("_")
                .append("i")
                .append("_");

        //处理用户id（rid）信息
        String rid = ConfigManager.getInstance().getRid(context);
        PayHandleUtil.log(TAG, "rid = " + rid);
        // convertDecimalTo62Hex turns "0" into an empty string, so both an empty rid and "0" are
        // written as a literal 0 to keep the field non-empty.
        if (TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0")) {
            strOutTradeNo.append("0"); //ID信息为空或等于“0”，固定值为“0”。
        } else {
            strOutTradeNo.append(PayHandleUtil.convertDecimalTo62Hex(rid));
        }
        strOutTradeNo.append("_");
        String flagHex = PayHandleUtil.convertDecimalTo62Hex(orderId);
        Log.d(TAG, "flag = " + orderId + ", to62Hex = " + flagHex);
        strOutTradeNo.append(flagHex).append("_");

        // nextInt may be negative and so add a minus sign; it is the last field, so the truncation
        // below cuts it first.
        strOutTradeNo.append(new Random().nextInt());
        String tradeNo = strOutTradeNo.toString();
        // Trimmed from the end to 64 characters, so a long device identifier can push the order
        // flag and random part out of the result.
        if (tradeNo.length() > 64) {
            tradeNo = tradeNo.substring(0, 64);
        }
        return tradeNo;
    }


    public static void log(String name, Object message) {
        StringBuilder sb = new StringBuilder();
        sb.append("MSG:").append(message);
        Log.d(name, sb.toString());
    }

    public static String decrypt(String content, String filed, String encode) {
        try {
            // Base64-decodes content, then XORs every byte with each key byte in turn, so each
            // byte ends up XORed once with the XOR of all key bytes; this reverses encrypt under
            // the same key.
            byte[] fileByte = filed.getBytes("utf-8");
            byte[] source = Base64.decode(content, Base64.DEFAULT);
            for (int i = 0; i < fileByte.length; i++) {
                for (int j = 0; j < source.length; j++) {
                    source[j] = (byte) (source[j] ^ fileByte[i]);
                }
            }
            String result = null;
            // encode picks the output: "utf-8" gives text, "base64" re-encodes the raw bytes, and
            // any other value gives null. A null encode or key, or malformed Base64, lands in the
            // catch and also gives null.
            if (encode.equalsIgnoreCase("utf-8")) {
                result = new String(source, "utf-8");
            } else if (encode.equalsIgnoreCase("base64")) {
                result = Base64.encodeToString(source, Base64.DEFAULT);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String content, String expand) {
        // expand is used as the encode choice, with LYL_KEY as the key.
        return decrypt(content, LYL_KEY, expand);
    }

    public static String encrypt(String content, String filed) {
        try {
            byte[] fileByte = filed.getBytes("utf-8");
            byte[] encodeByte = content.getBytes("utf-8");
            // Same repeated XOR as decrypt. With a key "ab" (0x61 ^ 0x62 = 0x03), every byte is in
            // effect XORed with 0x03.
            for (int i = 0; i < fileByte.length; i++) {
                for (int j = 0; j < encodeByte.length; j++) {
                    encodeByte[j] = (byte) (encodeByte[j] ^ fileByte[i]);
                }
            }
            // Base64.DEFAULT output includes line breaks; decrypt decodes with the same flag.
            String result = Base64.encodeToString(encodeByte, Base64.DEFAULT);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encrypt(String content) {
        return encrypt(content, LYL_KEY);
    }

    /**
     * Digit values 0–9 map to digits, 10–35 to lowercase letters and 36–61 to uppercase letters.
     */
    private static char[] charSetArray = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();

    /**
     * 10进制转62进制
     */
    public static String convertDecimalTo62Hex(String str) {
        try {
            // Digits come out least significant first and the stack reverses them. Example: for
            // "125", 125 % 62 = 1 and 125 / 62 = 2, then 2 gives "2", so the result is "21". Zero
            // gives an empty string. Null, non-numeric or negative input ends in the catch and
            // returns str unchanged, because a negative remainder is not a valid index.
            Long t = Long.valueOf(str);
            Stack<Character> stack = new Stack<>();
            StringBuilder result = new StringBuilder(0);

            while (t != 0) {
                // t - (t / 62) * 62 is the remainder of t divided by 62.
                stack.add(charSetArray[new Long(t - (t / 62) * 62).intValue()]);
                t /= 62;
            }
            while (!stack.isEmpty()) {
                result.append(stack.pop());
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }


    public static String getAndroidId(Context context) {
        // A null context gives null without calling PhoneInfo.
        return context != null ? PhoneInfo.getDeviceIdentifier(context) : null;
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        // On API 23 and later, with a target of 23 or later, READ_PHONE_STATE must be granted at
        // runtime; otherwise null is returned before PhoneInfo is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int targetVersion = applicationInfo.targetSdkVersion;
            if (targetVersion >= Build.VERSION_CODES.M) {
                if (context != null && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
            }
        }

        return PhoneInfo.getDeviceImei(context);
    }


    public static String getManifestMeta(final Context context, String metaName) {
        try {
            // Only "MainChId", "SubChId" and "VersionCode" are recognised. Any other name, or any
            // exception such as absent metadata, gives "". Metadata values go through
            // String.valueOf, so a missing key comes back as "null".
            String returnValue = "";
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai == null) {
                return returnValue;
            }
            if (metaName.equals("MainChId")) {
                returnValue = String.valueOf(ai.metaData.get("MainChId"));
            } else if (metaName.equals("SubChId")) {
                returnValue = String.valueOf(ai.metaData.get("SubChId"));
            } else if (metaName.equals("VersionCode")) {
                PackageInfo packinfo = pm.getPackageInfo(context.getPackageName(), 0);
                if (packinfo != null) {
                    returnValue = String.valueOf(packinfo.versionCode);
                }
            }
            return returnValue;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Produces "key=value". Only the value is URL-encoded, and only when isEncoder is true; for
     * example ("a", "x y", true) gives "a=x+y". The raw value is used if UTF-8 encoding fails.
     */
    public static String buildKeyValue(String key, String value, boolean isEncoder) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncoder) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }



    /**
     * 用于获取北京时间
     */
    public static String getBeiJinTime(long currentTime) {
        // Formats the millisecond timestamp as "yyyy-MM-dd HH:mm:ss" in a fixed GMT+8 zone,
        // whatever the device zone; for example 0 gives "1970-01-01 08:00:00". A failure returns
        // null.
        String str = null;
        try {
            Date d = new Date(currentTime);
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String formatDate = formatter.format(d);
            str = formatDate;
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Both checks call PayType.getPayByType, so they may load a payment jar as a side effect; true
     * means an instance was created. This check asks for the YINLIAN type.
     */
    public static boolean checkWeChatPayStatus(Context context) {
        BasePay pay = PayType.getPayByType(context, PayType.YINLIAN);
        Log.d(TAG, "checkWeChatPayStatus: " + pay);
        return pay != null;
    }

    public static boolean checkJdPayStatus(Context context) {
        BasePay pay = PayType.getPayByType(context, PayType.JD);
        Log.d(TAG, "checkJdPayStatus pay = " + pay);
        return pay != null;
    }
}
