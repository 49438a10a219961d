package com.galtenor.kxqp.ui.minify.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.minify.model.PreviewEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the groups of the minify grid (one per space) in the preferences file "minify_groups",
 * so their names and order survive a restart. The groups are read once and kept in memory until
 * refresh or clearCache.
 */
public class MinifyIconManager {
    private static final String FILE = "minify_groups";
    private static final String KEY = "groups";
    private static MinifyIconManager instance;
    private List<PreviewEntry> cache;

    public static synchronized MinifyIconManager getInstance() {
        if (instance == null) {
            instance = new MinifyIconManager();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** True once groups were saved: from then on the saved groups and their order are used. */
    public boolean isMinifyEnabled(Context context) {
        return prefs(context).contains(KEY);
    }

    /** Drops what is kept in memory, so the next loadGroups reads the saved groups. */
    public synchronized void refresh(Context context) {
        cache = null;
    }

    /** Forgets the kept groups after the apps of space uid changed. */
    public synchronized void clearCache(Context context, int uid) {
        cache = null;
    }

    public synchronized List<PreviewEntry> loadGroups(Context context) {
        if (cache == null) {
            cache = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(prefs(context).getString(KEY, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    PreviewEntry entry = new PreviewEntry(o.getInt("uid"), o.getString("name"), i);
                    cache.add(entry);
                }
            } catch (JSONException e) {
                cache.clear();
            }
        }
        return new ArrayList<>(cache);
    }

    public synchronized void saveGroups(Context context, List<PreviewEntry> groups) {
        JSONArray array = new JSONArray();
        try {
            for (PreviewEntry entry : groups) {
                JSONObject o = new JSONObject();
                o.put("uid", entry.getUid());
                o.put("name", entry.getName());
                array.put(o);
            }
        } catch (JSONException e) {
            return;
        }
        prefs(context).edit().putString(KEY, array.toString()).apply();
        cache = new ArrayList<>(groups);
    }

    /**
     * Brings the saved groups in line with the spaces that hold apps now: groups of emptied
     * spaces go, a new space gets a group with its default name at the end. The result is saved.
     */
    public List<PreviewEntry> mergeGroups(Context context, List<PreviewEntry> groups,
                                          SparseArray<List<GaltenorAppInfo>> appArray) {
        List<PreviewEntry> merged = new ArrayList<>();
        List<Integer> kept = new ArrayList<>();
        for (PreviewEntry entry : groups) {
            if (appArray.get(entry.getUid()) != null && !kept.contains(entry.getUid())) {
                merged.add(entry);
                kept.add(entry.getUid());
            }
        }
        for (int i = 0; i < appArray.size(); i++) {
            int uid = appArray.keyAt(i);
            if (!kept.contains(uid)) {
                merged.add(new PreviewEntry(uid, PreviewNames.getPreviewName(context, uid + 1),
                        merged.size()));
                kept.add(uid);
            }
        }
        saveGroups(context, merged);
        return merged;
    }
}
