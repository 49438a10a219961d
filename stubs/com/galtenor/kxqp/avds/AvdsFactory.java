// Stand-in for the ad SDK's (avds) per-network ad factory. It hands out the ad objects of one ad
// network (1 native banner, 3 and 6 app-icon native, 4 splash, 7 hybrid web, 8 reward video).
// The stand-in network has no ads to give unless a test switches fill on with setFill(true): by
// default every ad reports no fill.
package com.galtenor.kxqp.avds;

import android.content.Context;

import java.util.Map;

public class AvdsFactory extends BaseAvd {
    private static boolean fill = false;

    /** Test control only: whether the stand-in network fills requests. */
    public static void setFill(boolean fill) {
        AvdsFactory.fill = fill;
    }

    static boolean hasFill() {
        return fill;
    }

    private int adPosition;
    private boolean destroyed;

    public AvdsFactory(Context context, int ad_source) {
        setAd_source(ad_source);
    }

    public Object getAD(int adType) {
        return getAD(adType, null);
    }

    public Object getAD(int adType, Map<String, Object> params) {
        if (destroyed) {
            return null;
        }
        switch (adType) {
            case 1:
                return new NativeAvd(getAd_source());
            case 3:
            case 6:
                return new NativeListAvd(getAd_source());
            case 4:
                return new SplashAvd(getAd_source());
            case 7:
                return new AbstractHybridAvd(getAd_source());
            case 8:
                return new RewardAvd(getAd_source());
            default:
                return null;
        }
    }

    /** Version of the network's SDK jar; the stand-in reports the newest behaviour. */
    public String getJarVersion() {
        return "21";
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(Context context, int adPosition) {
        this.adPosition = adPosition;
    }

    public void resumAd() {
        destroyed = false;
    }

    public void destory() {
        destroyed = true;
    }
}
