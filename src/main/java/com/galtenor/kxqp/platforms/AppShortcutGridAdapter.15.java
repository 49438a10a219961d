package com.galtenor.kxqp.platforms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.ui.banner.OpenAppCallback;
import com.galtenor.kxqp.ui.banner.SplashViews;
import com.galtenor.kxqp.ui.minify.view.PreviewImageView;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.appmanager.util.ServiceFactory;
import java.util.Map;

public class AppShortcutGridAdapter extends ShortcutBaseAdapter {

    /**
     * Receives splash ad events and turns them into tracker events tagged with the outer
     * splashPostion.
     */
    public class SplashAdCallback extends AvdSplashCallBackImp implements OpenAppCallback {

        public boolean firstClick;
        public long lastClickTime;
        public GaltenorAppInfo appInfo;
        public SplashAvd splashAd;
        public View splashView;
        public boolean clickedOnce = false;
        public SplashViews dialogHolder;

        @Override
        public void onGetStatusCode(int statusCode, int supplierId, String adId) {
            if (mContext == null) {
                return;
            }
            // statistics is created and bound to mContext on first use, which is why the
            // null-context check comes first.
            if (statistics == null) {
                statistics = ServiceFactory.getInstance();
                statistics.initWithContext(mContext);
            }
            // Suppliers 0 and 1 keep separate counters keyed by adId and statusCode, and each call
            // adds one to the current count (4 becomes 5). Any other supplier id is not counted.
            if (supplierId == 0) {
                statistics.setNamedTripleC(adId, statusCode, statistics.getNamedValueF(adId, statusCode) + 1);
            } else if (supplierId == 1) {
                statistics.setNamedTripleB(adId, statusCode, statistics.getNamedValueE(adId, statusCode) + 1);
            }
        }

        @Override
        public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData data) {
            // Passing null extra means no per-id event and an empty adId for addStaticsForAdId.
            onAdLoaded(viewGroup, data, null);
        }

        @Override
        public void onError(String msg, int errorCode) {
            // This overload has no tracking data, so null is logged in its place.
            logSplashError(null, msg, errorCode);
        }

        @Override
        public void onError(Avds_TongjiData data, String errorMsg, int errorCode) {
            // The base handler runs before the error is logged.
            super.onError(data, errorMsg, errorCode);
            logSplashError(data, errorMsg, errorCode);
        }

        @Override
        public void onAdclick(Avds_TongjiData data) {
            onAdclick(data, null);
        }

        @Override
        public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData data, Map<String, Object> extra) {
            LogUtil.debug("AppShortcutGridAdapter", "onAdLoaded");
            // If handleAdLoaded() returns true, none of this load is reported.
            if (handleAdLoaded()) return;
            int supplierId = data.supplier;
            if (data != null) {
                int loadedSupplierId = data.supplier;
                String splashId = data.splashId;
                debugToastForSplash(loadedSupplierId, splashId);
            }
            // These stay empty when extra is null, as with the two-argument overload. No category
            // 171 event is sent then, and addStaticsForAdId still runs with an empty id.
            String id = "";
            String adId = "";
            if (extra != null) {
                id = (String) extra.get("id");
                adId = (String) extra.get("adId");
            }
            LogUtil.debug("AppShortcutGridAdapter", "onAdLoaded:  id = " + id);
            // id must be a decimal integer string, because it is parsed without a catch.
            if (!TextUtils.isEmpty(id)) {
                // Only positions 2 and 3 produce tracker events; any other splashPostion reports
                // nothing.
                if (splashPostion == 2) {
                    EventTracker.getInstance().newEvent().setCategory(171).setSubId(Integer.parseInt(id)).setPosition(2).markShown().report(mContext);
                } else if (splashPostion == 3) {
                    EventTracker.getInstance().newEvent().setCategory(171).setSubId(Integer.parseInt(id)).setPosition(3).markShown().report(mContext);
                }
            }

            // A load passes 1 here and a click passes 2.
            addStaticsForAdId(adId, 1);
            if (splashPostion == 2) {
                EventTracker.getInstance().newEvent().setCategory(163).setSubId(data.supplier).setPosition(2).markClicked().report(mContext);//true：成功加载
                EventTracker.getInstance().newEvent().setCategory(163).setSubId(data.supplier).setPosition(2).markLoadSuccess().report(mContext);//true：成功加载
            } else if (splashPostion == 3) {
                EventTracker.getInstance().newEvent().setCategory(163).setSubId(data.supplier).setPosition(3).markClicked().report(mContext);//true：成功加载
                EventTracker.getInstance().newEvent().setCategory(163).setSubId(data.supplier).setPosition(3).markLoadSuccess().report(mContext);//true：成功加载
            }
            // The older statistics path runs only when a SplashAvd has been attached to this
            // callback.
            if (splashAd != null) {
                splashShowForOldStatistic(supplierId);
            }
        }

        @Override
        public void onAdclick(Avds_TongjiData data, Map<String, Object> extra) {
            if (handleClickForSplash()) return;
            int supplierId = data.supplier;
            String id = "";
            String adId = "";
            if (extra != null) {
                id = (String) extra.get("id");
                adId = (String) extra.get("adId");
            }
            LogUtil.debug("AppShortcutGridAdapter", "onAdclick: id = " + id);
            if (!TextUtils.isEmpty(id)) {
                if (splashPostion == 2) {
                    EventTracker.getInstance().newEvent().setCategory(171).setSubId(Integer.parseInt(id)).setPosition(2).markClicked().report(mContext);
                } else if (splashPostion == 3) {
                    EventTracker.getInstance().newEvent().setCategory(171).setSubId(Integer.parseInt(id)).setPosition(3).markClicked().report(mContext);
                }
            }

            addStaticsForAdId(adId, 2);
            if (splashPostion == 2) {
                EventTracker.getInstance().newEvent().setCategory(163).setSubId(supplierId).setPosition(2).markAdClicked().report(mContext);
            } else if (splashPostion == 3) {
                EventTracker.getInstance().newEvent().setCategory(163).setSubId(supplierId).setPosition(3).markAdClicked().report(mContext);
            }
            if (splashAd != null) {
                splashClickForOldStatistic(supplierId);
            }
        }

        @Override
        public void onAdHandle(int action, Map<String, Object> extra) {
            super.onAdHandle(action, extra);
            LogUtil.debug("AppShortcutGridAdapter", "onAdHandle: action = " + action + ", " + extra);
            if (extra == null) return;
            // extra must hold "adPlat" as something whose string form is an integer. A missing key
            // becomes "null" and fails to parse.
            int adPlat = Integer.valueOf(String.valueOf(extra.get("adPlat")));
            String adId = String.valueOf(extra.get("adId"));
            LogUtil.debug("AppShortcutGridAdapter", "onAdHandle: " + adPlat + ", " + adId + ", " + action);
            switch (action) {
                case 1000: {
                    if (splashPostion == 2) {
                        // For adPlat 28 the sub id is adId parsed as an integer, so adId must be
                        // numeric for that platform. Any other platform uses its own adPlat value
                        // as the sub id.
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(2).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    } else if (splashPostion == 3) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(3).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    }
                }
                break;
                case 1001: {
                    ViewGroup adView = (ViewGroup) extra.get("adView");
                    // This guard runs before any reporting, so a load that handleAdLoaded() claims
                    // leaves no trace in the tracker or the older statistics.
                    if (handleAdLoaded()) return;
                    if (splashPostion == 2) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(2).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    } else if (splashPostion == 3) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(3).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    }
                    debugToastForSplash(adPlat, adId);
                    // This runs for every position, unlike the tracker events above.
                    splashShowForOldStatistic(adPlat);
                }
                break;
                case 1002:
                case 1003: {
                    String errorMsg = String.valueOf(extra.get("errorMsg"));
                    // If handleAdError() returns true, neither failure event is reported.
                    if (handleAdError(errorMsg)) return;
                    if (splashPostion == 2) {
                        // Both 1002 and 1003 first report an event with action 1002; only 1003
                        // then goes on to report a second event with action 1003. So a 1003
                        // produces two events and a 1002 produces one.
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat)
                            .setPosition(2)
                            .setParams(ParamsBuilder.getInstance().create()
                                .put("adId", adId)
                                .put("action", 1002)
                                .build())
                            .report(mContext);
                        // Returning here leaves the whole method, which has the same effect as
                        // break because nothing follows the switch.
                        if (action != 1003) return;
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(2)
                            .setParams(ParamsBuilder.getInstance().create().put("adId", adId).put("action", 1003)
                                .build()).report(mContext);//true：加载失败
                    } else if (splashPostion == 3) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat)
                            .setPosition(3)
                            .setParams(ParamsBuilder.getInstance().create()
                                .put("adId", adId)
                                .put("action", 1002)
                                .build())
                            .report(mContext);
                        if (action != 1003) return;
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(3)
                            .setParams(ParamsBuilder.getInstance().create().put("adId", adId).put("action", 1003)
                                .build()).report(mContext);//true：加载失败
                    }
                }
                break;
                case 1004: {
                    // The app is launched before anything is reported, whatever the position.
                    LaunchWindowAnimation.getInstance().goApp();
                    if (splashPostion == 2) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(2).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    } else if (splashPostion == 3) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(3).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    }
                    try {
                        Object id = extra.get("tempLetId");
                        if (id != null) {
                            int idInt = Integer.parseInt(String.valueOf(id));
                            if (idInt > 0) {
                                // Unlike the other reports in this switch, any splashPostion other
                                // than 2 is reported as position 3 here. A missing, non-positive
                                // or non-numeric tempLetId sends no event, and the parse failure
                                // is swallowed below.
                                EventTracker.getInstance().newEvent().setCategory(171).setSubId(idInt).setPosition(splashPostion == 2 ? 2 :
                                    3).markShown().report(mContext);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;
                case 1005: {
                    if (handleClickForSplash()) return;
                    if (splashPostion == 2) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(2).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    } else if (splashPostion == 3) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(3).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    }
                    try {
                        Object id = extra.get("tempLetId");
                        if (id != null) {
                            int idInt = Integer.parseInt(String.valueOf(id));
                            if (idInt > 0) {
                                EventTracker.getInstance().newEvent().setCategory(171).setSubId(idInt).setPosition(splashPostion == 2 ? 2 :
                                    3).markClicked().report(mContext);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // This runs for every position, unlike the tracker events above.
                    splashClickForOldStatistic(adPlat);
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onAdLoadResult(Avds_TongjiData data, Map<String, Object> extra) {
            super.onAdLoadResult(data, extra);
            if (extra != null) {
                try {
                    String adId = (String) extra.get("adId");
                    int resultInt = (int) extra.get("result");
                    int result = 0;
                    // Maps result 100 to 3, 101 to 4 and 102 to 5, and any other value to 0. If
                    // "result" is missing or is not an Integer, the cast throws and the catch
                    // below drops the event.
                    if (resultInt == 100) {
                        result = 3;
                    } else if (resultInt == 101) {
                        result = 4;
                    } else if (resultInt == 102) {
                        result = 5;
                    }
                    EventTracker.getInstance().newEvent().setCategory(175).setSubId(result).setExtra(adId).report(mContext);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        @Override
        public void onAdHowHandleClicked() {
            LogUtil.debug("AppShortcutGridAdapter", "onAdHowHandleClicked");

            // Only the first click after more than a second counts
            if (System.currentTimeMillis() - lastClickTime > 1000 && !clickedOnce) {
                firstClick = true;
                clickedOnce = true;
            }
            // This is updated on every call, including ignored ones. Since lastClickTime starts at
            // 0, the first call always passes the time check. Nothing in this class clears
            // clickedOnce, so firstClick is set at most once per instance.
            lastClickTime = System.currentTimeMillis();

            // Only position 2 closes the full dialog and hands this callback's appInfo to the
            // holder.
            if (splashPostion == 2 && dialogHolder != null && dialogHolder.fullDialog != null) {
                LogUtil.debug("AppShortcutGridAdapter", "onAdHowHandleClicked: dialogHolder.fullDialog dismiss");
                dialogHolder.fullDialog.dismiss();
                dialogHolder.appInfo = appInfo;
            }
        }
    }

    protected Context mContext;

    private ConfigStore statistics;

    /**
     * Selects the position tag on every report. Most reports are sent only for 2 or 3.
     */
    public int splashPostion;

    public boolean onAdLoaded;

    class ListItemHolder {
        LinearLayout container;
        PreviewImageView preview;
        TextView title;

        private ListItemHolder() {}
    }

    private class GridItemHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        TextView label;
        ImageView cornerIcon;
        ImageView moreIcon;
        ImageView actionIcon;
        FrameLayout frame;
        ImageView statusIcon;
    }

    private class DataMoveHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        TextView label;
        ImageView cornerIcon;
        ImageView deleteView;
    }

    private class DownloadingHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        GifView gifView;
        TextView nameText;
        ImageView cornerIcon;
        CircleProgressView progressView;
        ImageView badgeView;
    }

    private class ActivityViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView badgeView;
        TextView nameText;
        int position;
    }

    private class FooterHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        TextView label;
        ImageView arrow;
        ImageView arrow2;
        ImageView cornerView;
        ImageView badgeView;
    }

    private class AddHolder {
        RelativeLayout root;
        ImageView icon;
        TextView title;
    }

    class ProgressHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        GifView gifView;
        TextView label;
        ImageView cornerIcon;
        CircleProgressView progressView;
        ImageView cornerView;
        ImageView advDownloadImage;
        ImageView advHintImage;
        int position;

        private ProgressHolder() {}
    }

    private class AdIconHolder {
        LinearLayout container;
        RelativeLayout root;
        ImageView icon;
        ImageView cornerIcon;
        TextView label;
        ImageView delete;
        ImageView badge;
        ImageView moreIcon;
        ImageView actionIcon;
        ImageView statusIcon;
        boolean selected;
        ImageView arrowView;
        ImageView arrowIcon;
    }

    public interface ActionCallback {

        void onAction();
    }
}
