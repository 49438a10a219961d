package com.galtenor.kxqp.ui.banner;

import android.content.Context;

import com.galtenor.kxqp.avds.AvdCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.FactoryData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.NativeAvd;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.appmanager.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fills a banner slot of platform 34 (the fallback slot, which has no ad network of its own):
 * the networks of the backup banner order are tried one after another until one loads a native
 * ad. The element keeps the network that served it in realAdPlat and its ad in nativeAd; every
 * event goes on to the slot's callback, except the error of a network after which another is
 * tried (and that network's later events). With no network to try the callback gets an error
 * (105).
 */
public class CarouselFallbackLoader {

    public void load(Context context, MainFragment.BannerAdCallBack callBack, CarouselElement element,
                     MainFragment mainFragment) {
        ArrayList<Integer> order = FactoryData.getOrderAdsFactory(true, context, 1);
        if (order == null) {
            order = new ArrayList<>();
        }
        tryNext(context, callBack, element, order, 0);
    }

    private void tryNext(final Context context, final MainFragment.BannerAdCallBack callBack,
                         final CarouselElement element, final ArrayList<Integer> order, final int index) {
        for (int i = index; i < order.size(); i++) {
            final int plat = order.get(i);
            if (plat == 34) {
                continue;
            }
            AvdsFactory factory = InitFactory.getFactoryByType(context, plat);
            if (factory == null) {
                continue;
            }
            factory.setAd_source(plat);
            Object ad = factory.getAD(1);
            if (!(ad instanceof NativeAvd)) {
                continue;
            }
            LogUtil.d("CarouselFallbackLoader", "load: plat = " + plat + ", page = " + element.position);
            element.realAdPlat = plat;
            element.nativeAd = (NativeAvd) ad;
            final int next = i + 1;
            element.nativeAd.applyNativeAd(context, new AvdCallBackImp() {
                private boolean failed;

                @Override
                public void onHandle(int action, Map<String, Object> map) {
                    // After an error that hands over to the next network, this network's later
                    // events are dropped.
                    if (failed) {
                        return;
                    }
                    if (action == 105 && next < order.size()) {
                        failed = true;
                        tryNext(context, callBack, element, order, next);
                        return;
                    }
                    if (callBack != null) {
                        callBack.onHandle(action, map);
                    }
                }
            });
            return;
        }
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("ERROR_MSG", "no fallback ad");
            callBack.onHandle(105, map);
        }
    }
}
