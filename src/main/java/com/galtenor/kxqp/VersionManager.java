package com.galtenor.kxqp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.ApkXmlReadUtil;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.UpdateInfo;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.info.ApkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The app's registry of cloned apps, its paths and its version/config requests.
 *
 * Registry: every space (uid) has an app list file, {@code <res>/game_res/3rd/config/app_list.config}
 * for uid 0 and {@code app_list<uid>.config} for the others. Each holds a JSON array of records
 * (keys: gameid, glib = package, name, savepath, gtype, cid, user, dstatus, arm64, ralarm64,
 * version, versioncode, time), in grid order. Files live in the app's private storage, so an added
 * clone is still listed after a restart. App metadata written before an add (savepath, gtype, cid)
 * goes to an app info table (getDefaultInfo / getAbiInfo) and is merged into the record when the
 * app is added.
 *
 * Server requests go to CommonData's server (the local stand-in server).
 */
public class VersionManager implements PlatformBridge {
    private static final String TAG = "VersionManager";
    private static final String PREFS = "version_manager";
    private static final String DIR_NAME = "dygameres.apps";

    /** Action suffixes and "type" extras of the app-list broadcasts. */
    public static final String ACTION_SUFFIX = ".action.app_list_changed";
    public static final String ACTION_ADD_GAME_SUFFIX = "add_game";
    public static final int TYPE_NORMAL_ADD = 1;
    public static final int TYPE_MINIFY_ADD = 2;
    public static final int TYPE_BATCH_ADD = 3;
    public static final int TYPE_REFRESH = 4;
    public static final int TYPE_RESET_PRE_UNINSTALL = 5;
    public static final int TYPE_START_APP = 6;
    /** Flag of the "loaded" list addToLoadedList writes. */
    public static final int LOADED_LIST_FLAG = 1;

    /** Set by DeviceResponder when the peer speaks the old data-move protocol. */
    public static boolean legacyProtocol = false;
    /** Flag passed with notifyAppOpened. */
    public static int openFlag = 1;
    /** Where the app being added comes from (TYPE_NORMAL_ADD, TYPE_MINIFY_ADD, TYPE_BATCH_ADD). */
    public static int addFrom = TYPE_NORMAL_ADD;

    private static VersionManager instance;

    private Context appContext;
    private String gameUrl;
    private String platformUrl;
    private boolean customDownloadNotify;
    private final Map<String, HttpURLConnection> downloads = new HashMap<>();
    private final Map<String, Map> serverAppList = new LinkedHashMap<>();

    private VersionManager() {
    }

    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public void setContext(Context context) {
        init(context);
    }

    /** Makes the registry directories. */
    public void prepare() {
        new File(getResPath() + "game_res/3rd/config/").mkdirs();
        new File(getResPath() + "game_res/3rd/icon/").mkdirs();
    }

    public void prepare(Context context) {
        init(context);
        prepare();
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ paths

    /** Name of the app's resource folder; apks copied by the app live under it. */
    public String getDataDirName() {
        return DIR_NAME;
    }

    /** Root of the app's resources and registry, ending in "/". */
    public String getResPath() {
        return getBasePath(appContext, true);
    }

    public String getBasePath(Context context) {
        return getBasePath(context, true);
    }

    /** The storage root, with the resource folder when folderName is true; ends in "/". */
    public String getBasePath(Context context, boolean folderName) {
        File base = context.getFilesDir();
        if (folderName) {
            base = new File(base, DIR_NAME);
        }
        base.mkdirs();
        return base.getAbsolutePath() + "/";
    }

    /** Folder for data-move archives. */
    public String getDataPath() {
        File f = new File(getResPath() + "data/");
        f.mkdirs();
        return f.getAbsolutePath() + "/";
    }

    /** Where the apk of an app the user downloads is saved. */
    public String getDownloadPath(GameInfo gameInfo) {
        File dir = new File(getResPath() + "game_res/3rd/apk/");
        dir.mkdirs();
        return new File(dir, gameInfo.pkg + ".apk").getAbsolutePath();
    }

    public String readFile(String path) {
        File f = new File(path);
        if (!f.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            return new String(readAll(in), "UTF-8");
        } catch (Exception e) {
            Log.w(TAG, "readFile " + path + ": " + e.getMessage());
            return null;
        }
    }

    public boolean writeFile(String path, String content) {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        File tmp = new File(path + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.w(TAG, "writeFile " + path + ": " + e.getMessage());
            return false;
        }
        return tmp.renameTo(f);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ registry

    /** The app list file of a space. */
    public File getAppListFile(int uid) {
        String name = uid <= 0 ? "app_list.config" : "app_list" + uid + ".config";
        return new File(getResPath() + "game_res/3rd/config/" + name);
    }

    /** The table holding app metadata written before an add. */
    public File getDefaultInfo() {
        return new File(getResPath() + "game_res/3rd/config/app_info.config");
    }

    /** The metadata table for an app type: 64-bit apps have their own. */
    public File getAbiInfo(int appType, boolean arm64) {
        if (arm64) {
            return new File(getResPath() + "game_res/3rd/config/app_info_64.config");
        }
        return getDefaultInfo();
    }

    public synchronized JSONArray readList(File file) {
        String s = readFile(file.getAbsolutePath());
        if (TextUtils.isEmpty(s)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(s);
        } catch (JSONException e) {
            Log.w(TAG, "broken list " + file + ": " + e.getMessage());
            return new JSONArray();
        }
    }

    public synchronized boolean writeList(File file, JSONArray list) {
        return writeFile(file.getAbsolutePath(), list.toString());
    }

    private static int indexOf(JSONArray list, String pkg) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && TextUtils.equals(pkg, o.optString("glib"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes the values into the app's record in the given list or table, making the record when
     * it is missing.
     */
    public synchronized boolean updateAppInfo(String appId, String pkg, Map<String, String> values, File table) {
        JSONArray list = readList(table);
        int i = indexOf(list, pkg);
        try {
            JSONObject record;
            if (i < 0) {
                record = new JSONObject();
                record.put("glib", pkg);
                list.put(record);
            } else {
                record = list.getJSONObject(i);
            }
            if (!TextUtils.isEmpty(appId)) {
                record.put("gameid", appId);
            }
            for (Map.Entry<String, String> e : values.entrySet()) {
                record.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            return false;
        }
        return writeList(table, list);
    }

    /** Adds the app to space 0. */
    public GameInfo addPackage(String pkg) {
        return addAppForUid(pkg, 0, false);
    }

    /**
     * Adds an installed app to a space's list and returns its record; the existing record when it
     * is already there; null when the package is not installed on the device.
     */
    public synchronized GameInfo addAppForUid(String pkg, int uid, boolean arm64) {
        File file = getAppListFile(uid);
        JSONArray list = readList(file);
        int i = indexOf(list, pkg);
        if (i >= 0) {
            return toGameInfo(list.optJSONObject(i));
        }
        PackageManager pm = appContext.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        JSONObject record = new JSONObject();
        try {
            String name = info.applicationInfo == null ? pkg : String.valueOf(info.applicationInfo.loadLabel(pm));
            record.put("gameid", "" + (name + pkg).hashCode());
            record.put("glib", pkg);
            record.put("name", name);
            record.put("savepath", info.applicationInfo == null ? "" : info.applicationInfo.sourceDir);
            record.put("gtype", "5");
            record.put("cid", "0");
            record.put("version", info.versionName == null ? "" : info.versionName);
            record.put("versioncode", String.valueOf(info.versionCode));
            record.put("user", uid);
            record.put("dstatus", "0");
            record.put("arm64", arm64 ? "1" : "0");
            record.put("ralarm64", arm64 ? "1" : "0");
            record.put("time", String.valueOf(System.currentTimeMillis()));
            JSONArray table = readList(getAbiInfo(5, arm64));
            int t = indexOf(table, pkg);
            if (t >= 0) {
                JSONObject meta = table.getJSONObject(t);
                for (Iterator<String> it = meta.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!"user".equals(k)) {
                        record.put(k, meta.get(k));
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        }
        list.put(record);
        if (!writeList(file, list)) {
            return null;
        }
        // the recorded highest space, which the spaces' loops read, takes in a new space
        PlatSdk.setMaxUid(appContext, Math.max(uid, PlatSdk.getMaxUid(appContext)));
        return toGameInfo(record);
    }


    /** Where a bundled copy of the package's apk is extracted to. */
    public String getLocalApkPath(String pkg) {
        return getResPath() + "game_res/3rd/apk/local/" + pkg + ".apk";
    }

    /** Whether the app bundles an apk of the package (assets "apk/<pkg>.apk"). */
    public boolean hasLocalApk(Context context, String pkg) {
        init(context);
        try (InputStream in = context.getAssets().open("apk/" + pkg + ".apk")) {
            return in != null;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private JSONObject record(String pkg, int uid) {
        JSONArray list = readList(getAppListFile(uid));
        int i = indexOf(list, pkg);
        return i < 0 ? null : list.optJSONObject(i);
    }

    /** The device's copy is newer than the one the space's record was made from. */
    public boolean needUpdate(String pkg, int gameId, int flags, int uid) {
        JSONObject o = record(pkg, uid);
        if (o == null) {
            return false;
        }
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(pkg, 0);
            return info.versionCode > parseInt(o.optString("versioncode"), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Takes the device copy's version and apk into the space's record. */
    public void update(String pkg, int uid) {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(pkg, 0);
            Map<String, String> values = new HashMap<>();
            values.put("version", info.versionName == null ? "" : info.versionName);
            values.put("versioncode", String.valueOf(info.versionCode));
            if (info.applicationInfo != null) {
                values.put("savepath", info.applicationInfo.sourceDir);
            }
            if (record(pkg, uid) != null) {
                updateAppInfo(null, pkg, values, getAppListFile(uid));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "update: " + pkg + " not installed");
        }
    }

    /** As needUpdate, or the record's 64-bit flag differs from arm64. */
    public boolean needUpdateArch(String pkg, int gameId, int flags, int uid, boolean arm64) {
        JSONObject o = record(pkg, uid);
        if (o == null) {
            return false;
        }
        return needUpdate(pkg, gameId, flags, uid) || "1".equals(o.optString("arm64")) != arm64;
    }

    public void updateArch(String pkg, int uid, boolean arm64) {
        update(pkg, uid);
        if (record(pkg, uid) != null) {
            Map<String, String> values = new HashMap<>();
            values.put("arm64", arm64 ? "1" : "0");
            updateAppInfo(null, pkg, values, getAppListFile(uid));
        }
    }

    /** Marks the space's record as being changed (true) or settled (false). */
    public void updateAppState(String pkg, int uid, boolean changing) {
        if (record(pkg, uid) != null) {
            Map<String, String> values = new HashMap<>();
            values.put("state", changing ? "1" : "0");
            updateAppInfo(null, pkg, values, getAppListFile(uid));
        }
    }

    /** The space's record points at an apk that is gone, so its cache must be rebuilt. */
    public boolean isRepairing(Context context, String pkg, int uid) {
        init(context);
        JSONObject o = record(pkg, uid);
        return o != null && !TextUtils.isEmpty(o.optString("savepath")) && !new File(o.optString("savepath")).exists();
    }

    public boolean needCompatLaunch(Context context, String pkg, int uid) {
        init(context);
        return configListHas("compatLaunchPkgs", pkg);
    }

    /** Keeps "pkg" or "pkg/version" in the loaded list of the flag. */
    public void addToLoadedList(String entry, int flag) {
        Set<String> set = new HashSet<>(prefs().getStringSet("loaded_" + flag, new HashSet<String>()));
        set.add(entry);
        prefs().edit().putStringSet("loaded_" + flag, set).apply();
    }

    /** Removes the app's record from the space's list. */
    public synchronized void removeAppRecord(String gameId, String pkg, int uid) {
        File file = getAppListFile(uid);
        JSONArray list = readList(file);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && TextUtils.equals(pkg, o.optString("glib"))) {
                continue;
            }
            kept.put(o);
        }
        writeList(file, kept);
    }

    public GameInfo getGameInfo(String pkg) {
        return getGameInfo(pkg, 0);
    }

    public GameInfo getGameInfo(String pkg, int uid) {
        JSONArray list = readList(getAppListFile(uid));
        int i = indexOf(list, pkg);
        return i < 0 ? null : toGameInfo(list.optJSONObject(i));
    }

    /** The apps of space 0; with arm64Only only those added as 64-bit. */
    public List<GameInfo> getAddedApps(boolean arm64Only) {
        return collect(readList(getAppListFile(0)), arm64Only);
    }

    /** The apps of the other spaces (1 and up); with distinct one record per package. */
    public List<GameInfo> getOtherAddedApps(boolean arm64Only, boolean distinct) {
        List<GameInfo> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int uid : getSpaceUids()) {
            if (uid == 0) {
                continue;
            }
            for (GameInfo g : collect(readList(getAppListFile(uid)), arm64Only)) {
                if (!distinct || seen.add(g.pkg)) {
                    result.add(g);
                }
            }
        }
        return result;
    }

    /** The uids that have an app list file. */
    public List<Integer> getSpaceUids() {
        List<Integer> uids = new ArrayList<>();
        File[] files = new File(getResPath() + "game_res/3rd/config/").listFiles();
        if (files == null) {
            return uids;
        }
        for (File f : files) {
            String n = f.getName();
            if (n.equals("app_list.config")) {
                uids.add(0);
            } else if (n.startsWith("app_list") && n.endsWith(".config")) {
                try {
                    uids.add(Integer.parseInt(n.substring(8, n.length() - 7)));
                } catch (NumberFormatException ignored) {
                    // not a space list
                }
            }
        }
        java.util.Collections.sort(uids);
        return uids;
    }

    private List<GameInfo> collect(JSONArray list, boolean arm64Only) {
        List<GameInfo> result = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && (!arm64Only || "1".equals(o.optString("arm64")))) {
                result.add(toGameInfo(o));
            }
        }
        return result;
    }

    private static GameInfo toGameInfo(JSONObject o) {
        GameInfo g = new GameInfo(o.optString("gameid"), o.optString("version"), o.optString("cid", "0"),
                o.optString("name"), o.optString("glib"), parseInt(o.optString("gtype"), 5), 1,
                0, 1);
        g.path = o.optString("savepath");
        g.versionCode = o.optString("versioncode");
        return g;
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The tile of a registered app of the space: with arm64 only when it was added as 64-bit.
     * Null when there is no such record.
     */
    public GaltenorAppInfo parseAppInfo(String gameId, String pkg, int uid, boolean arm64) {
        JSONArray list = readList(getAppListFile(uid));
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null || !TextUtils.equals(pkg, o.optString("glib"))) {
                continue;
            }
            if (!TextUtils.isEmpty(gameId) && !TextUtils.equals(gameId, o.optString("gameid"))) {
                continue;
            }
            if (arm64 && !"1".equals(o.optString("arm64"))) {
                continue;
            }
            JSONObject copy;
            try {
                copy = new JSONObject(o.toString());
                copy.put("user", uid);
            } catch (JSONException e) {
                return null;
            }
            return new GaltenorAppInfo(appContext, copy);
        }
        return null;
    }

    /** Registers the app in the space (installed on first launch); true when it is listed. */
    public boolean installApp(String pkg, int gameId, int flags, int uid, boolean arm64) {
        return addAppForUid(pkg, uid, arm64) != null;
    }

    public boolean isAppInstalled(Context context, String pkg, int uid) {
        init(context);
        return indexOf(readList(getAppListFile(uid)), pkg) >= 0;
    }

    /** Records which spaces hold a multi-app copy of the package (and its companion). */
    public void addMultiApp(Context context, String pkg, int uid) {
        init(context);
        editSet("multi_" + pkg, String.valueOf(uid), true);
    }

    public void removeMultiApp(Context context, String pkg, int uid) {
        init(context);
        editSet("multi_" + pkg, String.valueOf(uid), false);
    }

    public void addSpecialMultiApp(Context context, String pkg, int uid, String extPkg) {
        init(context);
        editSet("multi_" + pkg, uid + "/" + extPkg, true);
    }

    public void removeSpecialMultiApp(Context context, String pkg, int uid, String extPkg) {
        init(context);
        editSet("multi_" + pkg, uid + "/" + extPkg, false);
    }

    private void editSet(String key, String value, boolean add) {
        Set<String> set = new HashSet<>(prefs().getStringSet(key, new HashSet<String>()));
        if (add) {
            set.add(value);
        } else {
            set.remove(value);
        }
        prefs().edit().putStringSet(key, set).apply();
    }

    /**
     * Whether the space is served by the companion ("ext") app: spaces the multi-app records
     * name for a companion package. With a null package any package counts.
     */
    public boolean isExtApp(Context context, String pkg, int uid) {
        init(context);
        if (uid <= 0) {
            return false;
        }
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            if (!e.getKey().startsWith("multi_") || !(e.getValue() instanceof Set)) {
                continue;
            }
            if (pkg != null && !e.getKey().equals("multi_" + pkg)) {
                continue;
            }
            for (Object v : (Set<?>) e.getValue()) {
                if (String.valueOf(v).startsWith(uid + "/")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Marks that the plugin of the package has been enabled (bit 1 of getFlagKey). */
    public void markPluginEnabled(Context context, String pkg, String plugin) {
        init(context);
        prefs().edit().putInt(getFlagKey(plugin), prefs().getInt(getFlagKey(plugin), 0) | 1).apply();
    }

    public static String getFlagKey(String name) {
        return "flag_" + name;
    }

    /** Counts the opens of an app (prefs "platform_apps" "open_<app>"). */
    /** Adds the package into space uid and gives its app record, or null when it could not be added. */
    public GaltenorAppInfo importApp(String pkg, int uid) {
        if (addAppForUid(pkg, uid, false) == null) {
            return null;
        }
        return parseAppInfo(null, pkg, uid, false);
    }

    /** Reports an added app (package, or package with version) and where it was added from. */
    public void reportAddApp(final String app, final int from) {
        if (appContext == null || app == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> extra = one("app", app);
                extra.put("from", String.valueOf(from));
                post("/app/add_report", extra, 15000);
            }
        }).start();
    }

    public void notifyAppOpened(String app, int flag) {
        if (appContext == null || app == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("platform_apps", 0);
        sp.edit().putInt("open_" + app, sp.getInt("open_" + app, 0) + flag).apply();
    }

    // ------------------------------------------------------------------ versions and ids

    public static int getCurrentVersion(Context context) {
        return ApkInfo.getApkVersionCode(context);
    }

    public String getAppVersion() {
        return ApkInfo.getVersionName(appContext);
    }

    public String getCompVersion() {
        return String.valueOf(ApkInfo.getCompVersion(appContext));
    }

    public String getCompVersion(Context context) {
        return String.valueOf(ApkInfo.getCompVersion(context));
    }

    public String getVmVersion() {
        return String.valueOf(ApkInfo.getMainVersion(appContext));
    }

    public String getUid() {
        return ConfigManager.getInstance().getUid(appContext);
    }

    public void loadVip(Context context) {
        init(context);
    }

    public String getVip() {
        return ConfigManager.getInstance().getVip(appContext);
    }

    public static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    public void setLoginChanged(boolean changed) {
        prefs().edit().putBoolean("login_changed", changed).apply();
    }

    // ------------------------------------------------------------------ server config

    /** The server's global config as saved by GlobalConfigStore ("data" object when present). */
    private JSONObject serverConfig() {
        String s = appContext == null ? null : appContext.getSharedPreferences("global_config_from_server", 0)
                .getString("config_value_all", null);
        if (TextUtils.isEmpty(s)) {
            return new JSONObject();
        }
        try {
            JSONObject o = new JSONObject(s);
            JSONObject data = o.optJSONObject("data");
            return data != null ? data : o;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private boolean configListHas(String key, String pkg) {
        JSONArray a = serverConfig().optJSONArray(key);
        if (a == null || pkg == null) {
            return false;
        }
        for (int i = 0; i < a.length(); i++) {
            if (pkg.equals(a.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldSkipLoginSdk(Context context, String pkg, int uid) {
        init(context);
        return configListHas("skipLoginSdkPkgs", pkg);
    }

    public boolean isClonePackage(Context context, String pkg) {
        init(context);
        return configListHas("clonePkgs", pkg);
    }

    public boolean needCheckClone(Context context, String pkg) {
        init(context);
        return configListHas("checkClonePkgs", pkg);
    }

    public boolean isFakeDeviceApp(Context context, String pkg) {
        init(context);
        return configListHas("fakeDevicePkgs", pkg);
    }

    /** Whether the user turned the fake device on for the package. */
    public boolean isFakeDeviceActive(Context context, String pkg) {
        init(context);
        return context.getSharedPreferences("fake_device", 0).getBoolean(pkg, false);
    }

    public boolean isFlagPkg(Context context, String pkg) {
        init(context);
        return configListHas("flagPkgs", pkg);
    }

    public boolean isIdentifyEnabled() {
        return serverConfig().optInt("identify", 0) == 1;
    }

    public boolean isIdentifyPkg(Context context, String pkg) {
        init(context);
        return configListHas("identifyPkgs", pkg);
    }

    public boolean isMultiPayApp(Context context, String pkg) {
        init(context);
        return configListHas("multiPayPkgs", pkg);
    }

    /** The server config lists the package among those the companion helper supports. */
    public boolean isSupportedApp(Context context, String pkg) {
        init(context);
        return configListHas("supportedPkgs", pkg);
    }

    /** The server config lists the package among those that must be updated before they start. */
    public boolean isMustUpdate(Context context, String pkg) {
        init(context);
        return configListHas("mustUpdatePkgs", pkg);
    }

    /** The server config lists the package as one that runs natively (outside the engine). */
    public boolean isNativeApp(Context context, String pkg, int uid) {
        init(context);
        return configListHas("nativePkgs", pkg);
    }

    /** The package needs the login sdk imported into its space, unless the config skips it. */
    public static boolean needImportLoginSdk(String pkg, Context context) {
        VersionManager vm = getInstance();
        vm.init(context);
        return java.util.Arrays.asList(com.galtenor.kxqp.config.CompatPackages.loginPkgs).contains(pkg)
                && !vm.configListHas("skipLoginSdkPkgs", pkg);
    }

    /** Activity icons of the home grid; the reply goes to the callback off the main thread. */
    public void requestActivityIcon(HttpUtil.StringCallback callback) {
        async("/config/activity_icon", null, callback);
    }

    public boolean isProtectedApp(Context context, String pkg) {
        init(context);
        return configListHas("protectedPkgs", pkg);
    }

    /** The server config lists the package among those to pre-start in the engine before launch. */
    public static boolean needPreStart(String pkg, Context context) {
        VersionManager vm = getInstance();
        vm.init(context);
        return vm.configListHas("preStartPkgs", pkg);
    }

    /** The server config lists the package's version as too low for the identified-app limit. */
    public boolean isLowVersion(Context context, String pkg) {
        init(context);
        return configListHas("lowVersionPkgs", pkg);
    }

    public boolean isSeparatelyEnabled(Context context, String pkg) {
        init(context);
        return configListHas("separatePkgs", pkg);
    }

    public boolean needCheckMultiUpdate() {
        return serverConfig().optInt("checkMultiUpdate", 0) == 1;
    }

    /** Trial offered by the server config and not yet used on this device. */
    public boolean isTrialAvailable(Context context, String pkg, int type) {
        init(context);
        return serverConfig().optInt("trial", 0) == 1 && !prefs().getBoolean("trial_used_" + type, false);
    }

    /** The server's tips for a type, as key → text. */
    public Map<String, String> getAppTips(Context context, int type) {
        init(context);
        Map<String, String> tips = new HashMap<>();
        JSONObject o = serverConfig().optJSONObject("appTips" + type);
        if (o != null) {
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                tips.put(k, o.optString(k));
            }
        }
        return tips;
    }

    /** Whether the last engine version check asked for a forced update (showDialog "3", the dialog that can't be refused). */
    public boolean isForceUpdate() {
        UpdateInfo info = parseVersionInfo(prefs().getString("version_info", null));
        return info != null && "3".equals(info.getShowDialog());
    }

    /** The version info reply (the update server's XML) as the app's update parser reads it; null for none. */
    private static UpdateInfo parseVersionInfo(String xml) {
        return xml == null ? null : ApkXmlReadUtil.getInstance().parseUpdateXml(
                new java.io.ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    // ------------------------------------------------------------------ requests

    /** The common parameters every request carries. */
    public static Map<String, String> getRequestParams(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("pkg", context.getPackageName());
        params.put("ver", String.valueOf(ApkInfo.getApkVersionCode(context)));
        params.put("compver", String.valueOf(ApkInfo.getCompVersion(context)));
        params.put("chid", String.valueOf(ApkInfo.getMainChannel(context)));
        params.put("subchid", String.valueOf(ApkInfo.getSubChannel(context)));
        params.put("uid", String.valueOf(ConfigManager.getInstance().getUid(context)));
        params.put("model", String.valueOf(Build.MODEL));
        params.put("api", String.valueOf(Build.VERSION.SDK_INT));
        return params;
    }

    /** The common parameters as JSON, with the given extra text under "extra". */
    public JSONObject buildConfigJson(String extra) {
        JSONObject o = new JSONObject();
        try {
            for (Map.Entry<String, String> e : getRequestParams(appContext).entrySet()) {
                o.put(e.getKey(), e.getValue());
            }
            if (extra != null) {
                o.put("extra", extra);
            }
        } catch (JSONException ignored) {
            // keys are plain strings
        }
        return o;
    }

    private static String query(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException ignored) {
            // UTF-8 is always there
        }
        return sb.toString();
    }

    public SSLSocketFactory getSslSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    /**
     * Calls the URL (POST of its query part when post is true, else GET) and returns the body,
     * or null on any failure or non-200 reply.
     */
    public String requestUrl(String url, boolean post, int connectTimeout, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            String target = url;
            String body = null;
            if (post && url.indexOf('?') > 0) {
                target = url.substring(0, url.indexOf('?'));
                body = url.substring(url.indexOf('?') + 1);
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(getSslSocketFactory());
            }
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write((body == null ? "" : body).getBytes("UTF-8"));
                }
            }
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(readAll(in), "UTF-8");
            }
        } catch (Exception e) {
            Log.w(TAG, "request " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String post(String path, Map<String, String> extra, int timeout) {
        Map<String, String> params = getRequestParams(appContext);
        if (extra != null) {
            params.putAll(extra);
        }
        return requestUrl(CommonData.SERVER_BASE + path + "?" + query(params), true, timeout, timeout);
    }

    private static Map<String, String> one(String k, String v) {
        Map<String, String> m = new HashMap<>();
        m.put(k, v);
        return m;
    }

    /**
     * Asks the update server for the engine's version info (ApkUpdateChecker.getFullUrl: the engine
     * package and its installed version) and keeps the reply (isForceUpdate reads it); an offered
     * engine becomes the engine entry of ext_app_info (pkg, vcode, vname, size, path = the apk's
     * address). True when a reply arrived.
     */
    public boolean checkVersion(int connectTimeout, int readTimeout) {
        String result = requestUrl(ApkUpdateChecker.getInstance(appContext).getFullUrl(ApkUpdateChecker.entType),
                false, connectTimeout, readTimeout);
        if (result == null) {
            return false;
        }
        prefs().edit().putString("version_info", result).apply();
        UpdateInfo engine = parseVersionInfo(result);
        if (engine != null && !TextUtils.isEmpty(engine.getPkg())) {
            appContext.getSharedPreferences("ext_app_info", Context.MODE_MULTI_PROCESS).edit()
                    .putString("pkg", engine.getPkg()).putString("vcode", engine.getVersionCode())
                    .putString("vname", engine.getVersionName()).putString("size", engine.getSize())
                    .putString("path", engine.getUrl()).commit();
        }
        return true;
    }

    /** The pay price list of a type (encoded reply; null on failure). */
    public String requestPayInfo(int type) {
        return post("/pay/price", one("type", String.valueOf(type)), 15000);
    }

    /** The order list of the multi-app pay page. */
    public String getOrderData(boolean multi) {
        return post("/pay/order_data", one("multi", multi ? "1" : "0"), 15000);
    }

    /** The user's parameters for an Alipay order of the app id. */
    public JSONObject getAliParams(Context context, String appId) {
        init(context);
        JSONObject o = buildConfigJson(null);
        try {
            o.put("appId", appId == null ? "" : appId);
        } catch (JSONException ignored) {
            // plain key
        }
        return o;
    }

    /** Sends the feedback off the calling (main) thread; true once it is handed to the sending thread. */
    public boolean submitFeedback(FeedbackRequestInfo info) {
        final Map<String, String> params = new HashMap<>();
        params.put("content", info.getContent() == null ? "" : info.getContent());
        params.put("feedbackId", info.getFeedbackId() == null ? "" : info.getFeedbackId());
        params.put("phone", info.getPhoneNum() == null ? "" : info.getPhoneNum());
        params.put("qq", info.getQqNum() == null ? "" : info.getQqNum());
        params.put("type", String.valueOf(info.getType()));
        if (info.getNetPathList() != null) {
            params.put("images", TextUtils.join(";", info.getNetPathList()));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                post("/feedback/submit", params, 15000);
            }
        }).start();
        return true;
    }

    /** Reports the push state to the push server off the main thread; a taken report stamps push_config.last_time_report_push_info. */
    public void reportPushInfo(com.galtenor.kxqp.push.bean.PushBean pushBean) {
        final Context context = appContext;
        if (context == null || pushBean == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (post("/push/report", one("pkg", context.getPackageName()), 15000) != null) {
                    com.galtenor.kxqp.common.PrefsHelper.putLong(context, "push_config",
                            "last_time_report_push_info", System.currentTimeMillis());
                }
            }
        }).start();
    }

    private void async(final String path, final Map<String, String> extra, final HttpUtil.StringCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = post(path, extra, 15000);
                if (result == null) {
                    callback.onFailure("request failed: " + path);
                } else {
                    callback.onSuccess(result);
                }
            }
        }).start();
    }

    /** Pay/coupon request of a type; the reply goes to the callback off the main thread. */
    public void request(Context context, int type, HttpUtil.StringCallback callback) {
        init(context);
        async("/pay/request", one("type", String.valueOf(type)), callback);
    }

    public void requestData(int type, HttpUtil.StringCallback callback, Context context) {
        request(context, type, callback);
    }

    public void requestHighPraise(Context context, int type, HttpUtil.StringCallback callback) {
        init(context);
        async("/config/high_praise", one("type", String.valueOf(type)), callback);
    }

    public void requestNoAdUpgradeInfo(Context context, int scene, HttpUtil.StringCallback callback) {
        init(context);
        async("/pay/noad_upgrade", one("scene", String.valueOf(scene)), callback);
    }

    /** Waits until the companion app answers on the server side (true) or the time runs out. */
    public boolean connectExt(Context context, int connectTimeout, int readTimeout) {
        init(context);
        return requestUrl(CommonData.SERVER_BASE + "/ext/connect?" + query(getRequestParams(appContext)), true,
                connectTimeout, readTimeout) != null;
    }

    // ------------------------------------------------------------------ PlatformBridge

    @Override
    public boolean downloadApp(String pkg) {
        Map app = serverAppList.get(pkg);
        if (app == null || app.get("url") == null) {
            return false;
        }
        GameInfo g = new GameInfo();
        g.pkg = pkg;
        download(pkg, String.valueOf(app.get("url")), getDownloadPath(g));
        return true;
    }

    @Override
    public boolean downloadAppIcon(String pkg) {
        Map app = serverAppList.get(pkg);
        if (app == null || app.get("icon") == null) {
            return false;
        }
        download(pkg + ".icon", String.valueOf(app.get("icon")), getResPath() + "game_res/3rd/icon/" + pkg + ".png");
        return true;
    }

    private void download(final String key, final String url, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    synchronized (downloads) {
                        downloads.put(key, conn);
                    }
                    File tmp = new File(path + ".part");
                    tmp.getParentFile().mkdirs();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                    tmp.renameTo(new File(path));
                } catch (Exception e) {
                    Log.w(TAG, "download " + url + ": " + e.getMessage());
                } finally {
                    synchronized (downloads) {
                        downloads.remove(key);
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    @Override
    public Map<String, Map> getAllAppList() {
        Map<String, Map> all = new LinkedHashMap<>(serverAppList);
        all.putAll(getLocalAppList());
        return all;
    }

    @Override
    public Map<String, Object> getAppDetails(String pkg) {
        Map<String, Object> details = new HashMap<>();
        Map local = getLocalAppList().get(pkg);
        if (local != null) {
            details.putAll(local);
        } else if (serverAppList.get(pkg) != null) {
            details.putAll(serverAppList.get(pkg));
        }
        return details;
    }

    /** The apps of every space, package → record. */
    @Override
    public Map<String, Map> getLocalAppList() {
        Map<String, Map> result = new LinkedHashMap<>();
        for (int uid : getSpaceUids()) {
            JSONArray list = readList(getAppListFile(uid));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.optJSONObject(i);
                if (o == null || result.containsKey(o.optString("glib"))) {
                    continue;
                }
                Map<String, Object> m = new HashMap<>();
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    m.put(k, o.opt(k));
                }
                result.put(o.optString("glib"), m);
            }
        }
        return result;
    }

    /** The apps the platform server offered (filled from the game URL's list). */
    @Override
    public Map<String, Map> getServerAppList() {
        if (serverAppList.isEmpty() && gameUrl != null) {
            String s = requestUrl(gameUrl, false, 15000, 15000);
            if (s != null) {
                try {
                    JSONArray a = new JSONArray(s);
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject o = a.getJSONObject(i);
                        Map<String, Object> m = new HashMap<>();
                        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                            String k = it.next();
                            m.put(k, o.opt(k));
                        }
                        serverAppList.put(o.optString("pkg"), m);
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "server app list: " + e.getMessage());
                }
            }
        }
        return serverAppList;
    }

    /** Removes the app from every space's list. */
    @Override
    public void removeApp(String pkg) {
        for (int uid : getSpaceUids()) {
            removeAppRecord(null, pkg, uid);
        }
    }

    @Override
    public void setGameUrl(String url) {
        gameUrl = url;
        serverAppList.clear();
    }

    @Override
    public void setPlatformUrl(String url) {
        platformUrl = url;
    }

    @Override
    public void stopDownloadingApp(String fileName) {
        synchronized (downloads) {
            HttpURLConnection c = downloads.remove(fileName);
            if (c != null) {
                c.disconnect();
            }
        }
    }

    @Override
    public void useCustomizedDownloadNotify(boolean yes) {
        customDownloadNotify = yes;
    }
}
