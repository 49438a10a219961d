/*
 * STAND-IN for the multi-app virtualization engine (the host that installs apps into virtual
 * users and runs them there). That engine is outside code and is not rebuilt here. This plain
 * replacement keeps, per virtual user (uid), which packages were installed from which apk, plus
 * the per-package flags and settings the app hands it, in SharedPreferences "engine_stub", so
 * they survive a restart. An installed app is "started" through Android's own launch intent for
 * its package (PackageManager.getLaunchIntentForPackage); nothing runs inside a sandbox.
 * The app imported it as cache.AppInfoCache, pm.AppInfoCache and vm.AppInfoCache: this is the
 * one class for all three.
 */
package com.galtenor.kxqp.vm;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AppInfoCache {
    private static final String TAG = "AppInfoCache";
    private static final String PREFS = "engine_stub";
    /** Result of startActivity for a package that is not installed in the user. */
    public static final int NOT_INSTALLED = -100;

    private static AppInfoCache instance;

    /** Parsed package data, by "uid/pkg"; dropped by clear(uid). */
    private final Map<String, PackageInfo> packageCache = new HashMap<>();
    /** Packages started through this engine, by uid. */
    private final Map<Integer, Set<String>> running = new HashMap<>();
    private boolean initialized;

    private AppInfoCache() {
    }

    public static synchronized AppInfoCache getInstance() {
        if (instance == null) {
            instance = new AppInfoCache();
        }
        return instance;
    }

    private static Context context() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Application) app;
        } catch (Exception e) {
            throw new IllegalStateException("no application context", e);
        }
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(int uid, String pkg) {
        return uid + "/" + pkg;
    }

    // ---- engine state ----

    /** Starts the engine for the host; 0 on success. */
    public int init(int flags, int mode) {
        initialized = true;
        return 0;
    }

    public boolean isServiceReady() {
        return true;
    }

    public void waitForServiceReady() {
        initialized = true;
    }

    /** The engine runs in this process here, so the connection is made at once. */
    public void bindService(ServiceConnection connection) {
        Context c = context();
        connection.onServiceConnected(new ComponentName(c, AppInfoCache.class.getName()), new Binder());
    }

    /** 1 when Google Play services are present on the device, else 0. */
    public int getGmsStatus() {
        try {
            context().getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Records the speed mode; true when it was stored. */
    public boolean applySpeedMode(int mode) {
        return prefs().edit().putInt("speed_mode", mode).commit();
    }

    // ---- virtual users ----

    public Set<Integer> getVirtualUsers() {
        Set<Integer> users = new TreeSet<>();
        for (String s : prefs().getStringSet("users", new HashSet<String>())) {
            users.add(Integer.parseInt(s));
        }
        return users;
    }

    /** Creates the next virtual user (1, 2, ...) and returns its id. */
    public synchronized int createVirtualUser() {
        Set<Integer> users = getVirtualUsers();
        int next = 1;
        while (users.contains(next)) {
            next++;
        }
        Set<String> stored = new HashSet<>(prefs().getStringSet("users", new HashSet<String>()));
        stored.add(String.valueOf(next));
        prefs().edit().putStringSet("users", stored).commit();
        return next;
    }

    /** 0 when the user exists, -1 otherwise. */
    public int initVirtualUser(int uid, int flags) {
        return getVirtualUsers().contains(uid) ? 0 : -1;
    }

    public void setUserConfig(int uid, Map<String, String> config) {
        SharedPreferences.Editor e = prefs().edit();
        for (Map.Entry<String, String> entry : config.entrySet()) {
            e.putString("config/" + uid + "/" + entry.getKey(), entry.getValue());
        }
        e.apply();
    }

    // ---- packages ----

    /**
     * Installs an apk (or, with a package name, the copy installed on the device) into a user.
     * Returns 1 on success (PackageManager's INSTALL_SUCCEEDED, which PlatSdk.makeAppCacheNew
     * counts as success only when above 0), -1 when the apk cannot be read.
     */
    public int installPackage(int uid, String apk, int flags) {
        Context c = context();
        PackageManager pm = c.getPackageManager();
        String pkg = null;
        String path = apk;
        if (apk != null && new File(apk).isFile()) {
            PackageInfo info = pm.getPackageArchiveInfo(apk, 0);
            if (info != null) {
                pkg = info.packageName;
            }
        } else if (!TextUtils.isEmpty(apk)) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(apk, 0);
                pkg = ai.packageName;
                path = ai.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                pkg = null;
            }
        }
        if (pkg == null) {
            Log.w(TAG, "installPackage: cannot read " + apk);
            return -1;
        }
        prefs().edit().putString("pkg/" + key(uid, pkg), path == null ? "" : path).commit();
        synchronized (packageCache) {
            packageCache.remove(key(uid, pkg));
        }
        return 1;
    }

    /** Installs a plugin apk for a package; 0 on success, -1 when the package is missing. */
    public int installPlugin(int uid, String pkg, String path, int flags) {
        if (!prefs().contains("pkg/" + key(uid, pkg)) || path == null || !new File(path).exists()) {
            return -1;
        }
        prefs().edit().putString("plugin/" + key(uid, pkg) + "/" + path, "0").commit();
        return 0;
    }

    public void uninstallPackage(int uid, String pkg, int flags) {
        SharedPreferences.Editor e = prefs().edit();
        String prefix = key(uid, pkg);
        for (String k : prefs().getAll().keySet()) {
            if (k.equals("pkg/" + prefix) || k.startsWith("plugin/" + prefix + "/")
                    || k.startsWith("flag/" + prefix) || k.startsWith("ui/" + prefix)
                    || k.startsWith("incompat/" + prefix) || k.startsWith("dirs/" + prefix)
                    || k.startsWith("loc/" + prefix)) {
                e.remove(k);
            }
        }
        e.commit();
        synchronized (packageCache) {
            packageCache.remove(prefix);
        }
        forceStopPackage(uid, pkg);
    }

    /** Drops the parsed package data of one user; it is read again on the next query. */
    public void clear(int uid) {
        synchronized (packageCache) {
            for (String k : new ArrayList<>(packageCache.keySet())) {
                if (k.startsWith(uid + "/")) {
                    packageCache.remove(k);
                }
            }
        }
    }

    public PackageInfo getPackageInfo(String pkg, int flags) {
        return getPackageInfo(0, pkg, flags);
    }

    /** The package as installed in the user, or null when it is not installed there. */
    public PackageInfo getPackageInfo(int uid, String pkg, int flags) {
        String path = prefs().getString("pkg/" + key(uid, pkg), null);
        if (path == null) {
            return null;
        }
        synchronized (packageCache) {
            PackageInfo cached = packageCache.get(key(uid, pkg));
            if (cached != null) {
                return cached;
            }
        }
        PackageManager pm = context().getPackageManager();
        PackageInfo info = null;
        if (path.length() > 0 && new File(path).isFile()) {
            info = pm.getPackageArchiveInfo(path, flags);
        }
        if (info == null) {
            try {
                info = pm.getPackageInfo(pkg, flags);
            } catch (PackageManager.NameNotFoundException e) {
                info = new PackageInfo();
                info.packageName = pkg;
            }
        }
        if (info.applicationInfo == null) {
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
        }
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        synchronized (packageCache) {
            packageCache.put(key(uid, pkg), info);
        }
        return info;
    }

    public ApplicationInfo getApplicationInfo(int uid, String pkg, int flags) {
        PackageInfo info = getPackageInfo(uid, pkg, flags);
        return info == null ? null : info.applicationInfo;
    }

    // ---- running apps ----

    /**
     * Starts the package the intent names (its package or component) in the user, through the
     * device's launch intent for that package. NOT_INSTALLED when it is not installed in the
     * user, -1 when the device cannot launch it, 0 when started.
     */
    public int startActivity(int uid, Intent intent) {
        String pkg = intent.getPackage();
        if (pkg == null && intent.getComponent() != null) {
            pkg = intent.getComponent().getPackageName();
        }
        if (pkg == null || getPackageInfo(uid, pkg, 0) == null) {
            return NOT_INSTALLED;
        }
        Context c = context();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch == null) {
            return -1;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(launch);
        } catch (Exception e) {
            Log.w(TAG, "startActivity failed: " + e.getMessage());
            return -1;
        }
        markRunning(uid, pkg);
        return 0;
    }

    /** Nothing is warmed up ahead here; only an installed package is accepted. */
    public void preStartActivity(int uid, String pkg, int flags, Intent intent) {
        if (getPackageInfo(uid, pkg, 0) == null) {
            Log.d(TAG, "preStartActivity: " + pkg + " not installed in " + uid);
        }
    }

    /** Starts the service the intent names when its package is installed in the user. */
    public ComponentName startService(int uid, Intent intent) {
        String pkg = intent.getPackage();
        if (pkg == null && intent.getComponent() != null) {
            pkg = intent.getComponent().getPackageName();
        }
        if (pkg == null || getPackageInfo(uid, pkg, 0) == null) {
            return null;
        }
        try {
            ComponentName name = context().startService(intent);
            if (name != null) {
                markRunning(uid, pkg);
            }
            return name;
        } catch (Exception e) {
            Log.w(TAG, "startService failed: " + e.getMessage());
            return null;
        }
    }

    /** Sends the broadcast to each listed package that is installed in the user. */
    public void sendBroadcast(int uid, Intent intent, ArrayList<String> pkgs) {
        if (pkgs == null) {
            return;
        }
        for (String pkg : pkgs) {
            if (getPackageInfo(uid, pkg, 0) != null) {
                Intent copy = new Intent(intent);
                copy.setPackage(pkg);
                context().sendBroadcast(copy);
            }
        }
    }

    public void forceStopPackage(int uid, String pkg) {
        synchronized (running) {
            Set<String> set = running.get(uid);
            if (set != null) {
                set.remove(pkg);
            }
        }
    }

    /** The packages of the user started through this engine and not stopped since. */
    public List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(int uid) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        synchronized (running) {
            Set<String> set = running.get(uid);
            if (set != null) {
                for (String pkg : set) {
                    ActivityManager.RunningAppProcessInfo info =
                            new ActivityManager.RunningAppProcessInfo(pkg, 0, new String[]{pkg});
                    list.add(info);
                }
            }
        }
        return list;
    }

    private void markRunning(int uid, String pkg) {
        synchronized (running) {
            Set<String> set = running.get(uid);
            if (set == null) {
                set = new HashSet<>();
                running.put(uid, set);
            }
            set.add(pkg);
        }
    }

    // ---- per-package settings ----

    /** Sets or clears flag bits of an installed package; false when it is not installed. */
    public boolean setPackageFlag(int uid, String pkg, long flag, boolean on) {
        return setBits("flag/", uid, pkg, flag, on);
    }

    public void setUiFlag(int uid, String pkg, long flag, boolean on) {
        setBits("ui/", uid, pkg, flag, on);
    }

    private boolean setBits(String prefix, int uid, String pkg, long flag, boolean on) {
        if (!prefs().contains("pkg/" + key(uid, pkg))) {
            return false;
        }
        long bits = prefs().getLong(prefix + key(uid, pkg), 0L);
        bits = on ? (bits | flag) : (bits & ~flag);
        return prefs().edit().putLong(prefix + key(uid, pkg), bits).commit();
    }

    public String[] getIncompatiblePackages(int uid, String pkg) {
        String s = prefs().getString("incompat/" + key(uid, pkg), null);
        return TextUtils.isEmpty(s) ? new String[0] : s.split(";");
    }

    public boolean setIncompatiblePackages(int uid, String pkg, String[] pkgs) {
        return prefs().edit().putString("incompat/" + key(uid, pkg), TextUtils.join(";", pkgs)).commit();
    }

    /** The plugins installed for the package, each with whether it is enabled. */
    public Map<String, Boolean> getPlugins(int uid, String pkg) {
        Map<String, Boolean> plugins = new HashMap<>();
        String prefix = "plugin/" + key(uid, pkg) + "/";
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                plugins.put(e.getKey().substring(prefix.length()), "1".equals(e.getValue()));
            }
        }
        return plugins;
    }

    public void enablePlugin(int uid, String pkg, String plugin, int flags) {
        String k = "plugin/" + key(uid, pkg) + "/" + plugin;
        if (prefs().contains(k)) {
            prefs().edit().putString(k, "1").apply();
        }
    }

    public void addSharedDirs(int uid, String pkg, String[] dirs) {
        prefs().edit().putString("dirs/" + key(uid, pkg), TextUtils.join(";", dirs)).apply();
    }

    public void setLocation(int uid, String pkg, boolean gps, double x, double y) {
        prefs().edit().putString("loc/" + key(uid, pkg), gps + ";" + x + ";" + y).apply();
    }

    /** The location set for the app with setLocation ("gps;x;y"), null when none is set. */
    public String getFakeLocation(int uid, String pkg, boolean gps) {
        return prefs().getString("loc/" + key(uid, pkg), null);
    }
}
