/*
 * Builds the app lists shown when searching for a game to add: a hot list drawn from the
 * provider's hot packages and limited by a ten-entry record of accepted hot packages, and a local
 * list of launchable installed apps. Both lists are static and shared. loadHotList and
 * loadLocalList are synchronized on the class; each clears its list, refills it in place, then
 * notifies the single registered SearchDoneCallback. On both paths packages pass through
 * isExcludedPackage and buildAppInfo, and each entry gets an index letter from the pinyin of its
 * label. The two recommend methods instead return new lists with labels and icons loaded from
 * installed package info.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.PinyinHelper;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.config.AccountChecker;
import com.galtenor.kxqp.config.CompatPackages;
import com.galtenor.kxqp.swipe.AppListLoader;
import com.galtenor.appmanager.util.BlackListProvider;
import com.galtenor.appmanager.util.GuideAddUtil;
import com.galtenor.appmanager.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchGameListUtil {
    /**
     * Refilled in place by loadHotList, so anyone holding this reference sees it emptied and then
     * rebuilt; volatile covers only the reference, not the list contents.
     */
    public static volatile List<GameInfo> hotList = new ArrayList<>();
    public static volatile List<GameInfo> localList = new ArrayList<>();

    /**
     * Single shared listener, replaced by each setCallback call; both load methods notify it at
     * their end when it is non-null.
     */
    private static SearchDoneCallback callback;

    public static List<GameInfo> getHotList() {
        return hotList;
    }

    /**
     * Returns at most one entry, for the fixed package below, with its label and icon loaded; if
     * that package is not installed the list is empty.
     */
    public static List<GameInfo> getWeChatRecommendList(Context context) {
        LogUtil.d("SearchGameListUtil", "getRecommMM: ");
        List<GameInfo> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo mPkgInfo = pm.getPackageInfo("com.tencent.mm", 0);
            if (mPkgInfo != null) {
                GameInfo appInfo = new GameInfo();
                appInfo.pkg = "com.tencent.mm";
                appInfo.appName = mPkgInfo.applicationInfo.loadLabel(pm).toString();
                appInfo.icon = mPkgInfo.applicationInfo.loadIcon(pm);
                list.add(appInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("SearchGameListUtil", "getPackageNameList: end");
        return list;
    }

    /**
     * Returns up to max installed recommended packages in provider order, skipping any on the
     * guide exclusion list. An empty list comes back when max is zero or negative, or when the
     * account check reports a limit. For example, with max 2 and recommended packages A, B, C
     * where B is not installed, the result is A and C.
     */
    public static List<GameInfo> getRecommendList(Context context, int max) {
        if (max <= 0) {
            return Collections.emptyList();
        }

        if (AccountChecker.isLimited(context)) {
        return Collections.emptyList();
    }
        LogUtil.d("SearchGameListUtil", "getRecommendAppInfoList: context = " + context + " num = " + max);
        List<String> list = BlackListProvider.getInstance().getRecommendPackages(context);
        List<GameInfo> appInfoList = new ArrayList<>();

        List<String> recommendExclusionList = GuideAddUtil.getInstance().getExcludedPackages(context);

        PackageManager pm = context.getPackageManager();
        for (String pkgName : list) {
            if (recommendExclusionList.contains(pkgName)) {
                continue;
            }
            // A package that is not installed throws NameNotFoundException and is skipped
            // silently, so it does not count toward max.
            try {
              PackageInfo mPkgInfo = pm.getPackageInfo(pkgName, 0);
                if (mPkgInfo != null) {
                    GameInfo appInfo = new GameInfo();
                    appInfo.pkg = pkgName;
                    appInfo.appName = mPkgInfo.applicationInfo.loadLabel(pm).toString();
                    appInfo.icon = mPkgInfo.applicationInfo.loadIcon(pm);
                    appInfoList.add(appInfo);
                    if (appInfoList.size() == max) {
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("SearchGameListUtil", "getPackageNameList: end");
        return appInfoList;
    }

    public static void setCallback(SearchDoneCallback callback) {
        SearchGameListUtil.callback = callback;
    }

    /**
     * Record of accepted hot packages, holding up to ten, filled by isHotEligible; nothing in this
     * class clears it, so it outlives each loadHotList call.
     */
    public static final LinkedList<String> recentPackages = new LinkedList<String>();

    /**
     * Rebuilds hotList from the provider's hot packages in their order, skipping repeats and
     * uninstalled packages, and notifies the callback at the end. It runs on the calling thread
     * and queries the package manager for each entry.
     */
    public static synchronized void loadHotList(Context context) {
        LogUtil.d("SearchGameListUtil", "getHotListForAddGame: ");
        hotList.clear();
        String[] hots = BlackListProvider.getInstance().getHotPackages(context);
        Map<String, String> check = new HashMap<>();
        PinyinHelper helper = PinyinHelper.getInstance();
        for (int i = 0; i < hots.length; i++) {
            // check records only packages that built successfully, so a repeated package that
            // failed the first time is tried again and fails again.
            if (check.containsKey(hots[i])) {
                continue;
            }
            try {
                String s = hots[i];
                GameInfo app = buildAppInfo(context, s);
                if (app != null) {
                    check.put(s, s);
                    String letter;
                    if (helper != null) {
                        // The index letter is the upper-cased first pinyin character of the label,
                        // for example W for a label whose pinyin starts with w; anything outside
                        // A-Z becomes #. An empty pinyin string throws here, and the catch below
                        // drops the entry. With no helper, no letter is set.
                        letter = helper.toPinyin(app.appName).substring(0, 1).toUpperCase();
                        app.setLetter(letter.matches("[A-Z]") ? letter.toUpperCase() : "#");

                    }
                    //判断包名是不是在最近10个中
                    boolean isHotSearchValid = isHotEligible(context, app.pkg);
                    if (isHotSearchValid) {
                        hotList.add(app);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("SearchGameListUtil", "getHotListForAddGame: mSearchDoneCallback=" + callback);
        if (callback != null) {
            callback.onHotListLoaded();
        }
    }
    /**
     * Returns true for packages that must stay out of the lists: null, this app itself, the
     * package stored under ext_app_info, anything in the install apk list, and any blacklist
     * match.
     */
    public static boolean isExcludedPackage(Context context, String packageName) {
        if (null == packageName) {
            return true;
        }

        if (TextUtils.equals(context.getPackageName(), packageName)) {
            return true;
        }

        String pkg = PrefsHelper.getString(context, "ext_app_info", "pkg", null);
        if (pkg != null && pkg.equals(packageName)) {
            return true;
        }

       ArrayList<String> apkList = AppHelper.getInstallApkList(context);
        if (apkList != null && apkList.size() > 0) {
            for (String s : apkList) {
                if (TextUtils.equals(s, packageName)) {
                    return true;
                }
            }
        }
        String blackList = context.getSharedPreferences("appsConfig", 0).getString("black_list", null);

        // Without a stored black_list preference only exact matches against the built-in package
        // names count; a stored list is split on semicolons and matched as substrings, so an entry
        // foo excludes com.foo.game.
        if (blackList == null) {
            // 未配置黑名单时使用内置包名列表
            String[] blstr = CompatPackages.PACKAGE_NAMES;
            for (String p : blstr) {
                if (packageName.equals(p)) {
                    return true;
                }
            }
        } else {
            String[] blackLists = blackList.split(";");
            for (String s : blackLists) {
                if (packageName.contains(s)) {
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Accepts a package only if it is not excluded and fits the ten-entry record. Until ten
     * packages are recorded, any hot package passes and is added; once ten exist, only recorded
     * ones pass. For example, with eleven eligible hot packages on the first load, the first ten
     * are kept and the eleventh is rejected. Later loads keep the same ten even if the provider's
     * order changes.
     */
    private static boolean isHotEligible(Context context, String packageName) {
        if (null == packageName) {
            return false;
        }
        //首先排除不允许添加的包
        if (isExcludedPackage(context, packageName)) {
            return false;
        }
        //如果已记满10个 则检测能否命中
        if (recentPackages.size() >= 10) {
            return recentPackages.contains(packageName);
        } else {
            //如果没记满 则检测是否在热门列表中 并且记录
            String[] hots = BlackListProvider.getInstance().getHotPackages(context);
            for (int i = 0; i < hots.length; i++) {
                if(packageName.equals(hots[i])){
                    if (recentPackages.size() < 10) {
                        //有空余 继续记录
                        if (!recentPackages.contains(hots[i])) {
                            recentPackages.add(hots[i]);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns null when the package is not installed or has no label. Otherwise it returns a
     * GameInfo with the label, the version name, the version code as a string and placeholder
     * defaults. The icon stays null here, unlike in the recommend methods.
     */
    private static GameInfo buildAppInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pieces = null;
        try {
            pieces = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        String appName = null;
        String appVersion = null;
        int versionCode = 0;
        if (pieces != null) {
            appName = pieces.applicationInfo.loadLabel(pm).toString();
            appVersion = pieces.versionName;
            versionCode = pieces.versionCode;
        }
        if (appName == null) {
            return null;
        }

        String appPackageName = packageName;
        // The identity is the decimal hash of label plus package name, so the same pair always
        // gives the same identity and a change of label changes it.
        String identity = "" + (appName + packageName).hashCode();

        GameInfo gameInfo = new GameInfo(identity, appVersion, "0", appName, appPackageName, 5, 1, 0, 1);

        gameInfo.versionCode = "" + versionCode;
        gameInfo.icon = null;
        gameInfo.status = 1;
        gameInfo.desc = "";
        gameInfo.summary = "";
        gameInfo.category = "";
        gameInfo.tag = "";
        gameInfo.sortOrder = 0;
        gameInfo.selected = false;
        gameInfo.size = "0";
        gameInfo.timestamp = 0L;
        gameInfo.url = "";
        gameInfo.count = 0;
        gameInfo.score = 0;
        gameInfo.isNew = false;
        gameInfo.iconUrl = "";
        gameInfo.extra = "";
        gameInfo.type = 1;
        gameInfo.version = "1";

        gameInfo.extraInfo = null;

        return gameInfo;
    }

    public static List<GameInfo> getLocalList() {
        return localList;
    }

    /**
     * Rebuilds localList from the installed apps, falling back to the provider's hot packages when
     * the loader returns none, and keeps only launchable, non-excluded, non-filtered apps.
     * prepareApps runs before the loop that calls isFiltered, release runs after it, and the
     * callback fires last.
     */
    public static synchronized void loadLocalList(Context context) {

        localList.clear();
        List<ApplicationInfo> appInfoList = AppListLoader.getInstalledApps(context);
        LogUtil.d("SearchGameListUtil", "getCommonListForAddGame: appInfoList.size()=" + appInfoList.size());
        String[] pkgs = BlackListProvider.getInstance().getHotPackages(context);
        AppListLoader.prepareApps(context);
        int size;

        // size follows whichever source the loop reads from, so index i is always valid for that
        // source.
        if (appInfoList != null && appInfoList.size() > 0) {
            size = appInfoList.size();
        } else{
            size = pkgs.length;
        }
        for (int i = 0; i < size; i++) {
            try {
                PackageManager pm = context.getPackageManager();

                ApplicationInfo thisAppInfo;
                if (appInfoList != null && appInfoList.size() > 0) {
                    thisAppInfo = appInfoList.get(i);
                } else {
                    try {
                        // In the fallback path, a hot package that is not installed is skipped.
                        thisAppInfo = pm.getApplicationInfo(pkgs[i], 0);
                    } catch (Exception ex) {
                        continue;
                    }
                }

                PackageInfo pieces = null;
                pieces = pm.getPackageInfo(thisAppInfo.packageName, 0);

                // A failure for one app, including a missing package, is caught by the outer catch
                // and logged, and the loop moves on to the next app.
                if (pieces == null || isExcludedPackage(context, thisAppInfo.packageName) || AppListLoader.isFiltered(thisAppInfo)) {
                    continue;
                }

                String packageName = pieces.packageName;

                GameInfo app = buildAppInfo(context, packageName);
                if (app != null) {
                    String letter = PinyinHelper.getInstance().toPinyin(app.appName).substring(0, 1).toUpperCase();
                    app.setLetter(letter.matches("[A-Z]") ? letter.toUpperCase() : "#");
                    try {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        // Only apps with a launch intent are added to the list.
                        if (intent != null) {
                            localList.add(app);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                LogUtil.e("SearchGameListUtil", "searchLocalApp: has exception 2 = " + e.getMessage());
            }
        }

        AppListLoader.release();

        if (callback != null) {
            callback.onLocalListLoaded();
        }
        LogUtil.d("SearchGameListUtil", "getCommonListForAddGame: mLocalList=" + localList.size() + ", " +  callback);
    }

    /**
     * Both methods run synchronously on the thread that executed the matching load method.
     */
    public interface SearchDoneCallback {
        void onHotListLoaded();

        void onLocalListLoaded();
    }
}
