// Stand-in for the ad SDK's (avds) splash ad. With fill (a test's AvdsFactory.setFill(true)) it
// puts a plain placeholder view into the container, reports it loaded, reports a click when the
// placeholder is tapped and dismisses itself after the display time. Without fill it reports an
// error, as a network with no ad to give does.
package com.galtenor.kxqp.avds;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAvd {
    private static final int SHOW_MILLIS = 3000;

    private int ad_source;
    private int subCon;
    private int placeId;
    private int useType;
    public boolean isSupportNewCallBack = false;
    /** Load timeout in ms; the stand-in answers at once, so it is only kept. */
    public int timeout = 5000;

    public SplashAvd(int ad_source) {
        this.ad_source = ad_source;
    }

    public void applySplashAd(Context context, final AvdSplashCallBack callBack, ViewGroup container) {
        final Avds_TongjiData data = new Avds_TongjiData(ad_source);
        if (!AvdsFactory.hasFill() || container == null) {
            if (callBack != null) {
                callBack.onError(data, "no fill", 1);
            }
            return;
        }
        data.splashId = ad_source + "_" + placeId;
        TextView placeholder = new TextView(context);
        placeholder.setText("广告");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onAdclick(data);
                }
            }
        });
        container.removeAllViews();
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (callBack != null) {
            callBack.onAdLoaded(container, data);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onAdDismissed();
                }
            }
        }, SHOW_MILLIS);
    }

    public int getAd_source() {
        return ad_source;
    }

    public int getSubCon() {
        return subCon;
    }

    public void setSubCon(Context context, int subCon) {
        this.subCon = subCon;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }
}
