package com.galtenor.kxqp.ui;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.appmanager.util.DynamicJarLoader;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home grid's view of the registry: VersionManager's per-space app lists turned into
 * GaltenorAppInfo tiles, in grid order, and the order edits the grid makes.
 * A type of -1 means every type; otherwise a record's "gtype" must equal it.
 */
public class InitialData {
    private static final String TAG = "InitialData";
    private static InitialData instance;

    private final Context context;
    /** Set when saveAppList stored the grid's order; the drag's moveApp then has nothing left to move. */
    private boolean orderSaved;

    private InitialData(Context context) {
        this.context = context;
    }

    public static synchronized InitialData getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new InitialData(app != null ? app : context);
        }
        VersionManager.getInstance().init(instance.context);
        return instance;
    }

    private static VersionManager vm() {
        return VersionManager.getInstance();
    }

    /** The apps of one space, in grid order. */
    public ArrayList<GaltenorAppInfo> getAppList(int type, int uid) {
        ArrayList<GaltenorAppInfo> result = new ArrayList<>();
        JSONArray list = vm().readList(vm().getAppListFile(uid));
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null || (type != -1 && !String.valueOf(type).equals(o.optString("gtype")))) {
                continue;
            }
            try {
                JSONObject copy = new JSONObject(o.toString());
                copy.put("user", uid);
                result.add(new GaltenorAppInfo(context, copy));
            } catch (JSONException e) {
                LogUtil.d(TAG, "skip broken record: " + e.getMessage());
            }
        }
        return result;
    }

    /** The apps of every space, space by space. */
    public ArrayList<GaltenorAppInfo> getAppList(int type) {
        ArrayList<GaltenorAppInfo> result = new ArrayList<>();
        for (int uid : vm().getSpaceUids()) {
            result.addAll(getAppList(type, uid));
        }
        return result;
    }

    /** The app of the space with that package, or null. */
    public GaltenorAppInfo getAppInfo(int type, int uid, String pkg) {
        for (GaltenorAppInfo info : getAppList(type, uid)) {
            if (TextUtils.equals(pkg, info.getAppPackageName())) {
                return info;
            }
        }
        return null;
    }

    /**
     * The end of a drag: moves the app at position from to position to in the space's list,
     * unless the grid already saved its new order step by step (saveAppList).
     */
    public synchronized void moveApp(int from, int to, int uid) {
        if (orderSaved) {
            orderSaved = false;
            return;
        }
        File file = vm().getAppListFile(uid);
        JSONArray list = vm().readList(file);
        if (from < 0 || to < 0 || from >= list.length() || to >= list.length() || from == to) {
            return;
        }
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            items.add(list.opt(i));
        }
        items.add(to, items.remove(from));
        vm().writeList(file, new JSONArray(items));
    }

    /**
     * Saves the grid order of the given tiles: each space's records are put in the order its
     * tiles have in the list; records without a tile keep their place after them. Fixed tiles
     * (negative uids) are not records and are skipped.
     */
    public static void saveAppList(Context context, List<GaltenorAppInfo> apps) {
        getInstance(context).orderSaved = true;
        Map<Integer, List<String>> order = new LinkedHashMap<>();
        for (GaltenorAppInfo info : apps) {
            if (info == null || info.getUid() < 0) {
                continue;
            }
            List<String> pkgs = order.get(info.getUid());
            if (pkgs == null) {
                pkgs = new ArrayList<>();
                order.put(info.getUid(), pkgs);
            }
            pkgs.add(info.getAppPackageName());
        }
        synchronized (vm()) {
            for (Map.Entry<Integer, List<String>> e : order.entrySet()) {
                File file = vm().getAppListFile(e.getKey());
                JSONArray list = vm().readList(file);
                JSONArray sorted = new JSONArray();
                boolean[] used = new boolean[list.length()];
                for (String pkg : e.getValue()) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject o = list.optJSONObject(i);
                        if (!used[i] && o != null && TextUtils.equals(pkg, o.optString("glib"))) {
                            sorted.put(o);
                            used[i] = true;
                            break;
                        }
                    }
                }
                for (int i = 0; i < list.length(); i++) {
                    if (!used[i]) {
                        sorted.put(list.opt(i));
                    }
                }
                vm().writeList(file, sorted);
            }
        }
    }

    /** Removes the app's record from its space. */
    public static void removeAppInfo(Context context, GaltenorAppInfo info) {
        getInstance(context);
        vm().removeAppRecord(info.getGameId(), info.getAppPackageName(), info.getUid());
    }

    /**
     * Loads the plugin jar {@code <files>/jar/<name>.jar} into the class loader; true when the
     * class is then found.
     */
    public boolean loadDynamicJar(String name, String className) {
        String path = new File(new File(context.getFilesDir(), "jar"), name + ".jar").getAbsolutePath();
        DynamicJarLoader.loadDynamicJar(context, name, path);
        try {
            Class.forName(className, false, context.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            LogUtil.d(TAG, "loadDynamicJar: " + className + " not found after loading " + path);
            return false;
        }
    }
}
