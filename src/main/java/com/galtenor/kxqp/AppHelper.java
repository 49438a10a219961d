package com.galtenor.kxqp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import androidx.collection.LruCache;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.vm.AppInfoCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * The app's central helper: installed-app and apk queries, icons, multi-engine ("ext") counts
 * and packages, engine state and a few app-wide flags. Statics use the context given to
 * init(Context)/attach(Context).
 */
public class AppHelper {
    private static final String TAG = "AppHelper";
    private static final AppHelper INSTANCE = new AppHelper();
    /** Preferences of the helper's own flags. */
    private static final String PREFS = "app_helper";
    private static final String EXT = "ext_app_info";

    /** Login plugin packages queued per space by StartCheckUtil. */
    public static final String[] PLUGIN_PKGS = {"com.tencent.mobileqq", "com.tencent.mm"};

    private static final LruCache<String, Bitmap> ICON_CACHE = new LruCache<>(64);

    private Context context;
    private static boolean vmLoaded;
    private static boolean foreground;
    private static boolean addPageVisible;

    public static AppHelper getInstance() {
        return INSTANCE;
    }

    // ------------------------------------------------------------------ set-up and engine

    public void init(Context context) {
        if (context != null && this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (this.context != null) {
            VersionManager.getInstance().init(this.context);
        }
    }

    public void attach(Context context) {
        init(context);
    }

    public Context getContext() {
        return context;
    }

    /** Makes sure the registry is set up with the context already given. */
    public static void init() {
        INSTANCE.init(INSTANCE.context);
    }

    /** Starts the engine once (what MainActivity runs on its loader thread). */
    public void loadPlatform(Context context) {
        init(context);
        vmLoaded = AppInfoCache.getInstance().init(0, 1) >= 0;
    }

    public static boolean isVmInitialized() {
        return vmLoaded && AppInfoCache.getInstance().isServiceReady();
    }

    /** The pid of the engine core process (":lbcore"), -1 when it is not running. */
    public int getLbCorePid() {
        if (context == null) {
            return -1;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo p : list) {
                if ((context.getPackageName() + ":lbcore").equals(p.processName)) {
                    return p.pid;
                }
            }
        }
        return -1;
    }

    /** Records that a helper process (e.g. ":smtcnt") is up or down. */
    public void setProcessFlag(String processName, boolean running) {
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("proc_" + processName, running).apply();
        }
    }

    /** MainActivity stopped: the engine's cached package data is dropped for the host space. */
    public static void handleMainStop(Context context) {
        AppInfoCache.getInstance().clear(0);
    }

    /** MainActivity destroyed: drops the cached icons and the engine's package cache. */
    public static void releaseResources(Context context) {
        ICON_CACHE.evictAll();
        AppInfoCache.getInstance().clear(0);
    }

    public static void setForeground(boolean value) {
        foreground = value;
    }

    public static void setAddPageVisible(boolean value) {
        addPageVisible = value;
    }

    /** Refreshes the login/VIP state read from the account prefs. */
    public static void refreshState() {
        if (INSTANCE.context != null) {
            VipManager.resetCache();
        }
    }

    /** State of the app for logs: foreground, add page, engine. */
    public static String getAppStatus() {
        return "fg=" + foreground + ",add=" + addPageVisible + ",vm=" + vmLoaded;
    }

    /** Whether the old ".dygameres" data can be moved: storage can be read. */
    public boolean canMigrateResources(Context context) {
        return GlobalConfigStore.hasStoragePermission(context);
    }

    /** Copies a directory tree; existing files are replaced only with overwrite. */
    public boolean copyDirectory(String from, String to, boolean overwrite) {
        File src = new File(from);
        File dst = new File(to);
        if (src.isFile()) {
            return (dst.exists() && !overwrite) || copyFile(src, dst);
        }
        File[] files = src.listFiles();
        if (files == null) {
            return false;
        }
        dst.mkdirs();
        boolean ok = true;
        for (File f : files) {
            ok &= copyDirectory(f.getPath(), new File(dst, f.getName()).getPath(), overwrite);
        }
        return ok;
    }

    private static boolean copyFile(File src, File dst) {
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            return copy(in, out);
        } catch (Exception e) {
            Log.w(TAG, "copyFile " + src, e);
            return false;
        }
    }

    private static boolean copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return true;
    }

    // ------------------------------------------------------------------ installed packages

    public static boolean isInstalled(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The installed package's label, "" when it is not installed. */
    public static String getAppName(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)));
        } catch (Exception e) {
            return "";
        }
    }

    /** The version code of the device's copy of the package, 0 when not installed. */
    public static int getVersionCode(Context context, String pkg) {
        return TextUtils.isEmpty(pkg) ? 0 : ActionManager.getInstalledVersion(context, pkg);
    }

    /** The apk the device installed the package from, null when not installed. */
    public static String getApkPath(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (Exception e) {
            return null;
        }
    }

    public String getPathForPkg(String pkg) {
        return getApkPath(context, pkg);
    }

    /** The version code inside an apk file, 0 when it cannot be read. */
    public static int getApkVersionCode(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return 0;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? 0 : info.versionCode;
    }

    /** Whether the file is a readable zip (apk). */
    public static boolean isZipPath(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(path)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the device's copy is a split (multi-apk) install. */
    public static boolean isMultiApk(Context context, String pkg) {
        try {
            String[] splits = context.getPackageManager().getApplicationInfo(pkg, 0).splitSourceDirs;
            return splits != null && splits.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** isMultiApk for the package an apk file belongs to. */
    public static boolean isMultiApkPath(Context context, String path) {
        PackageInfo info = TextUtils.isEmpty(path) ? null : context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && isMultiApk(context, info.packageName);
    }

    /**
     * The app's own apks installed on the device: the multi engines (getMultiPkgs). Callers add
     * the chosen engine (ext_app_info "pkg") themselves; the add page leaves these out.
     */
    public static ArrayList<String> getInstallApkList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        for (String pkg : getEnginePkgList(context, false)) {
            if (isInstalled(context, pkg)) {
                list.add(pkg);
            }
        }
        return list;
    }

    /** The Play-store package of the app, "" when the package has no launcher entry. */
    public String getGpPackageName(String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)
                || context.getPackageManager().getLaunchIntentForPackage(pkg) == null) {
            return "";
        }
        return pkg;
    }

    /** Where the app came from: the installer package, "" when unknown. */
    public String getPackageSource(String pkg) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(pkg);
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    /** The engine's per-package settings as JSON ("" when none). */
    public String getAppConfig(String pkg) {
        return context == null ? "" : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("config_" + pkg, "");
    }

    /** Extracts the bundled apk of the package (assets apk/pkg.apk) to its local path. */
    public boolean extractApk(String pkg) {
        String path = VersionManager.getInstance().getLocalApkPath(pkg);
        File dst = new File(path);
        dst.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("apk/" + pkg + ".apk");
             OutputStream out = new FileOutputStream(dst)) {
            return copy(in, out);
        } catch (Exception e) {
            Log.w(TAG, "extractApk " + pkg, e);
            return false;
        }
    }

    /** The login plugin apk kept for the package, under dataDir/gameplugins/. */
    public String getPluginPath(String pkg) {
        return context == null ? null : context.getApplicationInfo().dataDir + "/gameplugins/" + pkg + ".apk";
    }

    /** The version of the bundled plugin of a type (assets plugin/type.ver), "0" when none. */
    public String getPluginVersion(String type) {
        try (BufferedReader r = new BufferedReader(new java.io.InputStreamReader(
                context.getAssets().open("plugin/" + type + ".ver")))) {
            String v = r.readLine();
            return v == null ? "0" : v.trim();
        } catch (Exception e) {
            return "0";
        }
    }

    /** Login plugins are handled when the app ships any plugin package. */
    public static boolean isLoginPluginEnabled() {
        return PLUGIN_PKGS.length > 0;
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** The apk is still being copied (its ".tmp" twin exists), so it cannot be started yet. */
    public static boolean isInstalling(String path) {
        return !TextUtils.isEmpty(path) && new File(path + ".tmp").exists();
    }

    /** Whether a clone can be started: its package is installed on the device. */
    public static boolean canStartClone(String pkg, Context context) {
        return isInstalled(context, pkg);
    }

    public static boolean supportsSpeedMode(Context context, GaltenorAppInfo info) {
        return info != null && !info.isArm64() && isInstalled(context, info.getAppPackageName());
    }

    // ------------------------------------------------------------------ files

    public String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** A content uri for the file through the app's FileProvider (authority pkg.fileprovider). */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Total RAM in MiB from /proc/meminfo, 0 when unreadable. */
    public static long getTotalMemory(Context context) {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = r.readLine();
            return line == null ? 0 : Long.parseLong(line.replaceAll("\\D+", "")) / 1024;
        } catch (Exception e) {
            return 0;
        }
    }

    /** "total/available" RAM in MiB. */
    public String getMemInfo() {
        if (context == null) {
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return (mi.totalMem >> 20) + "/" + (mi.availMem >> 20);
    }

    // ------------------------------------------------------------------ icons

    public static LruCache<String, Bitmap> getIconCache() {
        return ICON_CACHE;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    /** A copy of the bitmap with the text drawn in its centre. */
    public static Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, String text, int color) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(out.getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        float y = out.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, out.getWidth() / 2f, y, paint);
        return out;
    }

    /** The app icon of a space copy: uid 0 plain, else with the space number (uid + 1) badge. */
    public static Bitmap getAppIconBitmap(Context context, BitmapDrawable drawable, String pkg, int uid) {
        Bitmap icon = drawableToBitmap(drawable);
        if (icon == null || uid <= 0) {
            return icon;
        }
        return addBadge(icon, String.valueOf(uid + 1), Color.parseColor("#3B84D8"));
    }

    /** The icon with a red count badge (e.g. copies waiting) in its corner. */
    public static Bitmap addCountBadge(Bitmap icon, int count, Context context) {
        return icon == null || count <= 0 ? icon : addBadge(icon, String.valueOf(count), Color.RED);
    }

    private static Bitmap addBadge(Bitmap icon, String text, int color) {
        Bitmap out = icon.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        float r = out.getWidth() / 6f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(out.getWidth() - r, r, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r * 1.2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, out.getWidth() - r, r - (paint.descent() + paint.ascent()) / 2, paint);
        return out;
    }

    /** The icon of the package's apk (the device's copy), null when it cannot be read. */
    public static Bitmap getIconFromApk(Context context, String pkg) {
        try {
            return drawableToBitmap(context.getPackageManager().getApplicationIcon(pkg));
        } catch (Exception e) {
            return null;
        }
    }

    /** Greys an icon out (not owned) or restores its colours. */
    public static void setIconGray(ImageView view, boolean gray) {
        if (view == null) {
            return;
        }
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            view.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            view.clearColorFilter();
        }
    }

    // ------------------------------------------------------------------ shortcuts

    public static void setShortcutPending(Context context, boolean pending) {
        PrefsHelper.putBoolean(context, "user_phone_info", "shortcut_pending", pending);
    }

    /** Whether a pinned launcher shortcut with that label exists (API 25+). */
    public static boolean hasShortcut(Context context, String name) {
        if (Build.VERSION.SDK_INT < 25 || TextUtils.isEmpty(name)) {
            return false;
        }
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        for (ShortcutInfo info : sm.getPinnedShortcuts()) {
            if (info.getShortLabel() != null && name.contentEquals(info.getShortLabel())) {
                return true;
            }
        }
        return false;
    }

    /** Asks the launcher to pin a shortcut that starts the space copy (API 26+). */
    public boolean createShortcut(Context context, GaltenorAppInfo info, boolean silent) {
        if (Build.VERSION.SDK_INT < 26 || info == null) {
            return false;
        }
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        Intent intent = new Intent(context, ShortCutActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("gamelib", info.getAppPackageName())
                .putExtra("user", info.getUid())
                .putExtra("savePath", info.getPath());
        Bitmap icon = getIconFromApk(context, info.getAppPackageName());
        ShortcutInfo.Builder b = new ShortcutInfo.Builder(context, info.getAppPackageName() + "_" + info.getUid())
                .setShortLabel(TextUtils.isEmpty(info.getAppName()) ? info.getAppPackageName() : info.getAppName())
                .setIntent(intent);
        if (icon != null) {
            b.setIcon(Icon.createWithBitmap(icon));
        }
        return sm.isRequestPinShortcutSupported() && sm.requestPinShortcut(b.build(), null);
    }

    // ------------------------------------------------------------------ channel and reports

    public int getChannelId() {
        return context == null ? 0 : ApkInfoUser.getMainChannel(context);
    }

    public int getSubChannelId() {
        return context == null ? 0 : ApkInfoUser.getSubChId(context);
    }

    /** The host's version code (the "ota" build number). */
    public int getOtaVersion() {
        return context == null ? 0 : ApkInfoUser.getApkVersionCode(context);
    }

    /** The params every request carries besides the device ones. */
    public JSONObject appendCommonParams(Context context, JSONObject json) throws JSONException {
        json.put("vip", VipManager.getVipType(context));
        json.put("engine", vmLoaded ? 1 : 0);
        return json;
    }

    /** The uninstall-feedback data: the packages added to the spaces. */
    public String getReportData() {
        StringBuilder sb = new StringBuilder();
        for (GameInfo g : VersionManager.getInstance().getAddedApps(false)) {
            sb.append(sb.length() == 0 ? "" : ",").append(g.pkg);
        }
        return Uri.encode(sb.toString());
    }

    // ------------------------------------------------------------------ multi engine ("ext")

    /** Spaces whose copies run in the engine, as counted by PlatSdk.handleMultiSp. */
    public static int getMultiCount(Context context, String extPkg) {
        return PrefsHelper.getInt(context, EXT, "multi_count_" + extPkg, 0);
    }

    public static void setMultiCount(Context context, String extPkg, int count) {
        PrefsHelper.putInt(context, EXT, "multi_count_" + extPkg, count);
    }

    /** Apps the user has in the chosen engine. */
    public static int getCurrentCount(Context context) {
        return getMultiCount(context, PrefsHelper.getString(context, EXT, "pkg", ""));
    }

    /** Apps the user may have in all engines together (cloud "total_cnt", 10). */
    public static int getMaxCount(Context context) {
        return PrefsHelper.getInt(context, EXT, "total_cnt", 10);
    }

    /** Spaces one engine holds for WeChat (cloud "cnt", 10), or all of them. */
    public static int getMaxSpaceCount(Context context, boolean wechat) {
        return wechat ? PrefsHelper.getInt(context, EXT, "cnt", 10) : getMaxCount(context);
    }

    /** Spaces holding a copy of the package. */
    public static int getPkgInMultiCounts(String pkg, Context context) {
        int n = 0;
        for (int uid = 1; uid <= PlatSdk.getMaxUid(context); uid++) {
            n += VersionManager.getInstance().isAppInstalled(context, pkg, uid) ? 1 : 0;
        }
        return n;
    }

    /** Copies of the package added to the engine extPkg (the "_added" marks of handleMultiSp). */
    public static int getExtSpaceCount(Context context, String pkg, String extPkg) {
        if (TextUtils.isEmpty(extPkg)) {
            return 0;
        }
        int n = 0;
        for (int uid = 1; uid <= PlatSdk.getMaxUid(context); uid++) {
            n += PrefsHelper.getBoolean(context, EXT, pkg + "_" + uid + "_added", false) ? 1 : 0;
        }
        return n;
    }

    /** WeChat copies in the chosen engine. */
    public static int getMmCount(Context context) {
        return getExtSpaceCount(context, "com.tencent.mm", PrefsHelper.getString(context, EXT, "pkg", ""));
    }

    /** Copies of the package in spaces that are outside the chosen engine. */
    public static int getExceedCount(String pkg, Context context) {
        int n = getPkgInMultiCounts(pkg, context)
                - getExtSpaceCount(context, pkg, PrefsHelper.getString(context, EXT, "pkg", ""));
        return Math.max(n, 0);
    }

    /**
     * Engine packages by position, from the engine infos stored as "<pkg>_multi_json"
     * ("pos_id"); withMain puts the chosen engine at position 0.
     */
    public static SparseArray<String> getMultiPkgs(Context context, boolean withMain) {
        SparseArray<String> pkgs = new SparseArray<>();
        SharedPreferences sp = context.getSharedPreferences("ext_pay_app_info", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            if (e.getKey().endsWith("_multi_json")) {
                try {
                    JSONObject o = new JSONObject(String.valueOf(e.getValue()));
                    pkgs.put(o.optInt("pos_id"), e.getKey().substring(0, e.getKey().length() - "_multi_json".length()));
                } catch (JSONException ignored) {
                }
            }
        }
        String main = PrefsHelper.getString(context, EXT, "pkg", "");
        if (withMain && !TextUtils.isEmpty(main)) {
            pkgs.put(0, main);
        }
        return pkgs;
    }

    public static ArrayList<String> getEnginePkgList(Context context, boolean withMain) {
        SparseArray<String> pkgs = getMultiPkgs(context, withMain);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < pkgs.size(); i++) {
            list.add(pkgs.valueAt(i));
        }
        return list;
    }

    /**
     * The engine package serving the space: the chosen engine holds spaces 1..cnt, the engine at
     * position p the next cnt ones; "" when that engine is unknown.
     */
    public static String getExtPkg(Context context, String pkg, int uid) {
        int cnt = Math.max(1, getMaxSpaceCount(context, true));
        int pos = uid <= 0 ? 0 : (uid - 1) / cnt;
        String ext = pos == 0 ? PrefsHelper.getString(context, EXT, "pkg", "") : getMultiPkgs(context, false).get(pos);
        return ext == null ? "" : ext;
    }

    /** Sends the intent to the engine package through its "act.action.call" entry. */
    public static void callExt(Context context, String method, String extPkg, Intent intent) {
        Intent call = new Intent(extPkg + ".act.action.call").setPackage(extPkg)
                .putExtra("method", method).putExtra("intent", intent);
        context.startService(call);
    }

    /** Whether WeChat was logged in inside a space (a space holds a started WeChat copy). */
    public static boolean hasWxLoggedIn(Context context) {
        return PrefsHelper.getInt(context, EXT, "login_multi", 0) > 0;
    }

    /** Whether the space can take the next copy of the package (engine installed, not full). */
    public static boolean supportsMultiSpace(String pkg, Context context) {
        String ext = PrefsHelper.getString(context, EXT, "pkg", "");
        return isInstalled(context, ext) && getExtSpaceCount(context, pkg, ext) < getMaxSpaceCount(context, true);
    }

    public static void openMultiTips(Context context) {
        Intent intent = new Intent("show_multi_tips").setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    // ------------------------------------------------------------------ fake device

    /** Opens of a fake-device app before the hint stops showing (cloud "float_va", 3). */
    public static int getFakeDeviceLimit(Context context) {
        return PrefsHelper.getInt(context, "about_fake_device", "float_va", 3);
    }

    public static boolean isFakeDeviceEnabled(String pkg, Context context) {
        return VersionManager.getInstance().isFakeDeviceActive(context, pkg);
    }

    /** How often the package was opened (counted by VersionManager.notifyAppOpened). */
    public static int getOpenCount(String pkg, Context context) {
        return PrefsHelper.getInt(context, "about_fake_device", pkg + "_open_count", 0);
    }

    // ------------------------------------------------------------------ user, VIP and pay state

    /** The free-version mode (cloud "freeVersion"): pay and VIP without an account. */
    public static boolean isFreeVersion(Context context) {
        return GlobalConfigStore.isFreeVersion(context);
    }

    /** The multi-engine offer is on (cloud switch "switch" is 1). */
    public static boolean isMultiEnabled(Context context) {
        return PrefsHelper.getInt(context, EXT, "switch", -1) == 1;
    }

    /** Whether buying VIP is offered at all. */
    public static boolean isPayEnabled(Context context) {
        return GlobalConfigStore.isAliPaySupported(context);
    }

    public static boolean isFreeDaysEnabled(Context context) {
        return PayUtil.isFreePayEnabled(context);
    }

    public static boolean isTrialHidden(Context context) {
        return !GlobalConfigStore.isTrialEnabled(context);
    }

    /** Tracks VIP status changes across start/stop (cloud "vipFlagged"). */
    public static boolean isVipTrackingEnabled(Context context) {
        return GlobalConfigStore.isVipFlagged(context);
    }

    /** The VIP-rights page is shown on app start only when configured and the user is not VIP. */
    public boolean shouldShowVipRights(Context context) {
        return GlobalConfigStore.isShowVipRights(context) && !VipManager.isVip(context);
    }

    public static boolean shouldAutoStartWeChat(Context context) {
        return GlobalConfigStore.isAutoActiveEnabled(context);
    }

    /** First start opens the add page while no app has been added. */
    public static boolean isAddGameOnFirstStart(Context context) {
        VersionManager.getInstance().init(context);
        return VersionManager.getInstance().getAddedApps(false).isEmpty();
    }

    /** A new user of the space: nothing has been added to it yet. */
    public static boolean isNewUser(Context context, int uid) {
        VersionManager vm = VersionManager.getInstance();
        vm.init(context);
        return vm.readList(vm.getAppListFile(uid)).length() == 0;
    }

    /** Whole days from current to end (both epoch seconds), rounded up; 0 when past. */
    public static int calcRemainDays(String current, String end) {
        try {
            long diff = Long.parseLong(end) - Long.parseLong(current);
            return diff <= 0 ? 0 : (int) ((diff + 86399) / 86400);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A VIP was granted (free trial or reward): cached VIP state is dropped so it is re-read. */
    public static void onVipObtained(Context context) {
        VipManager.resetCache();
    }

    public static void onFreeTrialStarted(Context context) {
        VipManager.resetCache();
    }

    /** After a reward: the ad state follows the newly read VIP state. */
    public static void refreshAdState(Activity activity) {
        VipManager.resetCache();
    }

    /** Re-reads the account state before an account request. */
    public static void syncUserInfo(Context context) {
        INSTANCE.init(context);
        VipManager.resetCache();
    }

    /** Marks a pushed notification (type, message id) as opened. */
    public static void onNotificationOpened(Context context, String type, int id) {
        PrefsHelper.putBoolean(context, "push_read", type + "_" + id, true);
    }

    public static void openVipPage(Activity activity) {
        startSafely(activity, new Intent(activity, NewPayVipActivity.class));
    }

    public static void gotoLogin(Context context) {
        startSafely(context, new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Restarts the home screen (after a VIP change) and closes the activity. */
    public static void restartApp(Activity activity) {
        startMainActivity(activity, null);
        activity.finish();
    }

    public static void startMainActivity(Activity activity, Map<String, Object> extras) {
        Intent intent = new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            for (Map.Entry<String, Object> e : extras.entrySet()) {
                if (e.getValue() instanceof Boolean) {
                    intent.putExtra(e.getKey(), (Boolean) e.getValue());
                } else if (e.getValue() != null) {
                    intent.putExtra(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        startSafely(activity, intent);
    }

    /** Opens QQ's join-group page for the group key. */
    public static boolean joinQqGroup(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startSafely(context, intent);
    }

    private static boolean startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent);
            return false;
        }
    }

    // ------------------------------------------------------------------ app list

    /** Tells the grid the app list changed. */
    public static void refreshAppList(Context context) {
        context.sendBroadcast(new Intent(context.getPackageName() + VersionManager.ACTION_SUFFIX)
                .setPackage(context.getPackageName()));
    }

    /** Drops the cached icon of the updated app and refreshes the list. */
    public static void refreshAppInfo(Context context, GaltenorAppInfo info) {
        ICON_CACHE.remove(info.getIconPath() == null ? "" : info.getIconPath());
        refreshAppList(context);
    }

    // ------------------------------------------------------------------ home grid (minify)

    /** Counts one more open of the package (read back by getOpenCount). */
    public static void onAppLaunched(Context context, String pkg) {
        PrefsHelper.putInt(context, "about_fake_device", pkg + "_open_count",
                getOpenCount(pkg, context) + 1);
    }

    /**
     * The WeChat-clean tile is shown while WeChat is on the device and the user has not hidden
     * the tile (a long press on it writes "key_wechat_clean_icon_show" false).
     */
    public static boolean shouldShowWeChatClean(Context context) {
        return isInstalled(context, "com.tencent.mm")
                && PrefsHelper.getBoolean(context, "sundry_config", "key_wechat_clean_icon_show", true);
    }

    /** Cloud switch: hide the multi-engine tile once the engine is enabled. */
    public static boolean shouldHideMultiIcon(Context context) {
        return PrefsHelper.getInt(context, EXT, "hide_icon", 0) == 1;
    }

    /** Cloud switch: put the recommend prefix before recommended apps' names. */
    public static boolean useRecommendPrefix(Context context) {
        return PrefsHelper.getBoolean(context, "sundry_config", "recommend_prefix", false);
    }

    /** Cloud switch: recommended apps not yet added show "click to add" instead of their name. */
    public static boolean isRecommendClickAdd(Context context) {
        return PrefsHelper.getBoolean(context, "sundry_config", "recommend_click_add", false);
    }

    /** The apk at path is a Tencent-packed game (its application class is the StubShell entry). */
    public static boolean isQqGame(String path) {
        Context c = INSTANCE.context;
        if (c == null || TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        PackageInfo info = c.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && info.applicationInfo != null && PlatSdk.isStubShell(info.applicationInfo);
    }

    /** The app is not in the foreground (see setForeground). */
    public static boolean isBackgroundMode() {
        return !foreground;
    }

    /** Cloud switch: mark the main WeChat tile until its account check was done. */
    public static boolean isWechatCheckEnabled(Context context) {
        return PrefsHelper.getBoolean(context, "sundry_config", "wechat_check", false);
    }

    public static boolean isWechatCheckPending(Context context) {
        return !PrefsHelper.getBoolean(context, "sundry_config", "wechat_checked", false);
    }

    /** Opens this app's page in the device's app store. */
    public static void openAppStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(activity, intent);
    }
}
