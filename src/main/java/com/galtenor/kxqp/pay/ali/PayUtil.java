/*
 * Decides whether the device counts as paid or on a free trial, and keeps the identifiers and
 * local files that decision rests on. The paid check compares a stored token with the
 * XOR-and-Base64 encoding of the IMEI, the device uid and each per-slot device id. That token
 * comes from the "special" preferences or a hidden result file on storage, and the answer is
 * memoized for the process. The free-trial check reads timestamps from the "alipay" preferences
 * once, stores the verdict with FreeTrialManager and then deletes those inputs. Static fields hold
 * one-second result caches, server switches parsed from the order list, and a preferences object
 * shared by isActivityFreeTime and checkFreePayResult.
 */
package com.galtenor.kxqp.pay.ali;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.bean.OrderInfo;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.freetrial.FreeTrialUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.swipe.GlobalConfig;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.InstallPrepHelper;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.kxqp.info.PhoneInfoUser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {

    private static char[] ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * Time in ms of the last non-forced isPaid evaluation; 0 means none yet, which forces a fresh
     * read.
     */
    private static long lastPaidCheckTime = 0;
    /**
     * Last computed paid answer, returned to calls that fall within one second of
     * lastPaidCheckTime.
     */
    private static boolean isPaidCached = false;

    private static int payMode;
    /**
     * lastFreeCheckTime and freePayResult throttle checkFreePayResult the same way: a non-forced
     * call within 1000 ms of lastFreeCheckTime returns freePayResult without touching preferences,
     * and resetLastFreeCheckTime zeroes the time to force the next evaluation.
     */
    private static long lastFreeCheckTime;
    private static boolean freePayResult;

    /**
     * Preference key used by isActivityFreeTime, loaded from ConfigManager while null; an empty
     * value is kept as it is and is not fetched again.
     */
    public static String sRid = null;

    @Deprecated
    public static boolean isPaidLegacy(Context c) {
        // Falls back to VipManager.isVip only when the special-paid check says no, so either
        // source makes the result true.
        boolean isPaid = false;
        isPaid = PayUtil.isPaid(c, false);
        if(!isPaid) {
            isPaid = VipManager.isVip(c);
        }
        return isPaid;
    }

    public static boolean isPaid(Context c) {
        return isPaid(c, false);
    }

    /**
     * @param c
     * @param cache true reads the state again; false reuses the result of the last second
     * @return
     */
    public static boolean isPaid(Context c, boolean cache) {
        if (c == null) {
            return false;
        }
        // The true branch re-evaluates every time and refreshes isPaidCached, but leaves
        // lastPaidCheckTime unchanged, so it does not restart the one-second window.
        if(cache) {
            isPaidCached = isSpecialPaidCached(c);
            LogUtil.debug("PayUtil", "isPay = " + isPaidCached);
        } else {
            boolean isPay = false;
            long now = System.currentTimeMillis();
            // Example: two calls with cache false at 10000 ms and 10400 ms; the second sees a 400
            // ms gap and returns isPaidCached without calling isSpecialPaidCached. Because of
            // Math.abs, a backwards clock jump of a second or more also triggers a fresh read.
            if(lastPaidCheckTime == 0 || Math.abs(now - lastPaidCheckTime)
                    >= 1000) {
                isPay = isSpecialPaidCached(c);
                isPaidCached = isPay;
                lastPaidCheckTime = now;
            } else {
                isPay = isPaidCached;
            }
            LogUtil.debug("PayUtil", "isPay flag = " + isPay);
            return isPay;
        }
        return isPaidCached;
    }

    public static boolean isSpecialPaidCached(Context c) {
        // The memoization lives in checkSpecialPaid's specialState, so after the first decision
        // this returns the same answer for the life of the process.
        return checkSpecialPaid(c);
    }

    private static void sendPayInfoToService(Context c, String info) {
        // Empty info is dropped. Otherwise the text goes to SmtServService as a start-service
        // intent with action <package>.action.write.info and type 2, and a failure to start the
        // service is only printed.
        if(TextUtils.isEmpty(info)) {
            return;
        }
        try{
            Intent intent = new Intent(c, SmtServService.class);
            intent.setAction(c.getPackageName() + ".action.write.info");
            intent.putExtra("type", 2);
            intent.putExtra("info", info);
            c.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPayMode(int mode) {
        payMode = mode;
    }

    /**
     * 重置一些公用属性
     */
    public static void resetPayState() {
        setPayType("");
        setPayMode(0);
    }

    /**
     * Duplicates are judged on trimmed text, but the untrimmed str is what gets added. Null or
     * empty input leaves the list unchanged. The same list is returned, though callers here ignore
     * the return value.
     */
    private static List<String> addIfAbsent(String str, List<String> list) {
        if(!TextUtils.isEmpty(str)) {
            boolean isAbsent = true;
            String t = str.trim();
            for (String l : list) {
                if(t.equals(l.trim())) {
                    isAbsent = false;
                    break;
                }
            }
            if(isAbsent) {
                list.add(str);
            }
        }
        return list;
    }

    @SuppressLint("MissingPermission")
    public static List<String> getDeviceIds(Context c) {
        // The slot count is read before the permission check; getPhoneCount catches its own
        // failures, so this line does not throw.
        int count = getPhoneCount(c);

        List<String> res = new ArrayList<>();

        // Without phone permission the result is an empty list, never null.
        if(!InstallPrepHelper.hasPhonePermission(c)) {
            return res;
        }

        TelephonyManager manager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        //1. 使用官方的IMEI方法
        String imei = manager.getDeviceId();
        // The getDeviceId read above happens on every version. On Android 8.0 and later it is
        // replaced by getImei, or by getMeid when getImei gives nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//android 8.0
            imei = manager.getImei();
            if (imei == null || imei.length() == 0) {
                imei = manager.getMeid();
            }
        }
        if (!TextUtils.isEmpty(imei)) {
            res.add(imei);
        }

        // Above API 20, each slot from 0 to count-1 is queried through getDeviceId(int) by
        // reflection. An exception ends the loop, and the ids collected before it are kept.
        if (Build.VERSION.SDK_INT > 20) {
            try {
                for (int i = 0; i < count; i++) {
                    String ret = invokeTelephonyMethod(c, "getDeviceId", i);
                    addIfAbsent(ret, res);
                }
            } catch (Exception e) {
                // stop at the first slot that cannot be read
            }
        } else {
            try {
                // On API 20 and below, the per-slot getDeviceIdGemini method is tried first. If
                // that method is absent, invokeTelephonyMethod throws and the generic
                // getDeviceId(int) loop runs instead. An exception from the second Gemini call
                // also falls through to the loop, with the first id already in the list.
                String deviceid1 = invokeTelephonyMethod(c, "getDeviceIdGemini", 0);
                addIfAbsent(deviceid1, res);
                String deviceid2 = invokeTelephonyMethod(c, "getDeviceIdGemini", 1);
                addIfAbsent(deviceid2, res);
            } catch (Exception e) {
                try {
                    for (int i = 0; i < count; i++) {
                        String ret = invokeTelephonyMethod(c, "getDeviceId", i);
                        addIfAbsent(ret, res);
                    }
                } catch (Exception e2) {
                    // stop at the first slot that cannot be read
                }
            }
        }
        return res;
    }

    public static void writeResultFile(Context c, String result) {
        // Empty results are ignored, so an existing identifier file is not replaced by nothing.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        String path = getIdCardPath(c);
        File file = new File(path);
        BufferedWriter out;
        try {
            // For a missing file, the parent directories are created first. An existing file is
            // deleted so createNewFile starts empty. Any exception, including a write failure, is
            // only printed.
            if (!file.exists()) {
                File dir = new File(file.getParentFile().getPath());
                dir.mkdirs();
            } else {
                file.delete();
            }
            file.createNewFile();
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            out = new BufferedWriter(osw);
            out.write(result.toString());
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 特殊结果文件
     * @param c
     * @param result
     */
    public static void writeSpecialResult(Context c, String result) {
        // Follows the same replace-by-delete sequence as writeResultFile but has no empty check.
        // The text is trimmed before writing, so a trailing newline from Base64 output does not
        // reach the file.
        String path = getSpecialResultPath(c);
        File file = new File(path);
        BufferedWriter out;
        try {
            if (!file.exists()) {
                File dir = new File(file.getParentFile().getPath());
                dir.mkdirs();
            } else {
                file.delete();
            }
            file.createNewFile();
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            out = new BufferedWriter(osw);
            out.write(result.toString().trim());
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPayResultPath(Context c) {
        // The package name assigned first is always overwritten. With external storage mounted,
        // the file is .pay_result under a hidden .android/.system directory on that storage;
        // otherwise it sits in the app's data directory.
        String targetPath = c.getPackageName();
        String result = Environment.getExternalStorageState();
        if (result.equals(Environment.MEDIA_MOUNTED)) {
            targetPath = Environment.getExternalStorageDirectory().toString() + "/.android/.system/";
        } else {
            targetPath = c.getApplicationInfo().dataDir + "/";
        }
        targetPath += ".pay_result";
        return targetPath;
    }

    public static String getIdCardPath(Context c) {
        String targetPath = c.getPackageName();
        String result = Environment.getExternalStorageState();
        if (result.equals(Environment.MEDIA_MOUNTED)) {
            // Uses .android/.systems/, a different directory from the .android/.system/ used by
            // getPayResultPath and getSpecialResultPath.
            targetPath = Environment.getExternalStorageDirectory().toString() + "/.android/.systems/";
        } else {
            targetPath = c.getApplicationInfo().dataDir + "/";
        }
        targetPath += ".idcard";
        return targetPath;
    }

    public static String getSpecialResultPath(Context c) {
        String targetPath = c.getPackageName();
        String result = Environment.getExternalStorageState();
        boolean isSdMode = false;
        if (result.equals(Environment.MEDIA_MOUNTED)) {
            // External storage must also pass GlobalConfig.isStorageReady, or the app data
            // directory is used. As a result, the same device can resolve to different paths as
            // that check changes.
            isSdMode = GlobalConfig.isStorageReady(c);
            if(isSdMode) {
                targetPath = Environment.getExternalStorageDirectory().toString() + "/.android/.system/";
            } else {
                targetPath = c.getApplicationInfo().dataDir + "/";
            }
        } else {
            targetPath = c.getApplicationInfo().dataDir + "/";
        }
        targetPath += ".pay_special_result";
        return targetPath;
    }

    /**
     * Looks up a public method with a single int parameter on the runtime TelephonyManager class
     * and calls it with slotID. A missing method or a failing call propagates as an exception,
     * which is how callers tell that a method is unsupported. A null return yields null, and
     * anything else yields its toString.
     */
    private static String invokeTelephonyMethod(Context context, String predictedMethodName, int slotID) throws Exception {
        String result = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
        Method getSimID;

        getSimID = telephonyClass.getMethod(predictedMethodName, int.class);

        Object ob_phone = getSimID.invoke(telephony, slotID);
        if (ob_phone != null) {
            result = ob_phone.toString();
        }
        return result;
    }

    private static int getPhoneCount(Context context) {
        // Defaults to 2 slots when getPhoneCount cannot be called or parsed, and caps larger
        // counts at 4. A reported 0 is kept, which gives no slot queries.
        int count = 2;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> clazz = Class.forName(telephonyManager.getClass().getName());
            Method getMethod = clazz.getMethod("getPhoneCount");
            String result = getMethod.invoke(telephonyManager).toString();
            count = Integer.parseInt(result);
            if (count > 4) {
                count = 4;
            }
        } catch (Exception e) {
            // keep the default count
        }
        return count;
    }

    public static void saveVipPrice(Context c, String content) {
        if(c == null) {
            return;
        }
        // Stores content as given. getVipPrice later Base64-decodes it and XORs it with
        // CommonData.AESKey, so the caller must pass text already encoded that way.
        SharedPreferences sp = c.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        sp.edit().putString("vip_price", content).apply();
    }

    public static String getVipPrice(Context c) {
        if(c == null) {
            return "";
        }
        SharedPreferences sp = c.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        String price = sp.getString("vip_price", "");
        String p = "";
        if(!TextUtils.isEmpty(price)) {
            // Stored text that is not valid Base64 makes xorDecodeBase64 return null, so this can
            // return null as well as an empty string.
            p = PayUtil.xorDecodeBase64(price, CommonData.AESKey, "utf-8");
        }
        return p;
    }

    public static void saveVipPreventPrice(Context c, String content) {
        if(c == null) {
            return;
        }
        // Follows the same storage rule as saveVipPrice, under the vip_prevent_price key.
        SharedPreferences sp = c.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        sp.edit().putString("vip_prevent_price", content).apply();
    }

    public static String getVipPreventPrice(Context c) {
        if(c == null) {
            return "";
        }
        SharedPreferences sp = c.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        String price = sp.getString("vip_prevent_price", "");
        String p = "";
        if(!TextUtils.isEmpty(price)) {
            p = PayUtil.xorDecodeBase64(price, CommonData.AESKey, "utf-8");
        }
        return p;
    }

    public static String encodeLylptpay(String content) {
        // encodeLylptpay and decodeLylptpay form a pair over one key, as do encodeLylid and
        // decodeLylid; a token must be decoded with the key that encoded it.
        return xorEncodeBase64(content, "lylptpay");
    }

    public static String decodeLylptpay(String content, String charsetName) {
        return xorDecodeBase64(content, "lylptpay", charsetName);
    }

    public static String encodeLylid(String content) {
        return xorEncodeBase64(content, "lylid");
    }

    public static String decodeLylid(String content, String charsetName) {
        return xorDecodeBase64(content, "lylid", charsetName);
    }

    /**
     * XORs the content with every byte of the key and returns it as Base64
     * @param content
     * @param key
     * @return
     */
    public static String xorEncodeBase64(String content, String key) {
        try {
            // Applying every key byte in turn equals XORing each content byte with one byte, the
            // XOR of all key bytes. Example: key "ab" gives 0x61 ^ 0x62 = 0x03, so content "A"
            // (0x41) becomes 0x42 before Base64. Base64.DEFAULT ends the output with a newline,
            // which is why callers trim before comparing. A null content or key lands in the catch
            // and returns null.
            byte[] bytes1 = key.getBytes("utf-8");
            byte[] bytes2 = content.getBytes("utf-8");
            for(int i = 0; i < bytes1.length; i++) {
                byte b1 = bytes1[i];
                for(int j = 0; j < bytes2.length; j++) {
                    bytes2[j] = (byte) (bytes2[j] ^ b1);
                }
            }
            return Base64.encodeToString(bytes2, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses {@link #xorEncodeBase64}; the result is given as utf-8 text or as Base64
     * @param content
     * @param getXor
     * @param charsetName
     * @return
     */
    public static String xorDecodeBase64(String content, String getXor, String charsetName) {
        try {
            // XOR is its own inverse, so running the same key bytes over the decoded bytes
            // restores the original. charsetName chooses the output: "utf-8" gives text and
            // "base64" re-encodes the restored bytes. Any other name returns null, as do bad
            // Base64 input and a null argument.
            byte[] bytes1 = getXor.getBytes("utf-8");
            byte[] bytes2 = Base64.decode(content, Base64.DEFAULT);
            for(int i = 0; i < bytes1.length; i++) {
                byte b1 = bytes1[i];
                for(int j = 0; j < bytes2.length; j++) {
                    bytes2[j] = (byte) (bytes2[j] ^ b1);
                }
            }
            if(charsetName.equalsIgnoreCase("utf-8")) {
                String result = new String(bytes2, "utf-8");
                return result;
            }
            if(charsetName.equalsIgnoreCase("base64")) {
                String result = Base64.encodeToString(bytes2, Base64.DEFAULT);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void clearPayResult(Context c) {
        // Deletes the pay result file, then blanks the four trade keys in the alipay preferences
        // rather than removing them. Each commit writes synchronously.
        String path = getPayResultPath(c);
        File file = new File(path);
        try {
            if(file.exists()) {
                file.delete();
            }
            SharedPreferences.Editor editor = c.getSharedPreferences(
                    "alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                            ? Context.MODE_PRIVATE
                            : Context.MODE_MULTI_PROCESS
            ).edit();
            editor.putString("aliTrade", "").commit();
            editor.putString("ourTrade", "").commit();
            editor.putString("timestamp", "").commit();
            editor.putString("cid", "").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearSpecialFile(Context c) {
        // Removes both places checkSpecialPaid reads a token from: the special result file and the
        // "special" preferences. It does not reset specialState, so checkSpecialPaid keeps its
        // earlier answer in this process.
        String path = getSpecialResultPath(c);
        try {
            File file = new File(path);
            if(file.exists()) {
                boolean delete = file.delete();
            }
            SharedPreferences cachePreference = c.getSharedPreferences(
                    "special", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                            ? Context.MODE_PRIVATE
                            : Context.MODE_MULTI_PROCESS
            );
            cachePreference.edit().clear().apply();
        } catch (Exception e) {
            LogUtil.debug("PayUtil", "clearSpecialFile exception");
            e.printStackTrace();
        }
    }

    public static boolean isActivityFreeTime(Context c) {
        // prefs is shared with checkFreePayResult, and whichever method runs first decides the
        // mode it is opened with: multi-process here, private there.
        if(prefs == null) {
            prefs = c.getSharedPreferences("alipay",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS
            );
        }
        if(PayUtil.sRid == null) {
            PayUtil.sRid = ConfigManager.getInstance().getRid(c);
        }
        LogUtil.debug("PayUtil", "sRid = " + PayUtil.sRid);
        // An empty rid means no activity free time. Otherwise any positive int stored under the
        // rid counts: 3 gives true, while 0 or a missing key gives false.
        if(TextUtils.isEmpty(PayUtil.sRid)) {
            return false;
        } else {
            int activityFreeTime = 0;
            activityFreeTime = prefs.getInt(PayUtil.sRid, 0);
            LogUtil.debug("PayUtil", "activity_free_time = " + activityFreeTime);
            return activityFreeTime > 0;
        }
    }

    public static boolean verifySignature(String plainText, String signature, String publicKey, String signChatset) {
        // publicKey is the Base64 of an X.509 RSA public key, and signature is the Base64 of a
        // SHA256WithRSA signature over plainText encoded in signChatset. A malformed key, bad
        // Base64 or an unknown charset is printed and reported as false, the same as a mismatch.
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");;
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signer = Signature.getInstance(SIGN_ALGORITHM);
            signer.initVerify(pubKey);
            signer.update(plainText.getBytes(signChatset));
            return signer.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean checkIdentifyMatch(Context c, String pk) {
        // pk is compared with the lylptpay encoding of three kinds of identifier, stopping at the
        // first match: the IMEI or its getImei fallback, then the device uid, then each per-slot
        // id from getDeviceIds. When getImei gives nothing, no comparison is made and the answer
        // is false.
        String deviceId = getImei(c);
        if(!TextUtils.isEmpty(deviceId)) {
            String encodeLylptpay = encodeLylptpay(deviceId.trim());

            if(TextUtils.equals(encodeLylptpay, pk)) {
                return true;
            }

            String uidEncode = getDeviceUid(c);
            // A null uid makes encodeLylptpay return null, which pk.equals rejects. The uid and
            // slot encodings are trimmed to drop Base64's trailing newline.
            uidEncode = encodeLylptpay(uidEncode);
            if(pk.equals(uidEncode != null ? uidEncode.trim() : uidEncode)) {
                return true;
            }

            List<String> ids = getDeviceIds(c);
            for (String id : ids) {
                String encodeId = encodeLylptpay(id);
                if(encodeId != null && pk.equals(encodeId.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkSpecialPaid(Context c) {
        // specialState is 0 until decided, then 1 for paid or 2 for not paid. Once it is 1 or 2,
        // the checks below are skipped and that answer is returned.
        if(specialState == 0) {
            if(c == null) {
                return false;
            }
            // The "special" preferences are checked first. The file is read only when that cid is
            // missing or does not match this device.
            SharedPreferences sp = c.getSharedPreferences("special", Context.MODE_PRIVATE);
            String pk = sp.getString("cid", null);
            if(!TextUtils.isEmpty(pk)) {
                if (checkIdentifyMatch(c, pk)) {
                    specialState = 1;
                    return true;
                } else {
                    LogUtil.debug("PayUtil", "sp is not multi");
                }
            } else {
                LogUtil.debug("PayUtil", "sp is empty");
            }

            try {
                String specialPath = PayUtil.getSpecialResultPath(c);
                File file = new File(specialPath);
                if(file.exists()) {
                    //匹配
                    try {
                        InputStreamReader reader = new InputStreamReader(new FileInputStream(file));
                        BufferedReader in = new BufferedReader(reader);
                        String line = "";
                        String content = "";
                        // Lines are joined without separators, so a token split over several lines
                        // is read back as one string.
                        while ((line = in.readLine()) != null) {
                            content += line;
                        }
                        in.close();
                        if(!TextUtils.isEmpty(content)) {
                            boolean checkResult = checkIdentifyMatch(c, content.trim());
                            if(checkResult) {
                                // A token matched from the file is copied into the preferences, so
                                // later processes can match it without reading the file.
                                sp.edit().putString("cid", content.trim()).apply();
                                specialState = 1;
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.debug("PayUtil", "检查文件时异常");
                    }
                } else {
                    LogUtil.debug("PayUtil", "本地不存在文件");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PayUtil", "checkSpecial: has exception = " + e.getMessage());
            }
            // Reaching here without a match, including after an exception, settles the state at 2.
            if(specialState == 0) {
                specialState = 2;
            }
        }
        return specialState == 1;
    }

    public static String getSdCardIdentify(Context c) {
        // Keeps one identifier in two places, the userInfo preference sdCardIdentify and the
        // .idcard file, both lylid-encoded, and returns it decoded.
        SharedPreferences share = c.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String last = share.getString("sdCardIdentify", null);
        try {
            String path = getIdCardPath(c);
            File file = new File(path);
            // The preference value wins; if the file has been removed, it is rewritten from that
            // value.
            if(last != null) {
                if(!file.exists()) {
                    writeResultFile(c, last.trim());
                }
                return PayUtil.decodeLylid(last.trim(), "utf-8");
            }
            // With neither copy present, a new identifier is the device uid followed by the
            // current millis: uid "abc" at 123 ms gives "abc123". Only the file is written, and
            // the next call copies it into preferences through the branch below.
            if(!file.exists()) {
                String identify = getDeviceUid(c) + System.currentTimeMillis();
                String encode = PayUtil.encodeLylid(identify.trim());
                writeResultFile(c, encode);
                return identify;
            }
            InputStreamReader reader = new InputStreamReader(new FileInputStream(file));
            BufferedReader in = new BufferedReader(reader);
            String line = "";
            String content = "";
            while ((line = in.readLine()) != null) {
                content += line;
            }
            in.close();
            // An empty file yields an empty result and nothing is stored.
            if(!TextUtils.isEmpty(content)) {
                share.edit().putString("sdCardIdentify", content.trim()).commit();
                String r = PayUtil.decodeLylid(content.trim(), "utf-8");
                return r;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String readFileText(File file) throws IOException {
        // Joins lines without separators, so line breaks are lost; bytes are decoded with the
        // platform default charset.
        String line = "";
        String content = "";
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file));
        BufferedReader in = new BufferedReader(reader);
        while((line = in.readLine()) != null) {
            content += line;
        }
        in.close();
        return content;
    }

    public static void setPayType(String payState) {
        payTypeName = payState;
        LogUtil.debug("PayUtil", "setPayType = " + payState);
    }
    public static String getDeviceUid(Context context) {
        // Returns null for a null context; callers pass that on to encodeLylptpay or to the
        // getImei fallback.
        if(context != null)
            return PhoneInfo.getDeviceIdentifier(context);
        else
            return null;
    }
    private static String payTypeName = "";

    /**
     * 注册前是否要求设备 IMEI：仅 Android 10 以下的系统还能向普通应用提供 IMEI
     */
    public static boolean needImei(Context c) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * 通过提供商获取imei
     * @param c
     * @return
     */
    public static String getImei(Context c) {
        // Unlike getImeiIfPermitted, this does not check the permission first. A SecurityException
        // or other failure is printed, and the method falls back to the device uid, so the result
        // is empty only when that uid is too.
        String imei = null;
        try {
            //1. 使用官方的IMEI方法
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//android 8.0
                imei = tm.getDeviceId();
            } else {
                imei = tm.getImei();
                if (imei == null || imei.length() == 0) {
                    imei = tm.getMeid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(imei == null || imei.length() == 0) {
            imei = PayUtil.getDeviceUid(c);
        }
        return imei;
    }

    @SuppressLint("MissingPermission")
    public static String getImeiIfPermitted(Context c) {
        // Returns null without the phone permission and has no uid fallback, so null or empty
        // means no hardware id was read.
        String imei = null;
        boolean permitted = InstallPrepHelper.hasPhonePermission(c);
        if(!permitted) {
            return imei;
        }
        try {
            //1. 使用官方的IMEI方法
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//android 8.0
                imei = tm.getDeviceId();
            } else {
                imei = tm.getImei();
                if (imei == null || imei.length() == 0) {
                    imei = tm.getMeid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    public static void scrapRandomCoupon(Context c) {
        int couponId = PrefsHelper.getInt(c, "random_coupon", "coupon_id", 0);
        // A coupon id of 0 means no coupon is held, so there is nothing to report.
        if(couponId == 0) {
            return;
        }
        // Request type 3 goes through VersionManager, and the callback keeps a reference to c.
        // Only when the server answers code 1 does it zero the coupon id, discount and end time,
        // so later calls skip the request. Other codes, bad JSON and failures leave the coupon
        // stored.
        VersionManager.getInstance().request(c, 3, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if(code == 1) {
                            PrefsHelper.putInt(c, "random_coupon", "coupon_id", 0);
                            PrefsHelper.putFloat(c, "random_coupon", "coupon_discount", 0f);
                            PrefsHelper.putLong(c, "random_coupon", "coupon_end_time", 0L);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                LogUtil.debug("PayUtil", "scrapRandomCoupon onFailed: " + message);
            }
        });
    }

    public static void updateVipByOrderType(OrderInfo info, Context c) {
        // Maps order types 102, 103 and 104 to vip types 3, 5 and 6. Type 105 leaves the vip type
        // untouched, and any other type, including null, sets it to 0. A null info does nothing.
        if(info != null) {
            String orderType = info.getOrderType();
            LogUtil.debug("PayUtil", "orderType = " + orderType);
            int vipType = 0;
            if(TextUtils.equals(orderType, "102")) {
                vipType = 3;
            } else if(TextUtils.equals(orderType, "103")) {
                vipType = 5;
            } else if(TextUtils.equals(orderType, "104")) {
                vipType = 6;
            } else if(TextUtils.equals(orderType, "105")) {
                return;
            }
            VipManager.updateVipType(c, vipType);
        }
    }

    public static boolean isLongTermOrder(OrderInfo info) {
        // orderTime must be an integer string; null or non-numeric text throws
        // NumberFormatException to the caller. A value of 360 or more counts as long term: "365"
        // does, "180" does not.
        int time = Integer.valueOf(info.getOrderTime());
        return time >= 360;
    }

    public static boolean isSameDay(long current, long origin) {
        // Both instants are formatted in the default time zone, so two times one minute apart fall
        // on different days when midnight lies between them.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentTimeStr = format.format(new Date(current));
        String originTimeStr = format.format(new Date(origin));
        boolean today = TextUtils.equals(currentTimeStr, originTimeStr);
        if(today) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAdSwitchOn() {
        return adSwitch;
    }
    private static boolean oppoPaySwitch = true;
    private static boolean adSwitch = true;

    public static boolean isOppoPaySwitchOn() {
        return oppoPaySwitch;
    }
    public static String originalPrice = "54.00";
    public static String discountPrice = "9.00";
    public static String vipPrice = "12.80";
    public static String vipPriceText = "\uffe5168";
    public static String preventPriceText = "\uffe516.8";

    private static SharedPreferences prefs;
    private static int specialState = 0;

    public static List<OrderInfo> parseOrderList(String data) {
        return parseOrderList(data, null);
    }

    public static List<OrderInfo> parseOrderList(String data, String orderName) {
        // Returns null for empty data, unparsable JSON or a missing list; an empty JSON array
        // gives an empty list.
        if(TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(data);
            if(TextUtils.isEmpty(orderName)) {
                orderName = "orderInfoList";
            }
            // The ad and pay switches are updated before the list is looked up, so they change
            // even when null is returned afterwards. A missing key reads as 0 and turns that
            // switch off.
            int adSwitch = object.optInt("adSwitch");
            PayUtil.adSwitch = adSwitch == 1;
            int oppoPaySwitch = object.optInt("oppoPaySwitch");
            PayUtil.oppoPaySwitch = oppoPaySwitch == 1;
            LogUtil.debug("PayUtil", "handleOrderInfoFromServer: " + PayUtil.oppoPaySwitch);
            JSONArray array = object.optJSONArray(orderName);
            if(array == null) {
                return null;
            }
            List<OrderInfo> infoList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Every field is read with optString or optInt, so missing keys become "" or 0
                // rather than errors.
                JSONObject o = array.optJSONObject(i);
                OrderInfo info = new OrderInfo();
                String orderId = o.optString("orderId");
                LogUtil.debug("PayUtil", "orderId = " + orderId);
                info.setOrderId(orderId);

                String isPayTest = o.optString("isPayTest");
                info.setIsPayTest(isPayTest);

                String orderContent = o.optString("orderContent");
                LogUtil.debug("PayUtil", "orderContent = " + orderContent);
                info.setOrderContent(orderContent);

                String orderName1 = o.optString("orderName");
                info.setOrderName(orderName1);

                String orderCurrentPrice = o.optString("orderCurrentPrice");
                info.setOrderCurrentPrice(orderCurrentPrice);

                String orderOldPrice = o.optString("orderOldPrice");
                info.setOrderOldPrice(orderOldPrice);

                String orderTime = o.optString("orderTime");
                info.setOrderTime(orderTime);

                String orderTitle = o.optString("orderTitle");
                info.setOrderTitle(orderTitle);

                String orderType = o.optString("orderType");
                info.setOrderType(orderType);

                String orderUnit = o.optString("orderUnit");
                info.setOrderUnit(orderUnit);

                String orderTitle2 = o.optString("orderTitle");
                info.setOrderTitle(orderTitle2);

                String orderSubTitle = o.optString("orderSubTitle");
                info.setOrderSubTitle(orderSubTitle);

                String orderDsc = o.optString("orderDsc");
                info.setOrderDsc(orderDsc);

                String tColor = o.optString("tColor");
                info.setTColor(tColor);

                String bColor = o.optString("bColor");
                info.setBColor(bColor);

                String discountMsg = o.optString("discountMsg");
                info.setDiscountMsg(discountMsg);

                int isShowDisCount = o.optInt("isShowDisCount");
                info.setShowDiscount(isShowDisCount == 1);

                String rule = o.optString("order_rule");
                info.setOrderRule(rule);

                String price = o.optString("future_price");
                info.setFuturePrice(price);
                LogUtil.debug("PayUtil", "handleOrderInfoFromServer: " + info.toString());

                infoList.add(info);
            }
            return infoList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isFreePayEnabled(Context c) {
        return true;
    }
    public static int getFreePayDays(Context c) {
        return 0;
    }
    public static boolean isFreePayNow(Context c) {
        // Goes through the throttled, non-forced path and updates the local vip times, so it can
        // write free_pay_is_vip_time or the due time as a side effect.
        return checkFreePayResult(c, false, true);
    }

    /**
     * 免费试用的类型：华为手机为1（试用弹窗用华为的文案），其他为0
     */
    public static int getFreeTrialType(Context c) {
        return PhoneInfoUser.isHuaweiPhone() ? 1 : 0;
    }

    private static String SIGN_TYPE = "RSA2";
    private static String SIGN_ALGORITHM = "SHA256WithRSA";
    public static boolean isCoinOrderType(OrderInfo orderInfo) {
        // Reads the order time, not the order id, and accepts 28 through 31 inclusive; like
        // isLongTermOrder, it throws on non-numeric text.
        int orderIdInt = Integer.valueOf(orderInfo.getOrderTime());
        return orderIdInt >= 28 && orderIdInt <= 31;
    }

    public static boolean checkFreePay(Context c, boolean force) {

        return checkFreePayResult(c, force, true);
    }

    /**
     * @param c
     * @param force true skips the result cached during the last second
     * @param updateVip true updates the local vip times, false sends the result to the service
     * @return
     */
    public static boolean checkFreePayResult(Context c, boolean force, boolean updateVip) {
        // With no context, the last known result is returned without any check.
        if (c == null) {
            LogUtil.debug("PayUtil", "checkFreePay: context is null " + freePayResult);
            return freePayResult;
        }
        if(!force) {
            long now = System.currentTimeMillis();
            if(lastFreeCheckTime > 0 && Math.abs(now - lastFreeCheckTime) < 1000) {
                return freePayResult;
            }
        }
        // The timestamp is set before evaluation, so a forced call also restarts the window for
        // later non-forced calls.
        lastFreeCheckTime = System.currentTimeMillis();
        FreeTrialManager manager = FreeTrialManager.getInstance(c);
        int status = manager.getVipFreeTrialStatus();
        // Status 0 means no verdict has been recorded yet. Any other status comes from an earlier
        // evaluation, and FreeTrialManager interprets it without the preferences below.
        if(status == 0) {
            boolean result = false;
            if (prefs == null) {
                prefs = c.getSharedPreferences("alipay", Context.MODE_PRIVATE);
            }
            boolean isActivityFreeTime = PayUtil.isActivityFreeTime(c);
            long outTime = FreeTrialUtil.THREE_DAYS_SECONDS;
            // outTime is in seconds. It widens from FreeTrialUtil.THREE_DAYS_SECONDS to 2592000,
            // which is 30 days, when getFreePayDays is positive.
            if (getFreePayDays(c) > 0) {
                outTime = 2592000L;
            }
            int freeTime = prefs.getInt("free_time", 0);
            int newFreeTime = prefs.getInt("free_time_change", 0);
            int flag = prefs.getInt("free_pay_flag", 0);
            // Activity free time counts only when free_time is non-zero.
            if(freeTime == 0) {
                isActivityFreeTime = false;
            }
            // All three stored times are seconds since the epoch, compared with the current
            // second.
            int currentTime = (int) (System.currentTimeMillis() / 1000);
            LogUtil.debug("PayUtil", "current:"
                    + currentTime
                    + "  free_time_change:" + newFreeTime + ", free_time = " + freeTime + ", outTime = " + outTime
                    + ", flag = " + flag);
            // When free_time_change is in the past, the trial holds if now is within outTime of
            // free_time or free_pay_flag is 1; otherwise the gap between the two stored times
            // decides. Example: now 5000, free_time 4000, free_time_change 0. Since 0 < 5000, the
            // gap of 1000 is compared with outTime, and any outTime above 1000 gives true.
            if (newFreeTime < currentTime) {
                if (Math.abs(currentTime - freeTime) < outTime || flag == 1) {
                    result = true;
                }
            } else if (Math.abs(newFreeTime - freeTime) < outTime) {
                result = true;
            }
            if (isActivityFreeTime) {
                result = isActivityFreeTime;
            }
            freePayResult = result;
            LogUtil.debug("PayUtil", "checkFreePay: result = " + result);
            // With updateVip true, the trial start or end is recorded in the open_freePay
            // preferences. With false, the result is instead handed to the service as a built
            // parameter string.
            if (updateVip) {
                updateFreePayVipTime(c, result);
            } else {
                String string = ParamsBuilder.getInstance().newBuilder().put("result", "" + result).build();
                sendPayInfoToService(c, string);
            }
            // Recording status 1 or 2 and removing the three inputs makes this evaluation happen
            // once; later calls take the else branch.
            status = result ? 1 : 2;
            manager.setVipFreeTrialStatus(status);
            prefs.edit().remove("free_time").remove("free_time_change").remove("free_pay_flag").apply();
            return result;
        } else {
            freePayResult = manager.isVipFreeTrialStatusOk(status);
            return freePayResult;
        }
    }

    public static void updateFreePayVipTime(Context c, boolean result) {
        // Keeps two millisecond stamps in open_freePay: when the trial was first seen active, and
        // when it was first seen ended after that. A true result sets the start only if it is
        // unset and clears any end, so the end can be recorded again later. A false result sets
        // the end only once, and only if a start exists.
        if(result) {
            long time = PrefsHelper.getLong(c, "open_freePay", "free_pay_is_vip_time", 0L);
            if(time == 0) {
                PrefsHelper.putLong(c, "open_freePay", "free_pay_is_vip_time", System.currentTimeMillis());
            }
            PrefsHelper.remove(c, "open_freePay", "free_pay_is_vip_due_time");
        } else {
            long due = PrefsHelper.getLong(c, "open_freePay", "free_pay_is_vip_due_time", 0L);
            long time = PrefsHelper.getLong(c, "open_freePay", "free_pay_is_vip_time", 0L);
            LogUtil.debug("PayUtil", "checkFreePay: due = "+ due + ", time = " + time);
            if(due == 0 && time != 0) {
                PrefsHelper.putLong(c, "open_freePay", "free_pay_is_vip_due_time", System.currentTimeMillis());
            }
        }
    }

    public static void resetLastFreeCheckTime() {
        // Zeroing the time makes the next non-forced checkFreePayResult evaluate instead of
        // returning the cached result.
        lastFreeCheckTime = 0;
    }
    public static boolean isWithin2FreeDays(Context c) {
        // True during the 48 hours (172800000 ms) after the recorded trial end, provided the
        // feature is enabled, the app version is above 538 and the trial started no more than 5
        // days ago.
        if(!AppHelper.isFreeDaysEnabled(c)) {
            return false;
        }
        int appVersionCode = ApkInfoUser.getApkVersionCode(c);
        if(appVersionCode <= 538) {
            return false;
        }
        long isVipTime = PrefsHelper.getLong(c, "open_freePay", "free_pay_is_vip_time", 0L);
        long dueTime = PrefsHelper.getLong(c, "open_freePay", "free_pay_is_vip_due_time", 0L);
        // An end recorded less than 2 minutes (120000 ms) after the start is ignored while the
        // trial is not active now. isFreePayNow can itself record the end time, which is why the
        // end time is read again below.
        if(!PayUtil.isFreePayNow(c) && Math.abs(dueTime - isVipTime) < 120000L) {
            return false;
        }
        long dueTime2 = PrefsHelper.getLong(c, "open_freePay", "free_pay_is_vip_due_time", 0L);
        long gap = System.currentTimeMillis() - dueTime2;
        // With no start recorded, vipSince is the whole epoch time, so the 5-day limit of
        // 432000000 ms returns false. Example: start at day 0, end at day 1, now day 2; vipSince
        // is 2 days and gap is 1 day, so the result is true.
        long vipSince = System.currentTimeMillis() - isVipTime;
        LogUtil.debug("PayUtil", "checkIn2FreeDays: " + dueTime2 + ", " + gap + ", 172800000");
        if(vipSince > 432000000) {
            return false;
        }
        // dueTime2 > 0 requires a recorded end, and gap > 0 rejects an end stamped in the future.
        return (dueTime2 > 0 && gap > 0 && gap < 172800000);
    }
}
