package com.galtenor.kxqp.platforms;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.galtenor.kxqp.RequestManager;
import com.galtenor.kxqp.avds.AbstractHybridAvd;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.avds.WebCallback;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.res.AppResources.DrawableRes;
import com.galtenor.kxqp.res.AppResources.StringRes;
import com.galtenor.kxqp.reward.IconRewardAdImpl;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.stream.JrttContentActivity;
import com.galtenor.kxqp.stream.StreamAdFragment;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.minify.view.PreviewImageView;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.ActivityUtil;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.PayPathUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.galtenor.appmanager.util.VipUtil;
import com.galtenor.kxqp.util.image.DrawableHelper;
import java.util.List;
import java.util.Map;

/**
 * Grid adapter for shortcut icons. activityIconList holds the activity icons, and mCpViewMap maps
 * a game id to the progress view shown while that game downloads.
 */
public class AppShortcutGridAdapter extends ShortcutBaseAdapter {
    protected Context mContext;
    private List<GaltenorAppInfo> activityIconList;
    public Map<String, CircleProgressView> mCpViewMap;
    /**
     * [0] holds the previous click time and [1] the latest one, both in milliseconds.
     */
    long[] antiDoubleClick;
    private AvdsFactory adsFactory;
    private AbstractHybridAvd hybridAd;
    public boolean isVIP;
    private WebCallback webCallback;

    /**
     * Native list ads keyed by game id, used for type "14" items.
     */
    private Map<String, NativeListAvd> nativeListAdMap;

    class ListItemHolder {
        PreviewImageView preview;
        TextView title;
        LinearLayout container;

        private ListItemHolder() {}
    }

    private class AdIconHolder {
        LinearLayout container;
        ImageView icon;
        ImageView overlayIcon;
        TextView label;
        ImageView stateIcon;
        ImageView arrowIcon;
        ImageView arrowIcon2;
        ImageView badge;
        ImageView cornerIcon;
        boolean selected;
        ImageView deleteView;
        RelativeLayout root;
        ImageView arrowView;
    }

    private class GridItemHolder {
        ImageView icon;
        ImageView statusIcon;
        TextView label;
        ImageView actionIcon;
        ImageView moreIcon;
        RelativeLayout root;
        FrameLayout frame;
        ImageView badge;
        ImageView cornerIcon;
    }

    private class FooterHolder {
        ImageView icon;
        TextView label;
        ImageView arrow;
        RelativeLayout root;
        ImageView badgeView;
        ImageView badge;
        ImageView cornerView;
        ImageView arrow2;
    }

    private class AddHolder {
        ImageView icon;
        TextView title;
        RelativeLayout root;
    }

    private class ActivityViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView badgeView;
        TextView nameText;
        int position;
    }

    private class DataMoveHolder {
        RelativeLayout root;
        ImageView badge;
        ImageView cornerIcon;
        TextView label;
        ImageView icon;
        ImageView deleteView;
    }

    private class DownloadingHolder {
        ImageView cornerIcon;
        TextView nameText;
        ImageView badgeView;
        RelativeLayout root;
        CircleProgressView progressView;
        GifView gifView;
        ImageView icon;
        ImageView badge;
    }

    class ProgressHolder {
        ImageView cornerView;
        TextView label;
        ImageView icon;
        ImageView badge;
        CircleProgressView progressView;
        RelativeLayout root;
        int position;
        GifView gifView;
        ImageView cornerIcon;
        ImageView advDownloadImage;
        ImageView advHintImage;

        private ProgressHolder() {}
    }

    /**
     * Binds one activity icon at position. It sets the foot and corner images, the GIF or static
     * icon and the download progress, then wires up click and long-click handling by type.
     */
    private void getActivityIconView(DownloadingHolder holder, final int position, View convertView) {
        LogUtil.d("AppShortcutGridAdapter", "getActivityIconView ");
        // A null or empty list binds nothing. position is not checked against the list size.
        if (activityIconList == null || activityIconList.size() <= 0) return;
        // Recycled views may still hold the previous item's image and tag, so both are cleared
        // before anything new is loaded.
        holder.badgeView.setImageDrawable(null);
        LogUtil.d("AppShortcutGridAdapter", "activity tag = " + holder.badgeView.getTag());
        holder.badgeView.setTag(null);
        final GaltenorAppInfo appInfo = activityIconList.get(position);
        final String type = appInfo.getType();
        int tag = appInfo.getTag();
        int imageId = 0;
        int imageBgId = 0;
        LogUtil.d("AppShortcutGridAdapter", "getActivityIconView: tag:" + tag + " type:" + appInfo.getType());
        // The tag picks the foot drawable and its styled background. Tags not listed here leave
        // both ids at 0. Tag 5 depends on isVIP.
        switch (tag) {
            case 0:
            case 3:
                imageId = ResourceUtil.getDrawableId(mContext, "icon_ad_foot");
                imageBgId = ResourceUtil.getDrawableId(mContext, "br_icon_ad_foot");
                break;
            case 5:
                if (isVIP) {
                    imageId = ResourceUtil.getDrawableId(mContext, "icon_freedom_superscript");
                    imageBgId = ResourceUtil.getDrawableId(mContext, "br_icon_freedom_superscript");
                } else {
                    imageId = ResourceUtil.getDrawableId(mContext, "icon_activity_foot");
                    imageBgId = ResourceUtil.getDrawableId(mContext, "br_icon_activity_foot");
                }
                break;
            case 7:
                imageId = ResourceUtil.getDrawableId(mContext, "icon_foot_welfare");
                imageBgId = ResourceUtil.getDrawableId(mContext, "br_icon_foot_welfare");
                break;
            case 8:
                imageId = ResourceUtil.getDrawableId(mContext, "icon_foot_recommend");
                imageBgId = ResourceUtil.getDrawableId(mContext, "br_icon_foot_recommend");
                break;
            default:
                break;
        }
        int hintDrawableId = DrawableRes.point_new_red;
        // The default style draws imageId into icon. Any other style hides icon and applies
        // imageBgId to badge with the "item_front" style.
        if (ResourceUtil.isDefaultStyle()) {
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(imageId));
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.badge.setVisibility(View.VISIBLE);
            ViewStyleUtil.applyStyle((View) holder.badge,
                ResourceUtil.getDrawable(mContext, imageBgId), "item_front");
        }
        holder.cornerIcon.setImageDrawable(mContext.getResources().getDrawable(hintDrawableId));
        // The red corner dot stays visible until this game id is recorded as clicked through
        // addClickActivityIconName.
        boolean flag = isClickedActivityIcon(appInfo.getGameId());
        LogUtil.d("AppShortcutGridAdapter", "clickedActivityIcon = " + flag);
        if (flag) {
            holder.cornerIcon.setVisibility(View.GONE);
        } else {
            holder.cornerIcon.setVisibility(View.VISIBLE);
        }
        // For type "10" the clicked state is overridden: the corner dot shows only for VIP users,
        // whether or not the icon was clicked before.
        if ("10".equals(type)) {
            boolean vip = VipUtil.isVip(mContext);
            if (vip) {
                holder.cornerIcon.setVisibility(View.VISIBLE);
            } else {
                holder.cornerIcon.setVisibility(View.GONE);
            }
        }
        holder.nameText.setText(appInfo.getAppName());
        if (holder.progressView != null) {
            holder.progressView.setVisibility(View.GONE);
        }
        final String staticPath = appInfo.getIconPath();
        final String gifPath = appInfo.iconPath1;
        // A GIF needs a GIF path and no recorded replacement for this game id, and type "12" never
        // shows one. Type "12" always counts as static even with an empty static path, because it
        // uses the bundled "icon_game" drawable.
        final boolean showGif = !TextUtils.isEmpty(gifPath) && !checkNeedReplaceIcon(appInfo.getGameId())
            && !TextUtils.equals(type, "12");
        final boolean showStatic = !TextUtils.isEmpty(staticPath) || TextUtils.equals(type, "12");
        // The GIF is loaded into badgeView through Glide, so gifView always stays hidden here.
        holder.gifView.setVisibility(View.GONE);
        holder.badgeView.setVisibility(View.VISIBLE);
        LogUtil.d("AppShortcutGridAdapter", "getActivityIconView: showGif = " + showGif + ", " + showStatic);
        if (showGif) {
            holder.badgeView.setVisibility(View.VISIBLE);
            LogUtil.d("AppShortcutGridAdapter", "getActivityIconView: gifPath = " + gifPath + ", " + holder.badgeView.getVisibility());
            Glide.with(mContext).g().load(gifPath)
                .a(DrawableRes.default_icon).into(holder.badgeView);
        } else if (showStatic) {
            LogUtil.d("AppShortcutGridAdapter", "getActivityIconView: staticPath = " + staticPath);
            if (TextUtils.equals(type, "12")) {
                holder.badgeView.setImageDrawable(DrawableHelper.getDrawableByName(mContext, "icon_game"));
            } else {
                Glide.with(mContext).f().load(staticPath)
                    .a(DrawableRes.default_icon).into(holder.badgeView);
            }
        }
        // Status 2 registers the progress view in mCpViewMap under the game id and shows it.
        // Otherwise it stays hidden, as set above.
        if (appInfo.getDownloadStatus() == 2) {
            mCpViewMap.put(appInfo.getGameId(), holder.progressView);
            holder.progressView.setVisibility(View.VISIBLE);
        }
        // For type "14" the native ad takes over click handling on the root view, so no click
        // listener is set here.
        boolean isNativeAd = TextUtils.equals("14", type);
        if (isNativeAd) {
            NativeListAvd currentNativeAd = nativeListAdMap.get(appInfo.getGameId());
            if (currentNativeAd != null) {
                currentNativeAd.registerForViewInteraction(holder.root, null, 0);
            }
        } else {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityGuard.isBlocked(mContext)) {
                        return;
                    }
                    // ignore a click that follows the previous one within a second
                    antiDoubleClick[0] = antiDoubleClick[1];
                    antiDoubleClick[1] = System.currentTimeMillis();
                    if (antiDoubleClick[1] - antiDoubleClick[0] < 1000) {
                        return;
                    }
                    // Exceptions in this block, including a game id or type that does not parse as
                    // an integer, are caught and printed, and the click goes on.
                    try {
                        if ("0".equals(appInfo.getType())) {
                            PayPathUtil.getInstance().setPayPath(mContext, 3);
                            EventTracker.getInstance().newBuilder().setPrimaryKey(64000).setSecondaryKey(3)
                                .buildImmediately().report(mContext);
                        }
                        EventTracker
                            .getInstance()
                            .newBuilder()
                            .setEventId(107)
                            .setPrimaryKey(Integer.parseInt(appInfo.getGameId()))
                            .setSecondaryKey(Integer.parseInt(type))
                            .build()
                            .report(mContext);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EventTracker.getInstance().newBuilder().setDescription("icon位点击").setPrimaryKey(63000)
                        .setSecondaryKey(4).setIntKey(Integer.parseInt(appInfo.getGameId()))
                        .setExtraKey(appInfo.getTag()).build().report(mContext);
                    // Only icons that have both a GIF and a static image are marked. showGif
                    // checks checkNeedReplaceIcon on the same game id when the view is bound
                    // again.
                    if (showGif && showStatic) {
                        holder.gifView.setVisibility(View.GONE);
                        holder.badgeView.setVisibility(View.VISIBLE);
                        setReplaceIcon(appInfo.getGameId());
                    }
                    // Game id 46 opens the new-user gift dialog. If the
                    // "new_user_gift_has_show_ticket" preference is already true, a toast is shown
                    // instead. This needs an Activity context.
                    if (Integer.parseInt(appInfo.getGameId()) == 46 && mContext instanceof Activity) {
                        boolean tickInReward = PrefsHelper.getBoolean(mContext,
                            "user_phone_info", "new_user_gift_has_show_ticket", false);
                        if (tickInReward) {
                            ToastUtil.show(mContext, mContext.getResources()
                                .getString(StringRes.new_user_gift_has_give_ticket));
                        } else {
                            ActivityUtil.showNewUserGift((Activity) mContext);
                        }
                    } else {
                        // only some actions reload the activity icons afterwards
                        boolean reloadIcons = true;
                        // adType 2 is handled before any type check. Status 2 goes to downloadApk;
                        // any other status registers this item's progress view under its game id
                        // and then calls clickToDownload.
                        if (appInfo.adType == 2) {
                            final int downStatus = appInfo.getDownloadStatus();
                            switch (downStatus) {
                                case 2:
                                    downloadApk(appInfo, false);
                                    break;
                                default:
                                    mCpViewMap.put(appInfo.getGameId(), holder.progressView);
                                    clickToDownload(appInfo);

                                    break;
                            }
                            holder.cornerIcon.setVisibility(View.GONE);
                            addClickActivityIconName(appInfo.getGameId());
                            reloadIcons = false;
                        } else if ("3".equals(type)) {
                            accessToNewYearActivity();
                            addClickActivityIconName(appInfo.getGameId());
                        } else if ("4".equals(type)) {
                            int state = getWechatAssistantState(appInfo.getSubType());
                            showCustomNoticeDialog(appInfo, state);
                        } else if ("6".equals(type)) {
                            final String subType = appInfo.getSubType();
                            if ("2".equals(subType)) {
                                final int downStatus = appInfo.getDownloadStatus();
                                switch (downStatus) {
                                    case 2:
                                        downloadApk(appInfo, false);
                                        // This case returns instead of breaking, so it skips
                                        // addClickActivityIconName and the reload check below. The
                                        // other download branches break and still record the
                                        // click.
                                        return;
                                    default:
                                        mCpViewMap.put(appInfo.getGameId(), holder.progressView);
                                        clickToDownload(appInfo);

                                        break;
                                }
                                reloadIcons = false;
                            } else {
                                accessToYingYongBao();
                            }
                            addClickActivityIconName(appInfo.getGameId());
                        } else if ("7".equals(type)) {
                            accessToWebEncourage(appInfo);
                        } else if ("8".equals(type)) {
                            String url = appInfo.getUrl();
                            // The URL is put on the clipboard before accessToZFB runs.
                            ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            clip.setPrimaryClip(ClipData.newPlainText("text", url));

                            accessToZFB();
                            addClickActivityIconName(appInfo.getGameId());
                        } else if ("9".equals(type)) {
                            accessToWebTB(appInfo);

                        } else if ("10".equals(type)) {
                            accessToAdAwardUI();
                        } else if ("11".equals(type)) {
                            final int downStatus = appInfo.getDownloadStatus();
                            switch (downStatus) {
                                case 2:
                                    downloadApk(appInfo, false);
                                    break;
                                default:
                                    mCpViewMap.put(appInfo.getGameId(), holder.progressView);
                                    clickToDownload(appInfo);
                                    EventTracker.getInstance().newBuilder().setEventId(172).setPrimaryKey(1)
                                        .buildImmediately().report(mContext);
                                    // Type "11" records the click and sends event 172 only when a
                                    // download is started, not when status is 2.
                                    addClickActivityIconName(appInfo.getGameId());
                                    break;
                            }
                            reloadIcons = false;
                        } else if ("14".equals(type)) {
                            addClickActivityIconName(appInfo.getGameId());

                        } else if ("15".equals(type)) {
                            String adt = appInfo.getAdt();
                            boolean isDownLoad = "0".equals(adt);
                            if (isDownLoad) {
                                final int downStatus = appInfo.getDownloadStatus();
                                switch (downStatus) {
                                    case 2:
                                        downloadApk(appInfo, false);
                                        break;
                                    default:
                                        mCpViewMap.put(appInfo.getGameId(), holder.progressView);
                                        clickToDownload(appInfo);

                                        break;
                                }
                                reloadIcons = false;
                            } else {
                                clickOfflineAd(appInfo);
                            }
                            addClickActivityIconName(appInfo.getGameId());
                        } else if ("16".equals(type)) {
                            Intent intent = new Intent(mContext, JrttContentActivity.class);
                            mContext.startActivity(intent);
                            addClickActivityIconName(appInfo.getGameId());
                        } else if ("12".equals(type)) {
                            // The factory and the hybrid ad are created on first use and then
                            // reused for every later type "12" click.
                            if (hybridAd == null) {
                                if (adsFactory == null) {
                                    adsFactory = InitFactory.getFactoryByType(mContext, 17);
                                }
                                hybridAd = (AbstractHybridAvd) adsFactory.getAD(7);
                            }
                            hybridAd.load(mContext, appInfo.getUrl(), webCallback, null);
                            addClickActivityIconName(appInfo.getGameId());
                            EventTracker.getInstance().newBuilder().setDescription("点击广点通小游戏icon")
                                .setPrimaryKey(43000).build().report(mContext);
                        } else if ("17".equals(type)) {
                            IconRewardAdImpl.getInstance().show(mContext);
                            holder.cornerIcon.setVisibility(View.GONE);
                            addClickActivityIconName(appInfo.getGameId());
                        } else if ("18".equals(type)) {
                            holder.cornerIcon.setVisibility(View.GONE);
                            addClickActivityIconName(appInfo.getGameId());

                            // startLoading returns -1 when there is no channel. Otherwise the
                            // channel is set, the main view scrolls to the bottom and the icons
                            // are refreshed.
                            if (mFragment != null) {
                                StreamAdFragment streamAdController = mFragment.getStreamAdController();
                                if (streamAdController != null) {
                                    int currentChannel = streamAdController.startLoading();
                                    if (currentChannel != -1) {
                                        streamAdController.setCurrentChannel(currentChannel);
                                        if (mFragment.getMainScrollView() != null) {
                                            mFragment.getMainScrollView().fullScroll(View.FOCUS_DOWN);
                                            mFragment.refreshIcons(1);
                                        }
                                    }
                                }
                            }

                        } else {
                            accessToAliWebViewActivity(appInfo, type);
                        }
                        // Icons are reloaded only when the context is a MainActivity, because the
                        // MainFragment is reached through it.
                        if (reloadIcons && mContext instanceof MainActivity) {
                            LogUtil.d("AppShortcutGridAdapter", "parseActivityIconContent1: ");
                            ((MainFragment)
                                ((MainActivity) mContext).getMainFragment()).parseActivityIcons(false);
                        }
                    }
                }
            });
        }

        // A view without long-click removal gets its listener cleared, so a recycled view does not
        // keep the previous item's delete handler.
        if (appInfo.canLongClickRemove()) {
            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LogUtil.d("AppShortcutGridAdapter", "onLongClick: appInfo = " + appInfo.toString());
                    if (ActivityGuard.isBlocked(mContext)) {
                        return false;
                    }
                    String msg = mContext.getResources()
                        .getString(StringRes.custom_dialog_message_del);
                    String posStr = mContext.getResources().getString(StringRes.dele);
                    String navStr = mContext.getResources().getString(StringRes.dialog_cancel);
                    Dialog delDialog = DialogUtil.createDialog(mContext, msg, false,
                        posStr, navStr, new DialogUtil.DialogClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                // Removal runs in this order: drop the item from this list, clear
                                // RequestManager's stored app info if it has the same game id,
                                // tell MainFragment, then refresh the grid.
                                activityIconList.remove(appInfo);
                                GaltenorAppInfo totalAppInfo = RequestManager.getAppInfo();
                                if (totalAppInfo != null) {
                                    if (TextUtils.equals(totalAppInfo.getGameId(), appInfo.getGameId())) {
                                        RequestManager.setAppInfo(null);
                                    }
                                }
                                ((MainFragment)
                                    ((MainActivity) mContext).getMainFragment()).removeActivityIcon(appInfo.getGameId());
                                notifyDataSetChanged();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    if (delDialog != null && !delDialog.isShowing()) {
                        delDialog.setCanceledOnTouchOutside(false);
                        delDialog.show();
                    }
                    return false;
                }
            });
        } else {
            holder.root.setOnLongClickListener(null);
        }
        // At bind time a type "18" item is dropped from the list when startLoading reports -1, and
        // the adapter is notified. The click handler calls startLoading again and checks for -1
        // itself.
        if (TextUtils.equals(type, "18") && mFragment != null) {
            StreamAdFragment streamAdController = mFragment.getStreamAdController();
            if (streamAdController != null) {
                int currentChannel = streamAdController.startLoading();
                if (currentChannel == -1) {
                    LogUtil.d("AppShortcutGridAdapter", "getActivityIconView: remove = " + appInfo);
                    activityIconList.remove(appInfo);
                    notifyDataSetChanged();
                }
            }

        }
    }

    public interface ActionCallback {
        void onAction();
    }
}
