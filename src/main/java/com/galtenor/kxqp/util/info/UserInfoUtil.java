/*
 * Resolves and keeps the Android ID, IMEI and a user id across three layers: a static in-memory
 * cache, the multi-process SharedPreferences file "dualaid_phone_info", and a hidden XML file
 * ".phoneInfo.cfg" in a per-package directory on external storage when mounted, else under
 * /data/data. getAndroidId and getImei check the cache, then preferences; on a miss a non-main
 * process reads the info file and then the device without writing, while the main process runs
 * readUserInfoMap, which parses the file, fills missing keys through syncSpAndFile and may write
 * preferences and the file back. When a stored value exists but the file does not, the main
 * process recreates the file. A process counts as main when its name, from ActivityManager or ps,
 * equals the package name.
 */
package com.galtenor.kxqp.util.info;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class UserInfoUtil {

    /**
     * Once non-empty, the getters return these process-wide values without touching storage, so
     * later changes to stored values are not seen in this process.
     */
    public static String cachedAndroidId = "";

    public static String cachedImei = "";

    /**
     * writeUserInfoFile iterates these only to log their values; the file it writes also carries
     * userId.
     */
    public static final String[] KEYS = {
            "aid", "imei"
    };

    public static String getAndroidId(Context context) {
        // Flow: cache, then preferences; on a miss the main process repairs storage and other
        // processes only read; the result is then cached.
        logMessage("getAndroidId: start");
        if (TextUtils.isEmpty(cachedAndroidId)) {
            String key = "aid";
            String androidId = getSpValue(context, key);
            // Starts true so that a non-empty preference value skips the process-name lookup and
            // goes to the main-process branch.
            boolean isMainProcess = true;
            if (TextUtils.isEmpty(androidId)) {
                String currMainProcessName = getMainProcessName(context);
                // getMainProcessName returns null when both of its methods fail, and equals(null)
                // is false, so such a process is treated as non-main.
                isMainProcess = context.getPackageName().equals(currMainProcessName);
                logMessage("getAndroidId: " + currMainProcessName);
                logMessage("getAndroidId: isMainProcess = " + isMainProcess);
                if (!isMainProcess) {
                    Map<String, String> userInfoMap = null;
                    File infoFile = getDefaultUserInfoFile(context);
                    if (infoFile != null && infoFile.exists()) {
                        // Both notify flags are false, so gaps are filled in memory only and
                        // neither preferences nor the file are written.
                        userInfoMap = readUserInfoMap(context, false, false, null);
                    }
                    if (userInfoMap != null) {
                        androidId = userInfoMap.get(key);
                    }
                    if (TextUtils.isEmpty(androidId)) {
                        androidId = getAndroidIdFromSettings(context);
                    }
                }
            }
            // 非主进程只读取，不修正也不同步
            if (isMainProcess) {
                if (TextUtils.isEmpty(androidId)) {
                    //存储值是空的，需要修正或从设备中获取
                    Map<String, String> userInfoMap = getUserInfoMap(context, true);
                    logMessage("getAndroidId: userInfoMap = " + userInfoMap);
                    if (userInfoMap != null) {
                        androidId = userInfoMap.get(key);
                    }
                } else {
                    // A stored id exists; when the default info file is missing it is recreated
                    // from the stored values.
                    File infoFile = getDefaultUserInfoFile(context);
                    if (infoFile != null && !infoFile.exists()) {
                        String currMainProcessName = getMainProcessName(context);
                        // Looked up again because a non-empty preference value skipped the earlier
                        // process-name check.
                        isMainProcess = context.getPackageName().equals(currMainProcessName);
                        logMessage("getAndroidId: isMainProcess2 = " + isMainProcess);
                        if (isMainProcess) {
                            // Read with isNotifyFile false, then the stored id overrides the
                            // file's aid before the whole map is written to the default file.
                            Map<String, String> userInfoMap = getUserInfoMap(context, false);
                            if (null != userInfoMap) {
                                userInfoMap.put(key, androidId);
                                saveUserInfo(context, userInfoMap);
                            }
                        }
                    }
                }
            }
            // An empty result is cached as empty, so the next call repeats the full lookup.
            cachedAndroidId = androidId;
        }
        logMessage("getAndroidId: end");
        return cachedAndroidId;
    }

    /**
     * packageName picks whose info file is used; notifyFile is true only for this app's own
     * package, and it gates every file write in this method.
     */
    public static String getImei(Context context, String packageName) {
        logMessage("getImei: start");
        if (TextUtils.isEmpty(cachedImei)) {
            // 先从本地存储中获取
            String key = "imei";
            String imei = getSpValue(context, key);
            String currPkgName = context.getPackageName();
            boolean notifyFile = currPkgName.equals(packageName);
            boolean isMainProcess = true;
            if (TextUtils.isEmpty(imei)) {
                String currMainProcessName = getMainProcessName(context);
                isMainProcess = currPkgName.equals(currMainProcessName);
                logMessage("getImei: " + currMainProcessName);
                logMessage("getImei: isMainProcess = " + isMainProcess);
                if (!isMainProcess) {
                    Map<String, String> userInfoMap = null;
                    // The file lives under the given package's directory, so a non-main process
                    // can read an IMEI another package recorded.
                    File infoFile = getPhoneInfoFile(context, packageName);
                    if (infoFile != null && infoFile.exists()) {
                        userInfoMap = readUserInfoMap(context, false, false, packageName);
                    }
                    if (userInfoMap != null) {
                        imei = userInfoMap.get(key);
                    }
                    if (TextUtils.isEmpty(imei)) {
                        // Device query as the last resort; a non-main process never stores what it
                        // finds.
                        imei = getDeviceImei(context);
                    }
                }
            }
            // 非主进程只读取，不修正也不同步
            if (isMainProcess) {
                logMessage("notifyFile = " + notifyFile);
                // With nothing stored, readUserInfoMap fills gaps from preferences or the device,
                // always updating preferences, and rewrites the file only when notifyFile is true.
                if (TextUtils.isEmpty(imei)) {
                    //存储值是空的，需要修正或从设备中获取
                    Map<String, String> userInfoMap = readUserInfoMap(context,
                            notifyFile,
                            true,
                            packageName);
                    logMessage("getImei: userInfoMap = " + userInfoMap);
                    if (userInfoMap != null) {
                        imei = userInfoMap.get(key);
                    }
                } else {
                    // 获取不为空的值，需要进行信息同步
                    File infoFile = getPhoneInfoFile(context, packageName);
                    // A missing file for another package is never created here, since the write
                    // below needs notifyFile.
                    if (infoFile != null && !infoFile.exists()) {
                        String currMainProcessName = getMainProcessName(context);
                        isMainProcess = context.getPackageName().equals(currMainProcessName);
                        logMessage("getImei: isMainProcess2 = " + isMainProcess);
                        if (isMainProcess) {
                            Map<String, String> userInfoMap = readUserInfoMap(context, false,
                                    true, packageName);
                            if (null != userInfoMap) {
                                userInfoMap.put(key, imei);
                                if (notifyFile) {
                                    writeUserInfoFile(context, userInfoMap, packageName);
                                }
                            }
                        }
                    }
                }
            }
            // The cache ignores packageName, so the package used by the first successful call
            // fixes the IMEI returned for the rest of the process.
            cachedImei = imei;
        }
        logMessage("getImei: end");
        return cachedImei;
    }

    /**
     * Acts only when value is empty, which every caller in this class passes. Order: preferences
     * first, then a key-specific source: device IMEI, "uid" from the "userInfo" preferences, or
     * Settings.Secure for the Android ID; any other key gets null. A value from those sources goes
     * into preferences only when notifyChange is true.
     */
    private synchronized static Map<String, String> syncSpAndFile(Context context,
            Map<String, String> userInfoMap, String key, String value, boolean notifyChange) {
        if (TextUtils.isEmpty(value)) {
            String valueFromSp = getSpValue(context, key);
            logMessage("synchronizedSpAndFile: valueFromSp = " + key + ", value = " + value);
            if (!TextUtils.isEmpty(valueFromSp)) {
                value = valueFromSp;
            } else {
                switch (key) {
                    case "imei":
                        value = getDeviceImei(context);
                        break;
                    case "userId":
                        // MODE_MULTI_PROCESS exists from API 11; older systems fall back to
                        // MODE_PRIVATE.
                        if (Build.VERSION.SDK_INT >= 11) {
                            value = context.getSharedPreferences("userInfo",
                                    Context.MODE_MULTI_PROCESS).getString("uid", null);
                        } else {
                            value = context.getSharedPreferences("userInfo",
                                    Context.MODE_PRIVATE).getString("uid", null);
                        }
                        break;
                    case "aid":
                        value = getAndroidIdFromSettings(context);
                        break;
                    default:
                        value = null;
                        break;
                }
                logMessage("synchronizedSpAndFile: value = " + value);
                if (!TextUtils.isEmpty(value) && notifyChange) {
                    putSpValue(context, key, value);
                }
            }
            // Stored even when still null or empty, so the key exists with no usable value and
            // writeUserInfoFile will skip it.
            userInfoMap.put(key, value);
        }
        return userInfoMap;
    }

    public static Map<String, String> getUserInfoMap(Context context,
            boolean isMainProcess) {
        // isMainProcess becomes isNotifyFile, and preferences are always updated.
        return readUserInfoMap(context, isMainProcess, true,  null);
    }

    /**
     * The aid, userId and imei tags are matched wherever they appear, whatever their nesting. Each
     * key is then either filled through syncSpAndFile, marking the file for rewrite, or copied
     * into preferences when isNotifySp. Any exception, including a missing file or malformed XML,
     * is caught and returns what was parsed so far with the gap-filling step skipped.
     */
    public static Map<String, String> readUserInfoMap(Context context,
            boolean isNotifyFile, boolean isNotifySp, String packageName) {
        XmlPullParserFactory factory = null;
        // For this app's own package a missing file is created empty first; for another package a
        // missing file makes the FileInputStream throw, leaving an empty map.
        File infoFile = getUserInfoFileAndMkdir(context, packageName);
        Map<String, String> userInfoMap = new HashMap<>();
        FileInputStream fis = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            fis = new FileInputStream(infoFile);
            parser.setInput(fis, "utf-8");

            int evtCode = parser.getEventType();
            while (evtCode != XmlPullParser.END_DOCUMENT) {
                switch (evtCode) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        String text;
                        String key;
                        if ("aid".equals(tag)) {
                            // nextText reads the element's text up to its end tag; an empty
                            // element gives "".
                            text = parser.nextText();
                            key = "aid";
                            logMessage("getUserInfoMapFromFile: androidId = " + text);
                            userInfoMap.put(key, text);
                        } else if ("userId".equals(tag)) {
                            text = parser.nextText();
                            key = "userId";
                            logMessage("getUserInfoMapFromFile: userId = " + text);
                            userInfoMap.put(key, text);
                        } else if ("imei".equals(tag)) {
                            text = parser.nextText();
                            key = "imei";
                            logMessage("getUserInfoMapFromFile: imei = " + text);
                            userInfoMap.put(key, text);
                        }
                        break;
                    default:
                        break;
                }
                evtCode = parser.next();
            }
            // Set whenever a key was missing from the file, even if no value could be found for
            // it.
            boolean needRefix = false;
            String value = userInfoMap.get("aid");
            if (TextUtils.isEmpty(value)) {
                userInfoMap = syncSpAndFile(context, userInfoMap, "aid", "",
                        isNotifySp);
                needRefix = true;
            } else {
                if (isNotifySp) {
                    putSpValue(context, "aid", value);
                }
            }
            value = userInfoMap.get("userId");
            if (TextUtils.isEmpty(value)) {
                userInfoMap = syncSpAndFile(context, userInfoMap, "userId", "",
                        isNotifySp);
                needRefix = true;
            } else {
                if (isNotifySp) {
                    putSpValue(context, "userId", value);
                }
            }
            value = userInfoMap.get("imei");
            if (TextUtils.isEmpty(value)) {
                userInfoMap = syncSpAndFile(context, userInfoMap, "imei", "",
                        isNotifySp);
                needRefix = true;
            } else {
                if (isNotifySp) {
                    putSpValue(context, "imei", value);
                }
            }

            // E.g. a file holding aid and imei but no userId gets userId filled from preferences
            // or "uid" and, with isNotifyFile, is rewritten with all non-empty values.
            if (isNotifyFile && needRefix) {
                writeUserInfoFile(context, userInfoMap, packageName);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return userInfoMap;
    }

    private static void putSpValue(Context context, String key, String value) {
        // Same file and mode as getSpValue; commit writes synchronously, and in multi-process mode
        // other processes reload the file when they next open it.
        int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS;
        SharedPreferences sp = context.getSharedPreferences("dualaid_phone_info", mode);
        sp.edit().putString(key, value).commit();
    }

    //写入默认的用户信息文件
    private synchronized static void saveUserInfo(Context context, Map<String, String>
                                                  userInfoMap) {
        writeUserInfoFile(context, userInfoMap, null);
    }

    /**
     * Replaces the whole file with only the non-empty values of aid, userId and imei; a null map
     * writes nothing.
     */
    private synchronized static void writeUserInfoFile(Context context, Map<String,
            String> userInfoMap, String packageName) {
        logMessage("saveValueToUserInfoFile: " + userInfoMap);
        if (userInfoMap == null) {
            return;
        }
        for (int i = 0; i < KEYS.length; i++) {
            String value = userInfoMap.get(KEYS[i]);
            logMessage("saveValueToUserInfoFile: " + KEYS[i] + ": " + value);
        }
        File infoFile = getUserInfoFileAndMkdir(context, packageName);
        XmlSerializer xmlSerializer = Xml.newSerializer();
        try {
            // FileOutputStream truncates the existing file, so keys absent from the map disappear
            // from it.
            FileOutputStream fos = new FileOutputStream(infoFile);
            xmlSerializer.setOutput(fos, "utf-8");
            xmlSerializer.startDocument("utf-8", true);
            xmlSerializer.startTag(null, "userInfo");
            String value = userInfoMap.get("aid");
            if (!TextUtils.isEmpty(value)) {
                xmlSerializer.startTag(null, "aid");
                xmlSerializer.text(value);
                xmlSerializer.endTag(null, "aid");
            }
            value = userInfoMap.get("userId");
            if (!TextUtils.isEmpty(value)) {
                xmlSerializer.startTag(null, "userId");
                xmlSerializer.text(value);
                xmlSerializer.endTag(null, "userId");
            }
            value = userInfoMap.get("imei");
            if (!TextUtils.isEmpty(value)) {
                xmlSerializer.startTag(null, "imei");
                xmlSerializer.text(value);
                xmlSerializer.endTag(null, "imei");
            }
            xmlSerializer.endTag(null, "userInfo");
            xmlSerializer.endDocument();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logMessage(String msg) {
        // Output depends on PhoneInfo.debugLog, which is off by default.
        if(PhoneInfo.debugLog){
            Log.d("UserInfoUtil", "MSG: " + msg);
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static String getAndroidIdFromSettings(Context context) {
        if (context != null) {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return null;
    }

    /**
     * A null or empty packageName means this app's own package. E.g. for "com.example.app" with
     * storage mounted the result is the hidden directory "<external storage>/.com.example.app/".
     */
    public static String getDataDir(Context context, String packageName) {
        String dataDir;
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        if (isExternalStorageMounted()) {
            dataDir = Environment.getExternalStorageDirectory().toString()
                    + "/." + packageName + "/";
        } else {
            dataDir = null;
        }
        // dataDir is null only when external storage is not mounted, which selects the internal
        // path.
        if (dataDir == null) {
            dataDir = "/data/data/" + packageName + "/";
        }
        return dataDir;
    }


    @SuppressLint("MissingPermission")
    public static String getDeviceImei(Context context) {
        String imeiTemp = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < 26) {
                imeiTemp = (tm != null ? tm.getDeviceId() : null);
            } else {
                imeiTemp = tm.getImei();
                if (imeiTemp == null || imeiTemp.length() == 0) {
                    imeiTemp = tm.getMeid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imeiTemp;
    }

    private static String getSpValue(Context context, String key) {
        int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS;
        SharedPreferences sp = context.getSharedPreferences("dualaid_phone_info", mode);
        // The "" default lets callers treat a missing key and an empty value alike through
        // isEmpty.
        return sp.getString(key, "");
    }

    private static File getPhoneInfoFile(Context context, String packageName) {
        String dataDir = getDataDir(context, packageName);
        // dataDir ends with "/", so e.g. "/data/data/com.example.app/" becomes
        // "/data/data/com.example.app/.phoneInfo.cfg".
        String filePath = dataDir + ".phoneInfo.cfg";
        return new File(filePath);
    }

    /**
     * First looks for this pid among running app processes; if none match, runs "ps <pid>", skips
     * the header line and takes the last field of the next line. Returns null when both fail.
     */
    public static String getMainProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<RunningAppProcessInfo> runningAppProcesses = activityManager
                .getRunningAppProcesses();
        if (runningAppProcesses != null) {
            Iterator<RunningAppProcessInfo> iterator = runningAppProcesses.iterator();

            while (iterator.hasNext()) {
                RunningAppProcessInfo info = iterator.next();
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }

        // 从 ps 输出的第二行末尾取进程名
        java.lang.Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("ps " + pid);
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            if (bufferedReader.readLine() != null) {
                String processName;
                if ((processName = bufferedReader.readLine()) != null) {
                    // E.g. a line ending "... S com.example.app" yields "com.example.app";
                    // trailing whitespace would make the last field "".
                    String[] args = processName.split("\\s+",
                            Integer.MAX_VALUE);
                    String name = args[args.length - 1];
                    return name;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }

        }
        return null;
    }

    private static File getDefaultUserInfoFile(Context context) {
        return getPhoneInfoFile(context, null);
    }

    /**
     * Parent directories and an empty file are created only when packageName is empty or equals
     * this app's package and the file is missing, so another package's file is never created here.
     * The File is returned either way.
     */
    private static File getUserInfoFileAndMkdir(Context context, String packageName) {
        File file = getPhoneInfoFile(context, packageName);
        String currPkgName = context.getPackageName();
        Log.d("UserInfoUtil", "getUserInfoFileAndMkdir: pkgName = " + packageName + ", packageName = " + currPkgName);
        if (((TextUtils.isEmpty(packageName)) || (!TextUtils.isEmpty(packageName) && currPkgName.equals(packageName))) && file != null && !file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
