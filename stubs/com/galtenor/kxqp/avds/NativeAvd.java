// Stand-in for the ad SDK's (avds) native (banner) ad. applyNativeAd reports a request and then
// either a loaded placeholder ad (no logo; 101 loaded, then 102 rendered with its view under
// "ad_view") or no fill, through AvdCallBackImp.onHandle.
package com.galtenor.kxqp.avds;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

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
            TextView placeholder = new TextView(context);
            placeholder.setText("占位广告 " + ad_source);
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(0xFFDDE6F0);
            send(102, placeholder);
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
        send(action, null);
    }

    private void send(int action, View adView) {
        if (callBack == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        if (adView != null) {
            map.put("ad_view", adView);
        }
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
