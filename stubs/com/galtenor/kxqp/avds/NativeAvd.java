// Stand-in for the ad SDK's (avds) native (banner) ad. applyNativeAd reports a request and then
// either a loaded placeholder ad (no logo) or no fill, through AvdCallBackImp.onHandle.
package com.galtenor.kxqp.avds;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class NativeAvd {
    private int ad_source;
    private int subCon;
    public boolean isSupportNewCallBack = true;
    public boolean isApp = false;
    private AvdCallBackImp callBack;
    private boolean loaded;

    public NativeAvd(int ad_source) {
        this.ad_source = ad_source;
    }

    public void applyNativeAd(Context context, AvdCallBackImp callBack) {
        this.callBack = callBack;
        send(100);
        if (AvdsFactory.hasFill()) {
            loaded = true;
            send(101);
        } else {
            send(105);
        }
        send(106);
    }

    /** The ad has been put on screen. */
    public void whenShow() {
        if (loaded) {
            send(102);
        }
    }

    void send(int action) {
        if (callBack == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("tongji_data", new Avds_TongjiData(ad_source));
        map.put("ad_id", ad_source + "_" + subCon);
        callBack.onHandle(action, map);
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public boolean isHideTitleBar() {
        return false;
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public int getSubCon() {
        return subCon;
    }

    public void setSubCon(Context context, int subCon) {
        this.subCon = subCon;
    }

    public void setSubConDirect(Context context, int subCon) {
        this.subCon = subCon;
    }

    public void destroy() {
        loaded = false;
        callBack = null;
    }
}
