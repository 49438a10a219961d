// Stand-in for the ad SDK's (avds) hybrid ad: a web page (mini game) opened through the ad
// network. With fill (a test's AvdsFactory.setFill(true)) the page is opened with ACTION_VIEW and
// reported loaded and shown; without fill it reports an error.
package com.galtenor.kxqp.avds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

public class AbstractHybridAvd {
    private final int ad_source;

    public AbstractHybridAvd(int ad_source) {
        this.ad_source = ad_source;
    }

    public void load(Context context, String url, WebCallback callback, Map<String, Object> extra) {
        Avds_TongjiData data = new Avds_TongjiData(ad_source);
        if (!AvdsFactory.hasFill() || context == null || TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onError(data, 1, "no fill");
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(data, 2, String.valueOf(e.getMessage()));
            }
            return;
        }
        if (callback != null) {
            callback.onLoadFinished(data);
            callback.onPageShow(data);
        }
    }
}
