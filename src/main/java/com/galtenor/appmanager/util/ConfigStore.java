/*
 * Declares a store of counters, string sets, a timestamp and flags that callers read and write
 * through int tuples, names and Android Context arguments. Most getters return an int count, and
 * several take one, two or three int keys or a String name. The banner and click setters take one
 * more int than the matching by-position getter. Nothing in the interface imposes an order on its
 * Context-taking methods (init, load, save, attach, reset, release, close). Callers depend only on
 * these signatures.
 */
package com.galtenor.appmanager.util;

import android.content.Context;

import java.util.Set;

/**
 * Every member is abstract; an implementing class must supply all of them, deprecated ones
 * included.
 */
public interface ConfigStore {
    /**
     * These set getters return Set<String>. Whether the returned set is a live view or a copy is
     * not fixed by this signature.
     */
    Set<String> getOtherBannerShowBids();

    Set<String> getOtherBannerClickBids();

    int getTryLuckyGetCount();

    int getTryLuckyClickCount();

    int getOutTryLuckyClickCount();

    int getTryLuckyShowCount();

    /**
     * Calls to deprecated members draw a compiler warning but still compile and run.
     */
    @Deprecated
    int getBdBannerGetSuccessCount();

    int getBdRsGetSuccessCount();

    int getBdIconGetSuccessCount();

    int getBdTryLuckyGetSuccessCount();

    int getDoubleAppCount();

    int getMultiSpaceCount();

    /**
     * Keyed by two ints; getValueByIntTriple below adds a third key.
     */
    int getValueByIntPair(int first, int second);

    int getValueByIntTriple(int first, int second, int third);

    int getValueByName(String name);

    /**
     * The second argument is a caller-supplied default; getValueByName has no such parameter.
     */
    int getValueByNameDefault(String name, int defaultValue);

    long getTimestamp();

    void setIntFlag(int value);

    /**
     * Takes four ints, one more than any getter here keyed by ints, so there is no getter with the
     * same shape.
     */
    void setQuadValue(int first, int second, int third, int fourth);

    void initWithContext(Context context);

    void setFilterWithContext(Context context, boolean flag);

    void setNamedTriple(String name, int first, int second);

    void setBooleanFlag(boolean flag);

    int getBannerShowCount(int first, int second);

    int getBannerShowCountByPos(int first, int second, int third);

    int getOtherIconGetCount(String name);

    void setEnterByIconCount(int value);

    /**
     * Four ints, one more than getBannerShowCountByPos takes.
     */
    void setBannerShowCount(int first, int second, int third, int fourth);

    void resetGetCountsWithContext(Context context);

    void setNamedValue(String name, int value);

    void setSplashShowStatusCodeCount(String name, int first, int second);

    boolean shouldUpload();

    /**
     * The Legacy banner getters each take a single int, while their non-legacy counterparts take
     * two or three.
     */
    @Deprecated
    int getLegacyBannerClickCount(int value);

    int getBannerClickCount(int first, int second);

    int getBannerClickCountByPos(int first, int second, int third);

    int getOtherClickCount(String name);

    /**
     * Four ints, one more than getBannerClickCountByPos takes.
     */
    void setBannerClickCount(int first, int second, int third, int fourth);

    void resetWithContext(Context context);

    void setOtherClickCount(String name, int value);

    void setSplashClickStatusCodeCount(String name, int first, int second);

    boolean isForceUp();

    int getBdRsShowCount();

    @Deprecated
    int getLegacyBannerGetSuccessCount(int value);

    int getBannerGetSuccessCount(int first, int second);

    int getBannerGetSuccessCountByPos(int first, int second, int third);

    int getOtherIconShowCount(String name);

    /**
     * Four ints, one more than getBannerGetSuccessCountByPos takes.
     */
    void setBannerGetSuccessCount(int first, int second, int third, int fourth);

    void releaseWithContext(Context context);

    void setOtherIconShowCount(String name, int value);

    int getBdIconGetCount();

    @Deprecated
    int getLegacyBannerGetCount(int value);

    int getRsClickCount(int first, int second);

    int getSplashShowStatusCodeCount(String name, int value);

    /**
     * The Rs setters take three ints, one more than the two-int Rs getters.
     */
    void setRsGetSuccessCount(int first, int second, int third);

    void closeWithContext(Context context);

    int getEnterByIconCount();

    int getRsGetSuccessCount(int first, int second);

    int getSplashClickStatusCodeCount(String name, int value);

    void setBdIconGetCount(int value);

    void setRsClickCount(int first, int second, int third);

    void loadWithContext(Context context);

    int getBdIconShowCount();

    int getRsGetCount(int first, int second);

    void setOtherIconShowTotal(int value);

    void setRsGetCount(int first, int second, int third);

    void saveWithContext(Context context);

    int getWdjBannerGetCount();

    @Deprecated
    int getLegacyBannerShowCount(int value);

    int getIconClickCount(int first, int second);

    void setRsShowCountWithAdPos(int first, int second, int third);

    void attachWithContext(Context context);

    int getWdjBannerClickCount();

    int getRsShowCount(int first, int second);

    void setDoubleAppCount(int value);

    void setIconClickCount(int first, int second, int third);

    @Deprecated
    int getBdBannerGetCount();

    int getOldRsGetCount(int first, int second);

    void setMultiSpaceCount(int value);

    @Deprecated
    int getBdBannerShowCount();

    int getIconGetCount(int value);

    int getOldRsShowCount(int first, int second);

    int getWdjBannerShowCount();

    int getIconShowCount(int value);

    int getOldRsGetSuccessCount(int first, int second);

    int getOtherIconShowTotal();

    int getOldRsClickCount(int first, int second);

    Set<String> getSplashShowStatusCodes(int value);

    int getEnterByMainCount();

    int getPosCount(int first, int second);

    Set<String> getSplashClickStatusCodes(int value);

    @Deprecated
    int getBdBannerClickCount();

    int getChannelClickCount(int first, int second);

    int getEnterByShortcutCount();

    int getChannelShowCount(int first, int second);

    int getBdRsClickCount();

    int getChannelGetCount(int first, int second);

    int getOtherBannerShowTotal();

    int getChannelGetSuccessCount(int first, int second);

    int getBan2ShowCount();

    void setIconShowCount(int first, int second);

    int getBan1ShowCount();

    Set<String> getOtherIconGetGids();

    int getOtherClickTotal();

    int getBdRsGetCount();

    int getBdIconClickCount();

    Set<String> getOtherIconShowGids();

    Set<String> getWdjPkgs();
}
