package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.platforms.StatisticsService;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every read and write goes through statisticsPrefs or iconPrefs, so one of the constructors that
 * takes names, or a ...WithContext call, must have set them first.
 */
public class StatisticsBySpImpl implements ConfigStore{

    /**
     * Main counter file. Nearly every ...WithContext method reassigns it to the file named
     * 'statistics', so after such a call it no longer points at a file named by the two-name
     * constructor.
     */
    SharedPreferences statisticsPrefs;
    /**
     * Holds per-name counters written by setNamedTriple and read by getValueByNameDefault. Only
     * the two-name constructor and initWithContext assign it, and closeWithContext empties it.
     */
    SharedPreferences iconPrefs;
    /**
     * Guards only the version-check block in initWithContext, so two threads calling it on one
     * instance run that check once.
     */
    private Object lock = new Object();
    /**
     * Kept per instance and not persisted, so each new instance repeats the version check on its
     * first initWithContext.
     */
    private boolean isFirstCheck = true;

    /**
     * Leaves both preference fields null. Any getter or setter called before initWithContext
     * throws NullPointerException on the null field.
     */
    public StatisticsBySpImpl(){

    }

    /**
     * Opens the two files under the given names in private mode (0). A later initWithContext
     * replaces both with the fixed names 'statistics' and 'statistics_icon', and the other
     * ...WithContext methods replace the main one.
     */
    public StatisticsBySpImpl(String statisticsName, String prefsName, Context context) {
        statisticsPrefs = context.getSharedPreferences(statisticsName, 0);
        iconPrefs = context.getSharedPreferences(prefsName, 0);
    }

    /**
     * A missing 'apkVersion' key reads as the default 324, so an absent key and a stored 324 take
     * the same branch. Example: stored 400, installed 410 and network up starts the upload service
     * and keeps the data. With the network down, the data is copied to the backup files, both
     * files are cleared and 410 is written.
     */
    @Override
    public void initWithContext(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics", 0);
        iconPrefs = context.getSharedPreferences("statistics_icon", 0);
        synchronized (lock) {
            // On the first check after a version change, upload the old statistics or back them up
            if (isFirstCheck) {
                Log.v("StatisticsBySpImpl", "init   isFirstCheck");
                int apkVersion = ApkInfoUser.getApkVersionCode(context);
                String apkVersionName = ApkInfoUser.getApkVersionName(context);
                int oldApkVersion = statisticsPrefs.getInt("apkVersion", 324);
                if (oldApkVersion == 324) {
                    // Writes 324 and its name explicitly so the key exists after this branch even
                    // when it was absent. In the network case the stored version stays 324, so the
                    // next instance takes this branch again unless attachWithContext has since
                    // stored the installed version.
                    statisticsPrefs.edit().putInt("apkVersion", 324).putString("apkVersionName", "2.6.2").apply();
                    if (PhoneInfoUser.isNetworkConnected(context)) {
                        Log.e("StatisticsBySpImpl", "install new version, old version is 324, net is ok, upload now!");
                        // The upload itself runs in StatisticsService. No counters are cleared on
                        // this path.
                        Intent intent = new Intent(context, StatisticsService.class);
                        intent.setAction("com.galtenor.kxqp.action.upload");
                        try {
                            // startService can throw, for example when the platform refuses to
                            // start a service from the background. The failure is only logged, and
                            // the check still ends by setting isFirstCheck.
                            context.startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("StatisticsBySpImpl", "StatisticsBySpImpl/init:" + e.toString());
                        }
                    } else {
                        Log.e("StatisticsBySpImpl", "install new version, old version is 324, no net, backup!");
                        // The backup must come before the clear below, because backupStatistics
                        // reads the current contents through getAll. Clearing first would back up
                        // an empty file.
                        backupStatistics(context);
                        // Within one commit, clear() is applied before the puts regardless of call
                        // order, so the new version and name survive the wipe.
                        statisticsPrefs.edit().clear().putInt("apkVersion", apkVersion).putString("apkVersionName", apkVersionName).apply();
                        // The icon file has no version key of its own, so it is only emptied.
                        iconPrefs.edit().clear().apply();
                    }
                } else if (apkVersion != oldApkVersion) {
                    Log.v("StatisticsBySpImpl", "apkVersion>>>" + apkVersion + "   oldApkVersion>>>" + oldApkVersion);
                    if (PhoneInfoUser.isNetworkConnected(context)) {
                        Log.e("StatisticsBySpImpl", "install new version, net is ok, upload now!");
                        Intent intent = new Intent(context, StatisticsService.class);
                        intent.setAction("com.galtenor.kxqp.action.upload");
                        try {
                            context.startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("StatisticsBySpImpl", "StatisticsBySpImpl/init:" + e.toString());
                        }
                    } else {
                        Log.e("StatisticsBySpImpl", "install new version, no net, backup!");
                        backupStatistics(context);
                        statisticsPrefs.edit().clear().putInt("apkVersion", apkVersion).putString("apkVersionName", apkVersionName).apply();
                        iconPrefs.edit().clear().apply();
                    }
                }
                // Set after all branches, so later calls on this instance skip the check but still
                // reopen the two files above.
                isFirstCheck = false;
            }
        }
    }

    // Copies both statistics stores into their backup preference files
    private void backupStatistics(Context context){
        // Backups go to two fixed-name files, one per source file.
        SharedPreferences backupStatisticsPrefs = context.getSharedPreferences("statistics_backup", 0);
        SharedPreferences backupIconPrefs = context.getSharedPreferences("statistics_icon_backup", 0);
        SharedPreferences.Editor editor = backupStatisticsPrefs.edit();
        // Clearing in the same editor makes the backup a full replacement of any earlier one
        // rather than a merge.
        editor.clear();
        // getAll returns a snapshot map, and each value is re-put with the setter matching its
        // type. Values of any other type, such as the string sets used for id tracking, match no
        // branch and are not copied.
        Map<String,?> keys = statisticsPrefs.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            String key = entry.getKey();
            Object value = entry.getValue();
            if(value instanceof Boolean)
                editor.putBoolean(key, (Boolean)value);
            else if(value instanceof Integer)
                editor.putInt(key, (int)value);
            else if(value instanceof Float)
                editor.putFloat(key, (float)value);
            else if(value instanceof Long)
                editor.putLong(key, (Long)value);
            else if(value instanceof String)
                editor.putString(key, ((String)value));
        }
        editor.apply();

        // Repeats the same typed copy for the icon file into its own backup file.
        editor = backupIconPrefs.edit();
        editor.clear();
        keys = iconPrefs.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            String key = entry.getKey();
            Object value = entry.getValue();
            if(value instanceof Boolean)
                editor.putBoolean(key, (Boolean)value);
            else if(value instanceof Integer)
                editor.putInt(key, (int)value);
            else if(value instanceof Float)
                editor.putFloat(key, (float)value);
            else if(value instanceof Long)
                editor.putLong(key, (Long)value);
            else if(value instanceof String)
                editor.putString(key, ((String)value));
        }
        editor.apply();
    }

    @Override
    public void setFilterWithContext(Context context, boolean isFilter) {
        statisticsPrefs = context.getSharedPreferences("statistics", 0);
        statisticsPrefs.edit().putBoolean("isFilter", isFilter).apply();
    }

    @Override
    public void loadWithContext(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics", 0);
        statisticsPrefs.edit().putInt("enterByIcon", 0).putInt("enterByMain", 0)
                .putInt("enterByShortcut", 0).apply();
    }

    @Override
    public void resetGetCountsWithContext(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics", 0);
        statisticsPrefs.edit().putInt("bdRsGet", 0).putInt("bdBannerGet", 0).putInt("bdIconGet", 0)
                .putInt("wdjBannerGet", 0).putInt("tryLuckyGet", 0).apply();
        // Per-gid keys can't be listed by pattern, so the gid set stored beside them supplies the
        // names. The set itself is removed after its entries.
        Set<String> otherIconGetGids = getOtherIconGetGids();
        if (otherIconGetGids != null && otherIconGetGids.size() > 0) {
            String[] gids = otherIconGetGids.toArray(new String[otherIconGetGids.size()]);
            for (int i = 0; i < gids.length; i++) {
                String gid = gids[i];
                statisticsPrefs.edit().remove("otherIconGet_" + gid).apply();
            }
            statisticsPrefs.edit().remove("otherIconGetGids").apply();
        }
        // Bands 1 to 55 are swept. For each band, channel index 0 and the powers of two 1, 2, 4 …
        // 128 are checked. So 'ChannelGet_5_16' is removed, but a key like 'ChannelGet_5_3' would
        // not be.
        for (int key = 1; key < 56; key++) {
            clearGetCounts(key);
            for (int i = 0; i <= 7; i++) {
                int value1 = 1 << i;
                // Keys are removed only when their stored value is positive, so zero or negative
                // entries stay.
                if (getChannelGetCount(key, value1) > 0)
                    statisticsPrefs.edit().remove("ChannelGet_" + key + "_" + value1).apply();
            }
            if (getChannelGetCount(key, 0) > 0)
                statisticsPrefs.edit().remove("ChannelGet_" + key + "_" + 0).apply();
            if (getIconGetCount(key) > 0)
                statisticsPrefs.edit().remove("iconGet_" + key).apply();
        }

        // Bands above 1000 are swept from 1001 up to 'maxSubCon' in the adSwitcher file. Example:
        // maxSubCon 1003 clears 1001, 1002 and 1003, while the default 1000 skips the loop. Only
        // the banner and rs keys are cleared for these bands, not channel or icon keys.
        SharedPreferences switcherPrefs = context.getSharedPreferences("adSwitcher", 0);
        int maxSubContainer = switcherPrefs.getInt("maxSubCon", 1000);
        if (maxSubContainer > 1000) {
            for (int container = 1001; container <= maxSubContainer; container++) {
                clearGetCounts(container);
            }
        }
    }

    @Override
    public void saveWithContext(Context context) {
        // Below API 11 the mode is 0. From 11 on, MODE_MULTI_PROCESS makes getSharedPreferences
        // reload the file when another process has changed it, so the counters cleared here are
        // current.
        statisticsPrefs = context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        statisticsPrefs.edit().putInt("bdRsGetSuccess", 0).putInt("bdBannerGetSuccess", 0)
                .putInt("bdIconGetSuccess", 0).putInt("bdTryLuckyGetSuccess", 0).apply();
        for(int key = 1; key < 56; key++){
            clearGetSuccessCounts(key);
            for(int i = 0; i <= 7; i++){
                // Math.pow gives the same 1, 2, 4 … 128 as the shift used in
                // resetGetCountsWithContext.
                int value1 = (int)Math.pow(2, i);
                if(getChannelGetSuccessCount(key, value1) > 0)
                    statisticsPrefs.edit().remove("ChannelGetSuccess_" + key + "_" + value1).apply();
            }
            if(getChannelGetSuccessCount(key, 0) > 0)
                statisticsPrefs.edit().remove("ChannelGetSuccess_" + key + "_" + 0).apply();
        }

        SharedPreferences switcherPrefs = context.getSharedPreferences("adSwitcher", 0);
        int maxSubContainer = switcherPrefs.getInt("maxSubCon", 1000);
        if(maxSubContainer > 1000){
            for(int container = 1001; container <= maxSubContainer; container++){
                clearGetSuccessCounts(container);
            }
        }
    }

    @Override
    public void releaseWithContext(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        statisticsPrefs.edit().putInt("outTryLuckyClick", 0).putInt("otherClick", 0).putInt("bdRsClick", 0)
                .putInt("bdBannerClick", 0).putInt("bdIconClick", 0).putInt("wdjBannerClick", 0)
                .putInt("tryLuckyClick", 0).apply();
        statisticsPrefs.edit().remove("wdjPkgs").apply();
        // Per-bid click keys are found through the 'otherBannerClickBids' set that
        // addOtherBannerClickBid fills. The set is removed after its entries.
        Set<String> otherBannerClickBids = getOtherBannerClickBids();
        if (otherBannerClickBids != null && otherBannerClickBids.size() > 0) {
            String[] bids = otherBannerClickBids.toArray(new String[otherBannerClickBids.size()]);
            for (int i = 0; i < bids.length; i++) {
                String bid = bids[i];
                statisticsPrefs.edit().remove("otherClick_" + bid).apply();
            }
            statisticsPrefs.edit().remove("otherBannerClickBids").apply();
        }
        for (int key = 1; key < 56; key++) {
            clearClickCounts(key);
            for (int i = 0; i <= 7; i++) {
                int value1 = (int) Math.pow(2, i);
                if (getChannelClickCount(key, value1) > 0)
                    statisticsPrefs.edit().remove("ChannelClick_" + key + "_" + value1).apply();
            }
            if (getChannelClickCount(key, 0) > 0)
                statisticsPrefs.edit().remove("ChannelClick_" + key + "_" + 0).apply();
            // Icon click keys use sub-indices 1 to 5 per band.
            for (int i = 1; i < 6; i++) {
                if (getIconClickCount(key, i) > 0) {
                    statisticsPrefs.edit().remove("iconClick_" + key + "_" + i).apply();
                }
            }
            // Splash click names are tracked per band in 'splashClickStatusCodes_<band>'. Example:
            // band 2 with set {pkgA} removes 'splashClickStatusCode_2_pkgA' and then
            // 'splashClickStatusCodes_2'.
            Set<String> splashClickStatusCodes = getSplashClickStatusCodes(key);
            if (splashClickStatusCodes != null && splashClickStatusCodes.size() > 0) {
                for (String packageName : splashClickStatusCodes) {
                    statisticsPrefs.edit().remove("splashClickStatusCode_" + key + "_" + packageName).apply();
                }
                statisticsPrefs.edit().remove("splashClickStatusCodes_" + key).apply();
            }
        }

        // For bands above 1000, only the banner and rs click families are cleared.
        SharedPreferences switcherPrefs = context.getSharedPreferences("adSwitcher", 0);
        int maxSubContainer = switcherPrefs.getInt("maxSubCon", 1000);
        if (maxSubContainer > 1000) {
            for (int container = 1001; container <= maxSubContainer; container++) {
                clearClickCounts(container);
            }
        }
    }

    @Override
    public void resetWithContext(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics", 0);
        statisticsPrefs.edit().putInt("otherIconShow", 0).putInt("otherBannerShow", 0)
                .putInt("ban1Show", 0).putInt("ban2Show", 0).putInt("bdRsShow", 0)
                .putInt("bdBannerShow", 0).putInt("bdIconShow", 0).putInt("wdjBannerShow", 0)
                .putInt("tryLuckyShow", 0).putInt("", 0).apply();
        // Filled by setNamedValue through addOtherBannerShowBid.
        Set<String> otherBannerShowBids = getOtherBannerShowBids();
        if (otherBannerShowBids != null && otherBannerShowBids.size() > 0) {
            String[] bids = otherBannerShowBids.toArray(new String[otherBannerShowBids.size()]);
            for (int i = 0; i < bids.length; i++) {
                String bid = bids[i];
                statisticsPrefs.edit().remove("otherBannerShow_" + bid).apply();
            }
            statisticsPrefs.edit().remove("otherBannerShowBids").apply();
        }
        // Filled by setOtherIconShowCount through addOtherIconShowGid.
        Set<String> otherIconShowGids = getOtherIconShowGids();
        if (otherIconShowGids != null && otherIconShowGids.size() > 0) {
            String[] gids = otherIconShowGids.toArray(new String[otherIconShowGids.size()]);
            for (int i = 0; i < gids.length; i++) {
                String gid = gids[i];
                statisticsPrefs.edit().remove("otherIconShow_" + gid).apply();
            }
            statisticsPrefs.edit().remove("otherIconShowGids").apply();
        }
        for (int key = 1; key < 56; key++) {
            clearShowCounts(key);
            for (int i = 0; i <= 7; i++) {
                int value1 = (int) Math.pow(2, i);
                if (getChannelShowCount(key, value1) > 0)
                    statisticsPrefs.edit().remove("ChannelShow_" + key + "_" + value1).apply();
            }
            if (getChannelShowCount(key, 0) > 0)
                statisticsPrefs.edit().remove("ChannelShow_" + key + "_" + 0).apply();
            // Removes the band's icon show key written by setIconShowCount, but only when it is
            // positive.
            if (getIconShowCount(key) > 0)
                statisticsPrefs.edit().remove("iconShow_" + key).apply();
            // Filled by setSplashShowStatusCodeCount. Each listed name's counter is removed, then
            // the set.
            Set<String> splashShowStatusCodes = getSplashShowStatusCodes(key);
            if (splashShowStatusCodes != null && splashShowStatusCodes.size() > 0) {
                for (String packageName : splashShowStatusCodes) {
                    statisticsPrefs.edit().remove("splashShowStatusCode_" + key + "_" + packageName).apply();
                }
                statisticsPrefs.edit().remove("splashShowStatusCodes_" + key).apply();
            }
        }

        SharedPreferences switcherPrefs = context.getSharedPreferences("adSwitcher", 0);
        int maxSubContainer = switcherPrefs.getInt("maxSubCon", 1000);
        if (maxSubContainer > 1000) {
            for (int container = 1001; container <= maxSubContainer; container++) {
                clearShowCounts(container);
            }
        }
    }

    @Override
    public void closeWithContext(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        statisticsPrefs.edit().remove("wdjPkgs").apply();
        iconPrefs.edit().clear().apply();
    }

    @Override
    public void attachWithContext(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics", 0);
        statisticsPrefs.edit().putLong("lastTimeToServer", System.currentTimeMillis()).apply();
        statisticsPrefs.edit().remove("forceUp").apply();
        int apkVersion = ApkInfoUser.getApkVersionCode(context);
        String apkVersionName = ApkInfoUser.getApkVersionName(context);
        statisticsPrefs.edit().putInt("apkVersion", apkVersion).putString("apkVersionName", apkVersionName).apply();
    }

    /**
     * Removes one band's banner get keys at three depths, plus its rs keys. Example for band 7:
     * 'bannerGet_7_2_3', 'bannerGet_7_2', 'bannerGet_7', 'rsGet_7_1' and the double-underscore
     * 'rsGet__7_1'.
     */
    private void clearGetCounts(int band){
        for (int i = 1; i < 9; i++) {
            for (int j = 1; j < 4; j++) {
                if (getValueByIntTriple(band, i, j) > 0)
                    statisticsPrefs.edit().remove("bannerGet_" + band + "_" + i + "_" + j).apply();
            }
            if (getValueByIntPair(band, i) > 0)
                statisticsPrefs.edit().remove("bannerGet_" + band + "_" + i).apply();
            // The bare band key is removed once, in the first pass, without reading its value.
            if(i == 1)
                statisticsPrefs.edit().remove("bannerGet_" + band).apply();
        }
        for (int i = 1; i <= 3; i++) {
            if (getRsGetCount(band, i) > 0)
                statisticsPrefs.edit().remove("rsGet_" + band + "_" + i).apply();
        }
        // The double-underscore keys form a separate family, read by getOldRsGetCount.
        for (int i = 1; i < 4; i++) {
            if (getOldRsGetCount(band, i) > 0)
                statisticsPrefs.edit().remove("rsGet__" + band + "_" + i).apply();
        }
    }

    /**
     * Uses the same layout as clearGetCounts for the 'bannerShow_', 'rsShow_' and 'rsShow__' keys.
     */
    private void clearShowCounts(int band){
        for (int i = 1; i < 9; i++) {
            for (int j = 1; j < 4; j++) {
                if (getBannerShowCountByPos(band, i, j) > 0)
                    statisticsPrefs.edit().remove("bannerShow_" + band + "_" + i + "_" + j).apply();
            }
            if (getBannerShowCount(band, i) > 0)
                statisticsPrefs.edit().remove("bannerShow_" + band + "_" + i).apply();
            if(i == 1)
                statisticsPrefs.edit().remove("bannerShow_" + band).apply();
        }
        for (int i = 1; i <= 3; i++) {
            if (getRsShowCount(band, i) > 0)
                statisticsPrefs.edit().remove("rsShow_" + band + "_" + i).apply();
        }
        for (int i = 1; i < 4; i++) {
            if (getOldRsShowCount(band, i) > 0)
                statisticsPrefs.edit().remove("rsShow__" + band + "_" + i).apply();
        }
    }

    /**
     * Uses the same layout as clearGetCounts for the 'bannerClick_', 'rsClick_' and 'rsClick__'
     * keys.
     */
    private void clearClickCounts(int band){
        for (int i = 1; i < 9; i++) {
            for (int j = 1; j < 4; j++) {
                if (getBannerClickCountByPos(band, i, j) > 0)
                    statisticsPrefs.edit().remove("bannerClick_" + band + "_" + i + "_" + j).apply();
            }
            if (getBannerClickCount(band, i) > 0)
                statisticsPrefs.edit().remove("bannerClick_" + band + "_" + i).apply();
            if(i == 1)
                statisticsPrefs.edit().remove("bannerClick_" + band).apply();
        }
        for (int i = 1; i <= 3; i++) {
            if (getRsClickCount(band, i) > 0)
                statisticsPrefs.edit().remove("rsClick_" + band + "_" + i).apply();
        }
        for (int i = 1; i < 4; i++) {
            if (getOldRsClickCount(band, i) > 0)
                statisticsPrefs.edit().remove("rsClick__" + band + "_" + i).apply();
        }
    }

    /**
     * Uses the same layout as clearGetCounts for the 'bannerGetSuccess_' and 'rsGetSuccess_' keys.
     */
    private void clearGetSuccessCounts(int band){
        for (int i = 1; i < 9; i++) {
            for (int j = 1; j < 4; j++) {
                if (getBannerGetSuccessCountByPos(band, i, j) > 0)
                    statisticsPrefs.edit().remove("bannerGetSuccess_" + band + "_" + i + "_" + j).apply();
            }
            if (getBannerGetSuccessCount(band, i) > 0)
                statisticsPrefs.edit().remove("bannerGetSuccess_" + band + "_" + i).apply();
            if(i == 1)
                statisticsPrefs.edit().remove("bannerGetSuccess_" + band).apply();
        }
        for (int i = 1; i <= 3; i++) {
            if (getRsGetSuccessCount(band, i) > 0)
                statisticsPrefs.edit().remove("rsGetSuccess_" + band + "_" + i).apply();
        }
        // Unlike the other three clear methods, this removes the double-underscore keys without
        // reading them first.
        for (int i = 1; i < 4; i++) {
            statisticsPrefs.edit().remove("rsGetSuccess__" + band + "_" + i).apply();
        }
    }

    @Override
    public long getTimestamp() {
        long lastTimeToServer = statisticsPrefs.getLong("lastTimeToServer", 0);
        if (lastTimeToServer == 0){
            lastTimeToServer = System.currentTimeMillis();
            statisticsPrefs.edit().putLong("lastTimeToServer", lastTimeToServer).apply();
        }
        return lastTimeToServer;
    }

    /**
     * A missing or zero 'interval_minute' means 60 minutes.
     */
    public int getIntervalMinute() {
        int minute = statisticsPrefs.getInt("interval_minute", 0);
        return minute == 0? 60: minute;
    }

    @Override
    public boolean isForceUp() {
        return statisticsPrefs.getBoolean("forceUp", false);
    }

    // Upload when the interval has passed, enough entries were counted, or an upload is forced
    @Override
    public boolean shouldUpload() {
        // Math.abs counts a clock moved backwards as elapsed time. With the default 60 minutes the
        // threshold is 3,600,000 ms. An upload is also due when main plus shortcut entries exceed
        // 10: 6 + 5 = 11 triggers it, exactly 10 does not.
        return Math.abs(System.currentTimeMillis() - getTimestamp()) >= getIntervalMinute() * 60 * 1000
                || getEnterByMainCount() + getEnterByShortcutCount() > 10 || isForceUp();
    }

    @Override
    public int getTryLuckyGetCount() {
        return statisticsPrefs.getInt("tryLuckyGet", 0);
    }

    @Override
    public int getTryLuckyClickCount() {
        return statisticsPrefs.getInt("tryLuckyClick", 0);
    }

    @Override
    public int getOutTryLuckyClickCount() {
        return statisticsPrefs.getInt("outTryLuckyClick", 0);
    }

    @Override
    public int getTryLuckyShowCount() {
        return statisticsPrefs.getInt("tryLuckyShow", 0);
    }

    @Override
    @Deprecated
    public int getBdBannerGetSuccessCount() {
        return statisticsPrefs.getInt("bdBannerGetSuccess", 0);
    }

    @Override
    public int getBdRsGetSuccessCount() {
        return statisticsPrefs.getInt("bdRsGetSuccess", 0);
    }

    @Override
    public int getBdIconGetSuccessCount() {
        return statisticsPrefs.getInt("bdIconGetSuccess", 0);
    }

    @Override
    public int getBdTryLuckyGetSuccessCount() {
        return statisticsPrefs.getInt("bdTryLuckyGetSuccess", 0);
    }

    @Override
    public Set<String> getOtherBannerClickBids() {
        return statisticsPrefs.getStringSet("otherBannerClickBids", null);
    }

    @Override
    public Set<String> getOtherIconShowGids() {
        return statisticsPrefs.getStringSet("otherIconShowGids", null);
    }

    /**
     * Copies the stored set into a new HashSet before adding. The set returned by getStringSet
     * must not be modified, and storing a new instance makes the change persist. Adding a bid
     * already present leaves the set as it was.
     */
    public void addOtherBannerShowBid(String bid) {
        Set<String> otherBannerShowBids = new HashSet<>(statisticsPrefs.getStringSet("otherBannerShowBids", new HashSet<String>()));
        otherBannerShowBids.add(bid);
        statisticsPrefs.edit().putStringSet("otherBannerShowBids", otherBannerShowBids).apply();
    }

    public void addOtherBannerClickBid(String bid) {
        Set<String> otherBannerClickBids = new HashSet<>(statisticsPrefs.getStringSet("otherBannerClickBids", new HashSet<String>()));
        otherBannerClickBids.add(bid);
        statisticsPrefs.edit().putStringSet("otherBannerClickBids", otherBannerClickBids).apply();
    }

    public void addOtherIconShowGid(String gid) {
        Set<String> otherIconShowGids = new HashSet<>(statisticsPrefs.getStringSet("otherIconShowGids", new HashSet<String>()));
        otherIconShowGids.add(gid);
        statisticsPrefs.edit().putStringSet("otherIconShowGids", otherIconShowGids).apply();
    }

    /**
     * Uses the same copy-then-put pattern with a per-band key. The 'status' argument receives the
     * package name passed in by setSplashShowStatusCodeCount.
     */
    public void addSplashShowStatusCode(String status, int splashStatusCodeKey) {
        Set<String> splashShowStatusCodesOri = statisticsPrefs.getStringSet("splashShowStatusCodes_" + splashStatusCodeKey, null);
        Set<String> splashShowStatusCodes = new HashSet<>();
        if (splashShowStatusCodesOri != null) {
            splashShowStatusCodes.addAll(splashShowStatusCodesOri);
        }
        splashShowStatusCodes.add(status);
        statisticsPrefs.edit().putStringSet("splashShowStatusCodes_" + splashStatusCodeKey, splashShowStatusCodes).apply();
    }

    /**
     * Is the click counterpart, filled from setSplashClickStatusCodeCount and read by
     * releaseWithContext.
     */
    public void addSplashClickStatusCode(String status, int splashStatusCodeKey) {
        Set<String> splashClickStatusCodesOri = statisticsPrefs.getStringSet("splashClickStatusCodes_" + splashStatusCodeKey, null);
        Set<String> splashClickStatusCodes = new HashSet<>();
        if (splashClickStatusCodesOri != null) {
            splashClickStatusCodes.addAll(splashClickStatusCodesOri);
        }
        splashClickStatusCodes.add(status);
        statisticsPrefs.edit().putStringSet("splashClickStatusCodes_" + splashStatusCodeKey, splashClickStatusCodes).apply();
    }

    @Override
    public int getBdRsShowCount() {
        return statisticsPrefs.getInt("bdRsShow", 0);
    }

    @Override
    @Deprecated
    public int getLegacyBannerGetSuccessCount(int band) {
        return statisticsPrefs.getInt("bannerGetSuccess_" + band, 0);
    }

    @Override
    public int getOldRsGetCount(int band, int index) {
        return statisticsPrefs.getInt("rsGet__" + band + "_" + index, 0);
    }

    @Override
    public int getRsShowCount(int band, int index) {
        int rsShowCount = statisticsPrefs.getInt("rsShow_" + band + "_" + index, 0);
        if (rsShowCount > 0)
            Log.d("StatisticsBySpImpl", "ZMKJTEST getRsShowCount : splashAdPos = " + index + ", adpt = "
                                        + band + ", rsShowCount = " + rsShowCount);
        return rsShowCount;
    }

    @Override
    public int getOldRsShowCount(int band, int index) {
        return statisticsPrefs.getInt("rsShow__" + band + "_" + index, 0);
    }

    @Override
    public int getRsGetSuccessCount(int band, int index) {
        int rsGetSuccessCount = statisticsPrefs.getInt("rsGetSuccess_" + band + "_" + index, 0);
        if (rsGetSuccessCount > 0)
            Log.d("StatisticsBySpImpl", "ZMKJTEST getRsGetSuccessCount : splashAdPos = " + index + ", adpt = "
                                        + band + ", rsGetSuccessCount = " + rsGetSuccessCount);
        return rsGetSuccessCount;
    }

    @Override
    public int getOldRsGetSuccessCount(int band, int index) {
        return statisticsPrefs.getInt("rsGetSuccess__" + band + "_" + index, 0);
    }

    @Override
    public int getPosCount(int band, int index) {
        return statisticsPrefs.getInt("pos_" + band + "_" + index, 0);
    }

    @Override
    public int getChannelClickCount(int band, int index) {
        return statisticsPrefs.getInt("ChannelClick_" + band + "_" + index, 0);
    }

    @Override
    public int getChannelShowCount(int band, int index) {
        return statisticsPrefs.getInt("ChannelShow_" + band + "_" + index, 0);
    }

    @Override
    public int getChannelGetCount(int band, int index) {
        return statisticsPrefs.getInt("ChannelGet_" + band + "_" + index, 0);
    }

    @Override
    public int getChannelGetSuccessCount(int band, int index) {
        return statisticsPrefs.getInt("ChannelGetSuccess_" + band + "_" + index, 0);
    }

    @Override
    public int getIconClickCount(int band, int index) {
        return statisticsPrefs.getInt("iconClick_" + band + "_" + index, 0);
    }

    @Override
    public int getValueByIntPair(int band, int index) {
        return statisticsPrefs.getInt("bannerGet_"+band+"_"+index, 0);
    }

    @Override
    public int getValueByIntTriple(int band,int channelApi, int adPosition) {
        return statisticsPrefs.getInt("bannerGet_"+band+"_"+channelApi+"_"+adPosition,0);
    }

    @Override
    public int getValueByName(String packageName) {
        try {
            return statisticsPrefs.getInt("otherBannerShow_" + packageName, 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getOtherShowCount: " + e.getMessage());
        }
        return 0;
    }

    @Override
    public int getValueByNameDefault(String packageName, int id) {
        return iconPrefs.getInt(packageName+"_"+id,0);
    }

    @Override
    public int getBannerShowCount(int band, int index) {
        try {
            return statisticsPrefs.getInt("bannerShow_" + band + "_" + index, 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getBannerShowCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getBannerShowCountByPos(int band, int channelApi, int adPosition) {
        try {
            return statisticsPrefs.getInt("bannerShow_"+band+"_"+channelApi+"_"+adPosition,0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getBannerShowCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getOtherClickCount(String bid) {
        try {
            return statisticsPrefs.getInt("otherClick_" + bid, 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getOtherClickCount: " + e.getMessage());
        }
        return 0;
    }

    @Override
    @Deprecated
    public int getLegacyBannerGetCount(int band) {
        return statisticsPrefs.getInt("bannerGet_" + band, 0);
    }

    @Override
    public int getBannerClickCount(int band, int index) {
        try {
            return statisticsPrefs.getInt("bannerClick_" + band + "_" + index, 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getBannerClickCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getBannerClickCountByPos(int band, int channelApi, int adPosition) {
        try {
            return statisticsPrefs.getInt("bannerClick_"+band+"_"+channelApi+"_"+adPosition,0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getBannerClickCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getOtherIconGetCount(String bid) {
        try {
            return statisticsPrefs.getInt("otherIconGet_" + bid, 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getOtherIconGetCount: " + e.getMessage());
        }
        return 0;
    }

    @Override
    public void setIconShowCount(int count, int boffset) {
        statisticsPrefs.edit().putInt("iconShow_"+boffset,count).apply();
    }

    @Override
    public int getBdIconGetCount() {
        try {
            return statisticsPrefs.getInt("bdIconGet", 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getBdIconGetCount: " + e.getMessage());
        }
        return 0;
    }

    @Override
    public int getBdIconShowCount() {
        try {
            return statisticsPrefs.getInt("bdIconShow", 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getBdIconShowCount: " + e.getMessage());
        }
        return 0;
    }

    @Override
    public int getWdjBannerGetCount() {
        try {
            return statisticsPrefs.getInt("wdjBannerGet", 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getWdjBannerGetCount: " + e.getMessage());
        }
        return 0;
    }

    @Override
    public int getWdjBannerClickCount() {
        return statisticsPrefs.getInt("wdjBannerClick", 0);
    }

    @Override
    public int getWdjBannerShowCount() {
        try {
            return statisticsPrefs.getInt("wdjBannerShow", 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getWdjBannerShowCount: " + e.getMessage());
        }
        return 0;
    }

    @Override
    public Set<String> getWdjPkgs() {
        try {
            return statisticsPrefs.getStringSet("wdjPkgs", null);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getWdjDownloadCount: " + e.getMessage());
        }
        return null;
    }

    @Override
    public Set<String> getOtherBannerShowBids() {
        return statisticsPrefs.getStringSet("otherBannerShowBids", null);
    }

    @Override
    public Set<String> getOtherIconGetGids() {
        try {
            return statisticsPrefs.getStringSet("otherIconGetGids", null);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getOtherIconGetGids: " + e.getMessage());
        }
        return null;
    }

    @Override
    public Set<String> getSplashShowStatusCodes(int key) {
        return statisticsPrefs.getStringSet("splashShowStatusCodes_" + key, null);
    }

    @Override
    public Set<String> getSplashClickStatusCodes(int key) {
        return statisticsPrefs.getStringSet("splashClickStatusCodes_" + key, null);
    }

    @Override
    public int getOtherIconShowTotal() {
        try {
            return statisticsPrefs.getInt("otherIconShow", 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getOtherIconShowCount: " + e.getMessage());
        }
        return 0;
    }

    @Override
    public int getEnterByMainCount() {
        return statisticsPrefs.getInt("enterByMain", 0);
    }

    @Override
    public int getEnterByShortcutCount() {
        return statisticsPrefs.getInt("enterByShortcut", 0);
    }

    @Override
    public int getEnterByIconCount() {
        return statisticsPrefs.getInt("enterByIcon", 0);
    }

    @Override
    public int getBdRsClickCount() {
        return statisticsPrefs.getInt("bdRsClick", 0);
    }

    @Override
    public int getDoubleAppCount() {
        return statisticsPrefs.getInt("doubleApp", 0);
    }

    @Override
    public int getMultiSpaceCount() {
        return statisticsPrefs.getInt("multiSpace", 0);
    }

    @Override
    @Deprecated
    public int getBdBannerGetCount() {
        return statisticsPrefs.getInt("bdBannerGet", 0);
    }

    @Override
    public int getOtherBannerShowTotal() {
        return statisticsPrefs.getInt("otherBannerShow", 0);
    }

    @Override
    @Deprecated
    public int getBdBannerShowCount() {
        return statisticsPrefs.getInt("bdBannerShow", 0);
    }

    @Override
    public int getBan2ShowCount() {
        return statisticsPrefs.getInt("ban2Show", 0);
    }

    @Override
    public int getBan1ShowCount() {
        return statisticsPrefs.getInt("ban1Show", 0);
    }

    @Override
    @Deprecated
    public int getBdBannerClickCount() {
        return statisticsPrefs.getInt("bdBannerClick", 0);
    }

    @Override
    public int getOtherClickTotal() {
        try {
            return statisticsPrefs.getInt("otherClick", 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getOtherClickCount: " + e.getMessage());
        }
        return 0;
    }

    @Override
    public int getBdRsGetCount() {
        return statisticsPrefs.getInt("bdRsGet", 0);
    }

    @Override
    public int getIconGetCount(int band) {
        return statisticsPrefs.getInt("iconGet_" + band, 0);
    }

    @Override
    public int getIconShowCount(int band) {
        return statisticsPrefs.getInt("iconShow_" + band, 0);
    }

    @Override
    public int getBdIconClickCount() {
        try {
            return statisticsPrefs.getInt("bdIconClick", 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getBdIconClickCount: " + e.getMessage());
        }
        return 0;
    }

    @Override
    @Deprecated
    public int getLegacyBannerShowCount(int band) {
        try {
            return statisticsPrefs.getInt("bannerShow_" + band, 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getBannerShowCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getBannerGetSuccessCount(int band, int index) {
        return statisticsPrefs.getInt("bannerGetSuccess_"+band+"_"+index,0);
    }

    @Override
    public int getBannerGetSuccessCountByPos(int band, int channelApi, int adPosition) {
        return statisticsPrefs.getInt("bannerGetSuccess_"+band+"_"+channelApi+"_"+adPosition,0);
    }

    @Override
    public int getOtherIconShowCount(String bid) {
        try {
            return statisticsPrefs.getInt("otherIconShow_" + bid, 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getOtherIconShowCount: " + e.getMessage());
        }
        return 0;
    }

    @Override
    @Deprecated
    public int getLegacyBannerClickCount(int band) {
        try {
            return statisticsPrefs.getInt("bannerClick_" + band, 0);
        } catch (Exception e){
            Log.e("StatisticsBySpImpl", "getBannerClickCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getRsClickCount(int band, int index) {
        int rsClickCount = statisticsPrefs.getInt("rsClick_" + band + "_" + index, 0);
        if (rsClickCount > 0)
            Log.d("StatisticsBySpImpl", "ZMKJTEST getRsClickCount : splashAdPos = " + index + ", adpt = "
                                        + band + ", rsClickCount = " + rsClickCount);
        return rsClickCount;
    }

    @Override
    public int getSplashShowStatusCodeCount(String packageName, int id) {
        return statisticsPrefs.getInt("splashShowStatusCode_"+id+"_"+packageName, 0);
    }

    @Override
    public int getOldRsClickCount(int band, int index) {
        return statisticsPrefs.getInt("rsClick__" + band + "_" + index, 0);
    }

    @Override
    public int getSplashClickStatusCodeCount(String packageName, int id) {
        return statisticsPrefs.getInt("splashClickStatusCode_"+id+"_"+packageName, 0);
    }

    @Override
    public int getRsGetCount(int band, int index) {
        int rsGetCount = statisticsPrefs.getInt("rsGet_" + band + "_" + index, 0);
        if (rsGetCount > 0)
            Log.d("StatisticsBySpImpl", "ZMKJTEST getRsGetCount : splashAdPos = " + index + ", adpt = "
                                        + band + ", rsGetCount = " + rsGetCount);
        return rsGetCount;
    }

    @Override
    public void setIntFlag(int flag) {
        statisticsPrefs.edit().putInt("enterByMain", flag).apply();
    }

    @Override
    public void setEnterByIconCount(int flag) {
        statisticsPrefs.edit().putInt("enterByIcon", flag).apply();
    }

    @Override
    public void setBdIconGetCount(int flag) {
        statisticsPrefs.edit().putInt("bdIconGet", flag).apply();
    }

    @Override
    public void setOtherIconShowTotal(int flag) {
        statisticsPrefs.edit().putInt("otherIconShow", flag).apply();
    }

    @Override
    public void setDoubleAppCount(int flag) {
        statisticsPrefs.edit().putInt("doubleApp", flag).apply();
    }

    @Override
    public void setMultiSpaceCount(int flag) {
        statisticsPrefs.edit().putInt("multiSpace", flag).apply();
    }

    @Override
    public void setQuadValue(int recover, int banner, int channel, int position) {
        statisticsPrefs.edit().putInt(
                "bannerGet_" + banner + "_" + channel + "_" + position, recover
        ).apply();
    }

    @Override
    public void setBannerClickCount(int recover, int banner, int channel, int position) {
        statisticsPrefs.edit().putInt(
                "bannerClick_" + banner + "_" + channel + "_" + position, recover
        ).apply();
    }

    @Override
    public void setBannerGetSuccessCount(int recover, int banner, int channel, int position) {
        statisticsPrefs.edit().putInt(
                "bannerGetSuccess_" + banner + "_" + channel + "_" + position, recover
        ).apply();
    }

    @Override
    public void setBannerShowCount(int recover, int banner, int channel, int position) {
        statisticsPrefs.edit().putInt(
                "bannerShow_" + banner + "_" + channel + "_" + position, recover
        ).apply();
    }

    @Override
    public void setNamedValue(String packageName, int id) {
        if (packageName != null && packageName.length() != 0) {
            statisticsPrefs.edit().putInt("otherBannerShow_" + packageName, id).apply();
            addOtherBannerShowBid(packageName);
        }
    }

    @Override
    public void setOtherIconShowCount(String packageName, int id) {
        statisticsPrefs.edit().putInt("otherIconShow_" + packageName, id).apply();
        addOtherIconShowGid(packageName);
    }

    @Override
    public void setOtherClickCount(String packageName, int id) {
        if (packageName != null && packageName.length() != 0) {
            statisticsPrefs.edit().putInt("otherClick_" + packageName, id).apply();
            addOtherBannerClickBid(packageName);
        }
    }

    @Override
    public void setSplashShowStatusCodeCount(String packageName, int band, int id) {
        statisticsPrefs.edit().putInt("splashShowStatusCode_" + band + "_" + packageName, id).apply();
        addSplashShowStatusCode(packageName, band);
    }

    @Override
    public void setSplashClickStatusCodeCount(String packageName, int band, int id) {
        statisticsPrefs.edit().putInt("splashClickStatusCode_" + band + "_" + packageName, id).apply();
        addSplashClickStatusCode(packageName, band);
    }

    @Override
    public void setNamedTriple(String packageName, int band, int id) {
        iconPrefs.edit().putInt(packageName+"_"+band,id).apply();
    }

    @Override
    public void setBooleanFlag(boolean flag) {
        statisticsPrefs.edit().putBoolean("forceUp", flag).apply();
    }

    @Override
    public void setRsClickCount(int recover, int banner, int channel) {
        if (channel == 0)
            return;
        statisticsPrefs.edit().putInt(
                "rsClick_" + banner + "_" + channel, recover
        ).apply();
        int rsClickCount = getRsClickCount(banner, channel);
        if (rsClickCount > 0)
            Log.d("StatisticsBySpImpl", "ZMKJTEST setRsClickCount splashAdPos = " + channel + ", adpt = "
                                        + banner + ", rsClickCount = " + rsClickCount);
    }

    @Override
    public void setRsGetCount(int recover, int banner, int channel) {
        if (channel == 0)
            return;
        statisticsPrefs.edit().putInt(
                "rsGet_" + banner + "_" + channel, recover
        ).apply();
        int rsGetCount = getRsGetCount(banner, channel);
        if (rsGetCount > 0)
            Log.d("StatisticsBySpImpl", "ZMKJTEST setRsGetCount ：splashAdPos =  " + channel + ", adpt = "
                                        + banner + ", rsGetCount = " + rsGetCount);
    }

    @Override
    public void setRsGetSuccessCount(int recover, int banner, int channel) {
        if (channel == 0)
            return;
        statisticsPrefs.edit().putInt(
                "rsGetSuccess_" + banner + "_" + channel, recover
        ).apply();
        int rsGetSuccessCount = getRsGetSuccessCount(banner, channel);
        if (rsGetSuccessCount > 0)
            Log.d("StatisticsBySpImpl", "ZMKJTEST setRsGetSuccessCount : splashAdPos = " + channel + ", adpt = "
                                        + banner + ", rsGetSuccessCount = " + rsGetSuccessCount);
    }

    @Override
    public void setIconClickCount(int recover, int banner, int channel) {
        statisticsPrefs.edit().putInt(
                "iconClick_" + banner + "_" + channel, recover
        ).apply();
    }

    @Override
    public void setRsShowCountWithAdPos(int recover, int banner, int channel) {
        if (channel == 0)
            return;
        statisticsPrefs.edit().putInt(
                "rsShow_" + banner + "_" + channel, recover
        ).apply();
        int rsShowCount = getRsShowCount(banner, channel);
        if (rsShowCount > 0)
            Log.d("StatisticsBySpImpl", "ZMKJTEST setRsShowCountWithAdPos : splasAdPos = " + channel + ", adpt = "
                                        + banner + ", rsShowCount = " + rsShowCount);
    }
}
