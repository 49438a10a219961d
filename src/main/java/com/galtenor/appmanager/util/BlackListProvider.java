package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Package lists for the add-app screens: the "hot" apps offered first and the recommended apps.
 * The server configuration may deliver them in the "appsConfig" preferences (keys "hot_list" and
 * "recommend_list", package names joined with ';', like "black_list" there); without it the
 * built-in lists apply. load() reads them once, on the first run; the getters load on demand.
 */
public class BlackListProvider {
    private static final String PREFS = "appsConfig";
    private static final String KEY_HOT = "hot_list";
    private static final String KEY_RECOMMEND = "recommend_list";

    private static final String[] DEFAULT_HOT = {
            "com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo", "com.ss.android.ugc.aweme",
            "com.smile.gifmaker", "com.eg.android.AlipayGphone", "com.taobao.taobao",
            "com.xingin.xhs", "com.whatsapp", "com.facebook.katana"
    };
    private static final String[] DEFAULT_RECOMMEND = {
            "com.tencent.mm", "com.tencent.mobileqq", "com.ss.android.ugc.aweme", "com.smile.gifmaker",
            "com.sina.weibo", "com.xingin.xhs"
    };

    private static BlackListProvider instance;
    private String[] hotPackages;
    private List<String> recommendPackages;

    public static synchronized BlackListProvider getInstance() {
        if (instance == null) {
            instance = new BlackListProvider();
        }
        return instance;
    }

    /**
     * (Re)reads both lists.
     */
    public synchronized void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        hotPackages = split(prefs.getString(KEY_HOT, null), DEFAULT_HOT);
        recommendPackages = new ArrayList<>(Arrays.asList(
                split(prefs.getString(KEY_RECOMMEND, null), DEFAULT_RECOMMEND)));
    }

    public synchronized String[] getHotPackages(Context context) {
        if (hotPackages == null) {
            load(context);
        }
        return hotPackages.clone();
    }

    public synchronized List<String> getRecommendPackages(Context context) {
        if (recommendPackages == null) {
            load(context);
        }
        return new ArrayList<>(recommendPackages);
    }

    /**
     * The hot packages as a list, in order.
     */
    public List<String> getPackageList(Context context) {
        return new ArrayList<>(Arrays.asList(getHotPackages(context)));
    }

    private static String[] split(String joined, String[] defaults) {
        if (joined == null) {
            return defaults.clone();
        }
        List<String> out = new ArrayList<>();
        for (String s : joined.split(";")) {
            String pkg = s.trim();
            if (!TextUtils.isEmpty(pkg) && !out.contains(pkg)) {
                out.add(pkg);
            }
        }
        return out.toArray(new String[0]);
    }
}
