/*
 * Shows one ranking tab's apps in a pull-to-refresh list, one page of up to 20 at a time, and runs
 * download, install and launch actions from each row. onViewCreated builds the request and
 * response objects for the tab key and starts a background load. The parsed RankingItems are
 * queued in pendingApps and handed to the adapter a page at a time through showNextPage and
 * uiHandler message 0. Each row drawn for a new package queues its data for an exposure report,
 * which startLoading sends as one batch when the list goes idle or lays out and canLoad allows it.
 * A broadcast receiver updates item progress and status from download and install broadcasts, and
 * onDestroyView unregisters it.
 */
package com.galtenor.kxqp.yingyongbao.ui.imp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.galtenor.kxqp.DownloadHelper;
import com.galtenor.kxqp.ReportReceiver;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.BaseFragment;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.appmanager.util.ImageLoaderUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.galtenor.kxqp.yingyongbao.BaseRequest;
import com.galtenor.kxqp.yingyongbao.BaseResponse;
import com.galtenor.kxqp.yingyongbao.ClickReportRequest;
import com.galtenor.kxqp.yingyongbao.model.RankingItem;
import com.galtenor.kxqp.yingyongbao.ui.util.ItemUtils;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 排行榜列表
 */
public class RankingListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {
    /**
     * When true, each progress match and each parsed batch is logged; the field is public so it
     * can be switched from outside the class.
     */
    public boolean verboseLog = false;
    /**
     * Set only once progressReceiver is being registered in onViewCreated; onDestroyView
     * unregisters only when it is non-null, so a fragment that got no view doesn't unregister a
     * receiver it never registered.
     */
    private String receiverTag;
    /**
     * Rows the adapter currently shows. showNextPage replaces this list with each new page instead
     * of appending to it, so it holds at most 20 items and row ranks restart at 1 on every page.
     */
    private ArrayList<RankingItem> items = new ArrayList<>();
    private ListView listView;
    private RankingAdapter adapter;
    private SwipeToLoadLayout swipeLayout;
    /**
     * 1 for tab key 1 and 2 for any other key, set in onViewCreated; it goes into every tracked
     * event and into each exposed item.
     */
    private int sourceType = 1;
    /**
     * Set true whenever message 0 redraws the list and cleared after an exposure batch is sent
     * successfully; while it is true, every layout change of the list calls canLoad.
     */
    private boolean needsLoad = true;
    /**
     * Latest raw ranking array. It starts from the "data" argument and is then replaced by
     * whatever the background load returns through setData; stopLoading parses it into items.
     */
    private JSONArray rankingData;
    /**
     * Per-tab request description built from the tab key; it supplies the request command,
     * version, interface name, click and exposure requests, and hasNext.
     */
    private BaseRequest rankingParams;
    /**
     * Per-tab response handler: parseResponse fills the data that getData then returns, and it is
     * passed to every sendWithRetry call.
     */
    private BaseResponse rankingReporter;
    /**
     * Items already written through ReportReceiver by reportExposure; the contains check relies on
     * RankingItem equality, and onDestroyView clears the list.
     */
    public List<RankingItem> reportedApps = new ArrayList<>();
    int loadCount = 0;
    /**
     * Parsed items not yet shown. New batches are appended on the UI thread, and showNextPage
     * takes up to 20 from the front.
     */
    public ArrayList<RankingItem> pendingApps = new ArrayList<>();
    /**
     * Exposure payloads queued by getView; startLoading sends them and then swaps in a fresh
     * array.
     */
    public JSONArray pendingReportData = new JSONArray();
    /**
     * Package names already queued for exposure, so each package adds one payload even when its
     * row is redrawn or scrolled back into view. Nothing in this class clears it, so this holds
     * for the fragment's lifetime.
     */
    public ArrayList<String> reportedPackages = new ArrayList<>();
    /**
     * Handles the progress, finished and installed broadcasts registered in onViewCreated and
     * updates the first matching item of the current page.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction() == null) {
                return;
            }
            final String action = intent.getAction();
            intent.getStringExtra("filename");
            final String pkg = intent.getStringExtra("pkg");
            final String url = intent.getStringExtra("urlpath");
            intent.getStringExtra("gameid");
            final int progress = intent.getIntExtra("progress", 0);
            // Broadcasts that arrive before the adapter exists are dropped.
            if (adapter == null || items == null) {
                return;
            }
            for (RankingItem object : items) {
                // An item matches on its download URL, or on its package name when the broadcast
                // carries a non-empty package. Only the current page is searched, so progress for
                // an item still queued in pendingApps is not recorded.
                if (TextUtils.equals(object.getDownloadUrl(), url) || !ItemUtils.isEmpty(pkg) && TextUtils.equals(object.getPackageName(), pkg)) {
                    // Progress is written for any matching action, including ones not handled
                    // below, before the action is checked.
                    object.setDownloadProgress(progress);
                    if (TextUtils.equals(action, RankingListFragment.this.context.getPackageName() + ".download.progress")) {
                        // Progress of 100 or more gives status 1 and anything lower gives status
                        // 2, which makes getView show the progress layout; e.g. progress 37 gives
                        // status 2 and a 37% bar.
                        if (progress >= 100) {
                            object.setDownloadStatus(1);
                        } else {
                            object.setDownloadStatus(2);
                        }
                        adapter.notifyDataSetChanged();
                        if (verboseLog) Log.v("RankingListFragment", "ProgressReceiver url:" + url);
                        break;
                    } else if (TextUtils.equals(action, RankingListFragment.this.context.getPackageName() + ".download.finished")
                            || TextUtils.equals(action, RankingListFragment.this.context.getPackageName() + ".action.installed")) {
                        object.setDownloadProgress(100);
                        // After a finish or install, status becomes 5 only when
                        // RankingItem.isInstalledVersion reports the item's version as installed;
                        // otherwise it is 1.
                        if (RankingItem.isInstalledVersion(context, object.getPackageName(), object.getVer())) {
                            object.setDownloadStatus(5);
                        } else {
                            object.setDownloadStatus(1);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    } else {
                        // Any other action ends the search after the progress update, without a
                        // redraw.
                        break;
                    }
                }
            }
        }
    };
    /**
     * Message 0 ends a running pull-to-refresh, sets needsLoad again so the next layout pass can
     * send queued exposures, and redraws the list; every page change and every refresh end goes
     * through it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    }
                    if (adapter != null) {
                        needsLoad = true;
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    /**
     * Broadcasts the operate_tourist_game action with the act code, package and path of the given
     * app; the delete button passes 2 and the status-4 click passes 3.
     */
    private void sendTouristAction(int action, GaltenorAppInfo profile) {
        final Intent intent = new Intent(context.getPackageName() + ".operate_tourist_game");
        intent.putExtra("act", action);
        intent.putExtra("pkg", profile.getAppPackageName());
        intent.putExtra("path", profile.getPath());
        context.sendBroadcast(intent);
        Log.d("RankingListFragment", "operateTouristGame: " + action + "\t" + profile.getAppPackageName());
    }

    /**
     * Puts click type 900 into the item's own data object, so the change stays on item.data, and
     * sends it as a one-element click report on a new thread, with retries handled by
     * sendWithRetry. The outcome is tracked as event 129 with count 2, enabled on success and
     * disabled on failure.
     */
    private void reportClick(final RankingItem theApp) {
        // Items without a data payload are not reported.
        if (theApp.data == null) {
            Log.e("RankingListFragment", "reportClick: null data");
            return;
        }
        final JSONArray params = new JSONArray();
        try {
            theApp.data.put(ClickReportRequest.CLICK_TYPE_KEY, 900);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put(theApp.data);
        Log.d("RankingListFragment", "reportClick: " + params.length() + "\t" + params);
        new Thread() {
            @Override
            public void run() {
                BaseResponse.sendWithRetry(context, rankingReporter, rankingParams, rankingParams.clickRequest(), params, new BaseResponse.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        EventTracker.getInstance().newEvent().setType(129).setSource(sourceType).enable().setCount(2).report(context);
                    }

                    @Override
                    public void onFailure() {
                        EventTracker.getInstance().newEvent().setType(129).setSource(sourceType).disable().setCount(2).report(context);
                    }
                });
            }
        }.start();
    }

    /**
     * Fetches on a new thread. setData runs on that same background thread and calls stopLoading,
     * which parses on another thread before posting the result to the UI thread.
     */
    private void loadRankingData() {
        new Thread() {
            @Override
            public void run() {
                rankingReporter.parseResponse(context, rankingParams);
                setData(rankingReporter.getData());
            }
        }.start();
    }

    private void showNextPage() {
        // Takes the first min(20, size) queued items; e.g. with 45 queued, items 0–19 form this
        // page and 25 stay queued.
        ArrayList<RankingItem> itemsFilter = new ArrayList<>(20);
        for (int i = 0; i < (pendingApps.size() > 20 ? 20 : pendingApps.size()); i++) {
            itemsFilter.add(pendingApps.get(i));
        }
        try {
            // removeAll removes by equality, so any later duplicates of the taken items also leave
            // the queue.
            pendingApps.removeAll(itemsFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty page keeps the rows already on screen.
        if (!itemsFilter.isEmpty()) {
            // This runs on the UI thread (stopLoading posts it there). The list is only redrawn
            // when uiHandler handles message 0.
            items = itemsFilter;
        }
        // Sent even for an empty page, so that a running refresh still ends.
        uiHandler.sendEmptyMessage(0);
    }
    @Override
    public void onClick(View v) {
    }

    /**
     * Binds items to rows. Each row shows its 1-based rank, then either the detail or the progress
     * layout depending on download status, and one action button whose handler depends on the
     * status at click time.
     */
    public class RankingAdapter extends BaseAdapter {
        int iconResId = ResourceUtil.getDrawableId(context, "ic");
        int defaultIconResId = ResourceUtil.getDefaultDrawableId(context, "default_icon");

        @Override
        public int getCount() {
            // Reads the outer items field at call time, so a page swapped in by showNextPage
            // appears at the next notifyDataSetChanged.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used, and all rows share one view type.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // New rows inflate ranking_list_item and keep their holder as the root's tag; recycled
            // rows get the holder back from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.swipeLayout = (SwipeMenuLayout) ResourceUtil.getLayout(context, "ranking_list_item");
                holder.swipeLayout.setTag(holder);
                holder.contentView = ViewStyleUtil.findView("contentView", holder.swipeLayout);
                holder.rankView = (TextView) ViewStyleUtil.findView("ranking", holder.swipeLayout);
                holder.iconView = (ImageView) ViewStyleUtil.findView("iv_icon", holder.swipeLayout);
                holder.switchButton = (Button) ViewStyleUtil.findView("bt_switch", holder.swipeLayout);
                holder.shareView = ViewStyleUtil.findView("btn_share", holder.swipeLayout);
                holder.deleteButton = (Button) ViewStyleUtil.findView("btnDel", holder.swipeLayout);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SwipeMenuLayout itemLayout = holder.swipeLayout;
            final RankingItem item = items.get(position);
            //上报曝光
            if (!reportedPackages.contains(item.getPackageName())) {
                reportedPackages.add(item.getPackageName());
                pendingReportData.put(item.data);
            }

            // Icons are loaded only when extra starts with http, in any letter case.
            if (item.getExtra().toLowerCase().startsWith("http")) {
                ImageLoaderUtil.displayImage(context, item.getExtra(), holder.iconView, null, 0, 0, 0);
            }
            // Both sub-holders are rebuilt on every bind, so their views are looked up again each
            // time.
            holder.detailHolder = new DetailHolder(holder.swipeLayout);
            holder.progressHolder = new ProgressHolder(holder.swipeLayout);
            // The first three ranks of a page get the highlight colour.
            if (position < 3) {
                ViewStyleUtil.setTextColor(holder.rankView, 0xffff2946, "");
            } else {
                ViewStyleUtil.setTextColor(holder.rankView, 0xff223547, "");
            }
            ViewStyleUtil.setText(holder.rankView, (position + 1) + "", "");
            int downloadStatus = item.getDownloadStatus();
            // 下载中或已暂停时显示进度
            if (downloadStatus == 2 ||  downloadStatus == 4) {
                holder.progressHolder.contentView.setVisibility(View.VISIBLE);
                holder.detailHolder.contentView.setVisibility(View.GONE);
                holder.progressHolder.bind(item);
            } else {
                holder.detailHolder.contentView.setVisibility(View.VISIBLE);
                holder.progressHolder.contentView.setVisibility(View.GONE);
                holder.detailHolder.bind(item);
            }
            // Swiping is switched off for every row.
            holder.swipeLayout.setSwipeEnable(false);
            ViewStyleUtil.setText(holder.switchButton, RankingItem.getStatusText(context,item.appInfo), "");
            // Delete sends tourist action 2 for any status other than 0, while status 0 only shows
            // a not-installed toast; the menu closes in both cases.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getDownloadStatus() != 0) {
                        sendTouristAction(2, item.appInfo);
                    } else {
                        Toast.makeText(context, "当前应用未安装！", Toast.LENGTH_SHORT).show();
                    }
                    holder.swipeLayout.quickClose();
                }
            });
            holder.switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action follows the item's status at click time; status 2 and any status
                    // not listed here do nothing.
                    switch (item.getDownloadStatus()) {
                        case 0:
                            // With no network the click only shows a toast, and the status stays
                            // 0.
                            if (!PhoneInfoUser.isNetworkConnected(context)) {
                                Toast.makeText(context, "" + ResourceUtil.getString(context, "network_unavailable"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The exposure record is written before the download starts, once per
                            // item until onDestroyView clears reportedApps.
                            reportExposure(item);
                            // When the icon file is missing, the download starts on a new thread
                            // and the icon is then saved and its path stored, so the click handler
                            // waits on neither; otherwise the download starts right here.
                            if (!new File(item.getIconPath()).exists()) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        startDownload(item);
                                        String iconPath = RankingItem.saveIcon(context, item.getExtra(), item.getPackageName(), item.getAppName());
                                        item.setIconPath(iconPath);
                                    }
                                }.start();
                            } else {
                                startDownload(item);
                            }
                            // Status 2 is set at once so the row switches to the progress layout
                            // before any broadcast arrives. The starting progress is copied from
                            // InitialData's record for the package when one exists.
                            item.setDownloadStatus(2);
                            RankingAdapter.this.notifyDataSetChanged();
                            GaltenorAppInfo profile = InitialData.getInstance(context).getAppInfo(-1, 0, item.getPackageName());
                            if (profile != null) {
                                item.setDownloadProgress(profile.getDownloadProgress());
                            }
                            ViewStyleUtil.setText(holder.switchButton, RankingItem.getStatusText(context,item.appInfo), "");
                            break;
                        case 1:
                        case 5:
                        case 8:
                            // getDownloadDir's result depends only on storage state, so this is
                            // the same apk folder that startDownload writes to, with the filename
                            // taken from DownloadHelper for the item.
                            final File toBeInstalled = new File(getDownloadDir(item.getPackageName()) + "apk/",
                                    DownloadHelper.getDownloadFilename(item));
                            // If the item's version is installed, the app is launched and any
                            // leftover apk is deleted with a toast. Otherwise an apk that is
                            // present is installed, and a missing one is downloaded again.
                            if (RankingItem.isInstalledVersion(context, item.getPackageName(), item.getVer())) {
                                RankingItem.launchApp(context, item.getPackageName());
                                if (toBeInstalled.exists() && toBeInstalled.isFile()) {
                                    if (toBeInstalled.delete()) {
                                        Toast.makeText(context, item.getAppName() + "的下载文件已删除！！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                if (toBeInstalled.exists() && toBeInstalled.isFile()) {
                                    RankingItem.installApk(context, toBeInstalled);
                                } else {
                                    startDownload(item);
                                }
                            }
                            break;
                        case 4:
                            // Status 4 sends tourist action 3 for the item's app.
                            sendTouristAction(3,item.appInfo);
                            break;
                    }
                }
            });
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                   // Long presses on a row are consumed and do nothing else.
                   return true;
                }
            });
            return itemLayout;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Views of one row, found by resource name and kept as the row root's tag.
         */
        public class ViewHolder {
            public SwipeMenuLayout swipeLayout;
            public TextView rankView;
            public ImageView iconView;
            public Button switchButton;
            public DetailHolder detailHolder;
            public ProgressHolder progressHolder;
            public Button deleteButton;
            public View shareView;
            public View contentView;
        }

        /**
         * Detail layout: name, description, rating or download count, size and five star images.
         */
        public class DetailHolder {
            final ImageView[] starViews = new ImageView[5];
            final View contentView;
            final TextView nameView;
            final TextView descView;
            final TextView starsView;
            final TextView sizeView;

            public DetailHolder(View rootView) {
                this.contentView = ViewStyleUtil.findView("ranking_item_content1", rootView);
                this.nameView = (TextView) ViewStyleUtil.findView("tv_name", contentView);
                this.descView = (TextView) ViewStyleUtil.findView("tv_desc", contentView);
                this.starsView = (TextView) ViewStyleUtil.findView("tv_stars", contentView);
                this.sizeView = (TextView) ViewStyleUtil.findView("tv_size", contentView);
                // Star views are looked up as iv_star0 to iv_star4.
                for (int i = 0; i < starViews.length; i++) {
                    starViews[i] = (ImageView) ViewStyleUtil.findView("iv_star" + i, contentView);
                }
            }

            /** 将下载量进行转换 */
            public String formatCount(String downloads) {
                // A non-numeric string parses as 0 and is returned unchanged by the last branch.
                long number = 0;
                try {
                    number = Long.parseLong(downloads);
                } catch (NumberFormatException e) {
                }
                // Counts of at least 100,000,000 show in 亿 and counts of at least 10,000 in 万,
                // each with two decimals: 123456789 gives 1.23亿, 25000 gives 2.50万, and 9999 is
                // returned as given.
                if (number / (10000 * 10000L) >= 1) {
                    return String.format("%1$.2f亿", number / (10000 * 10000.));
                } else if (number / 10000L >= 1) {
                    return String.format("%1$.2f万", number / 10000D);
                } else {
                    return downloads;
                }
            }

            public void bind(RankingItem item) {
                ViewStyleUtil.setText(nameView, item.getAppName(), "");
                ViewStyleUtil.setText(descView, item.getDesc(), "");
                // A positive rating shows with one decimal, e.g. 3.76 as 3.8; otherwise the
                // show_download_count template receives the formatted download count.
                ViewStyleUtil.setText(starsView, item.getStar() > 0 ? String.format("%.1f", item.getStar())
                        : String.format(ResourceUtil.getString(context, "show_download_count"),
                                formatCount(item.getTotalDownloadTimes())), "");
                ViewStyleUtil.setText(sizeView, Formatter.formatFileSize(context, item.getAppSize()), "");
                // Each of the five stars uses up one point of the rating: a remainder of at least
                // 0.5 shows star1, a smaller positive remainder shows star2, and nothing left
                // hides the star. E.g. 3.3 gives three star1, one star2 and one hidden; 3.6 gives
                // four star1 and one hidden.
                double star = item.getStar();
                for (int i = 0; i < starViews.length; i++) {
                    if (star >= 0.5) {
                        starViews[i].setVisibility(View.VISIBLE);
                        ViewStyleUtil.setImageResource(starViews[i], ResourceUtil.getDrawableId(context, "star1"), "");
                    } else if (star > 0) {
                        starViews[i].setVisibility(View.VISIBLE);
                        ViewStyleUtil.setImageResource(starViews[i], ResourceUtil.getDrawableId(context, "star2"), "");
                    } else  if (starViews[i] != null){
                        // Empty slots stay INVISIBLE for rated items, which keeps the row width,
                        // and collapse to GONE when there is no rating.
                        starViews[i].setVisibility(item.getStar() > 0 ? View.INVISIBLE : View.GONE);
                    }
                    star -= 1.0;
                }
            }
        }

        /**
         * Progress layout shown for statuses 2 and 4: name, downloaded and total size, state
         * label, and progress bar.
         */
        public class ProgressHolder {
            final View contentView;
            final TextView nameView;
            private TextView sizeView;
            private TextView stateView;
            final DownProgress progressView;

            public ProgressHolder(View rootView) {
                this.contentView = ViewStyleUtil.findView("ranking_item_content2", rootView);
                this.nameView = (TextView) ViewStyleUtil.findView("tv_name", contentView);
                this.sizeView = (TextView) ViewStyleUtil.findView("tv_size", contentView);
                this.stateView = (TextView) ViewStyleUtil.findView("tv_state", contentView);
                this.progressView = (DownProgress) ViewStyleUtil.findView("downPrg", contentView);
            }

            public void bind(RankingItem item) {
                ViewStyleUtil.setText(nameView, item.getAppName(), "");
                updateProgress(item);
            }

            /**
             * Only statuses 2 and 4 have labels; any other status gives an empty string.
             */
            public String getStateText(RankingItem item) {
                String stateText = "";
                switch (item.getDownloadStatus()) {
                    case 2:
                        stateText = ResourceUtil.getString(context, "state_downing1");
                        break;
                    case 4:
                        stateText = ResourceUtil.getString(context, "state_pause1");
                        break;
                }
                return stateText;
            }

            public void updateProgress(RankingItem item) {
                // The downloaded size is appSize / 100 × progress in whole numbers, with the
                // division done first: 2,000,050 bytes at 45 gives 20,000 × 45 = 900,000 bytes,
                // shown against the full size.
                ViewStyleUtil.setText(sizeView, Formatter.formatFileSize(context, item.getAppSize() / 100 * item.getDownloadProgress())
                        + "/" + Formatter.formatFileSize(context, item.getAppSize()), "");
                ViewStyleUtil.setText(stateView, getStateText(item), "");
                // Max is fixed at 100, the same scale on which the receiver treats 100 or more as
                // complete.
                progressView.setProgress(100, item.getDownloadProgress());
            }
        }
    }

    /**
     * Uses the public Download folder when external storage is mounted and the app's data
     * directory otherwise, and always adds a trailing slash; e.g. when mounted the result is the
     * external storage path plus /Download/.
     */
    public static String getDownloadDir(String packageName) {
        return (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ?
                (Environment.getExternalStorageDirectory().getPath() + "/" +
                        Environment.DIRECTORY_DOWNLOADS) :
                GlobalConfigStore.getApplication().getApplicationInfo().dataDir)
                + "/";
    }

    /**
     * Stamps the item with the request command, version, interface name and source, then has
     * ReportReceiver insert it once, until onDestroyView clears reportedApps. Items without data
     * are skipped.
     */
    private void reportExposure(RankingItem item) {
        if (item.data == null) {
            Log.e("RankingListFragment", "reportClick: null data");
            return;
        }
        item.requestCmd = rankingParams.getRequestCmd();
        item.requestVer = rankingParams.getRequestVer();
        item.reportInterfaceName = rankingParams.getInterfaceName();
        item.source = sourceType;
        if (!reportedApps.contains(item)) {
            reportedApps.add(item);
            ReportReceiver.getInstance().insertRecord(context, item);
        }
    }

    /**
     * Reports the click first, then starts the app's own download service with the item's
     * filename, its package as gameid, its URL and the apk folder; progressReceiver later matches
     * broadcasts by urlpath or pkg.
     */
    private void startDownload(RankingItem item) {
        reportClick(item);
        final Intent intent = new Intent(context.getPackageName() + ".action.download");
        String filename = DownloadHelper.getDownloadFilename(item);
        intent.putExtra("filename", filename);
        intent.putExtra("gameid", item.getPackageName());
        intent.putExtra("isShowUpatePrompt", false);
        String filePath = getDownloadDir(context.getPackageName());
        intent.setPackage(context.getPackageName());
        // The folder is passed without a trailing slash, while the install path in getView adds
        // apk/; both name the same folder.
        filePath += "apk";
        intent.putExtra("filepath", filePath);
        intent.putExtra("urlpath", item.getDownloadUrl());
        intent.putExtra("type", "apk");
        context.startService(intent);
        // The existence check is only logged; the service has already been started either way.
        File toBeInstalled = new File(filePath, filename);
        boolean exist = (toBeInstalled.isFile());
        Log.d("RankingListFragment", toBeInstalled.getPath() + " is exist:" + exist);
    }

    /**
     * Sends every queued exposure in one batch. The array is captured before the field is replaced
     * with a fresh one, so payloads queued while the request runs go into the next batch.
     */
    private void startLoading() {
        // With nothing queued, no request is made and needsLoad stays as it is.
        if (pendingReportData.length() == 0) {
            return;
        }
        final JSONArray data = pendingReportData;
        new Thread() {
            @Override
            public void run() {
                BaseResponse.sendWithRetry(context, rankingReporter, rankingParams, rankingParams.exposureRequest(), data, new BaseResponse.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // A successful send clears needsLoad, so layout changes stop calling
                        // canLoad until message 0 sets it again.
                        if (needsLoad) {
                            needsLoad = false;
                        }
                        // One tracking event with count 1 per payload in the batch; e.g. 7
                        // exposures give 7 events.
                        int count = data.length();
                        for (int i = 0; i < count; i++) {
                        EventTracker.getInstance().newEvent()
                                .setType(129)
                                .setSource(sourceType)
                                .setCount(1)
                                .enable()
                                .report(context);
                    }
                    }

                    @Override
                    public void onFailure() {
                        // A failed batch gives the same number of events, each disabled.
                        int count = data.length();
                        for (int i = 0; i < count; i++) {
                            EventTracker.getInstance().newEvent()
                                    .setType(129)
                                    .setSource(sourceType)
                                    .setCount(1)
                                    .disable()
                                    .report(context);

                        }
                    }
                });
            }
        }.start();
        // Replaced on the calling thread right after the sender thread starts; the thread keeps
        // its own reference to the old array.
        pendingReportData = new JSONArray();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout comes from ResourceUtil by name, and the base class's result is not used.
        View contentView = ResourceUtil.getLayout(context, "ranking_list_fragment");
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            swipeLayout = (SwipeToLoadLayout) ViewStyleUtil.findView("swipeToLoad", view);
            swipeLayout.setOnRefreshListener(this);
            listView = (ListView) ViewStyleUtil.findView("swipe_target", view);
            Bundle bundle = getArguments();
            // The arguments must carry "data", the ranking JSON string, and "key", the tab key; a
            // missing data string becomes an empty array.
            String dataStr = bundle.getString("data");
            int key = bundle.getInt("key");
            sourceType = key == 1 ? 1 : 2;
            try {
                rankingData = new JSONArray(dataStr == null ? "[]" : dataStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both objects must exist before loadRankingData, because its thread uses both of
            // them.
            rankingParams = RankingGroupFragment.TabInfo.createFragment(key);
            rankingReporter = RankingGroupFragment.TabInfo.createRankingHolder(key);
            // The load starts before the adapter is attached; the parsed page is applied only in a
            // runnable posted through uiHandler.
            loadRankingData();
            adapter = new RankingAdapter();
            listView.setAdapter(adapter);
            // When scrolling stops, canLoad may send the exposures queued by the rows just drawn.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        canLoad();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            // Layout changes also call canLoad while needsLoad is set, which covers the first page
            // being drawn without any scroll.
            listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (needsLoad) {
                        canLoad();
                    }
                }
            });
            // Marks the receiver as registered for onDestroyView.
            receiverTag = "ddd";
            final IntentFilter filter = new IntentFilter();
            filter.addAction(context.getPackageName() + ".download.progress");
            filter.addAction(context.getPackageName() + ".download.finished");
            filter.addAction(context.getPackageName() + ".action.installed");
            context.registerReceiver(progressReceiver, filter);
        }
    }

    /**
     * Called on the loader thread; replaces the raw data and parses it through stopLoading.
     */
    public void setData(JSONArray data) {
        rankingData = data;
        stopLoading();
    }

    public void stopLoading() {
        // Null data only ends the refresh and redraws the list.
        if (rankingData == null) {
            uiHandler.sendEmptyMessage(0);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (verboseLog) Log.d("RankingListFragment", "run: " + rankingData);
                // Parsing happens on this background thread, so only the posted runnable touches
                // pendingApps.
                final ArrayList<RankingItem> loadedItems = RankingItem.parseList(context, rankingData, false);
                // Parsed items are appended behind anything still queued, and the next page is
                // then taken from the front, on the UI thread the list reads them on.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingApps.addAll(loadedItems);
                        showNextPage();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected boolean canLoad() {
        // Defers to the base class's check and sends queued exposures only when it allows loading;
        // its result is returned unchanged.
        boolean canLoad = super.canLoad();
        if (canLoad) {
            startLoading();
        }
        return canLoad;
    }

    @Override
    public void onRefresh() {
        // At least 20 queued items means a full page can be shown without a request, and so do
        // any queued items when the server has no next page. Otherwise the next server page is
        // fetched, and its message 0 comes from showNextPage.
        if (pendingApps.size() >= 20 || !pendingApps.isEmpty() && !rankingParams.hasNext()) {
            showNextPage();
        } else if (rankingParams.hasNext()) {
            Log.d("RankingListFragment", "setData: " + loadCount);
            loadRankingData();
            return;
        }
        // An empty queue with no further server page only ends the refresh.
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending page and refresh messages are dropped, so none of them reach the list after its
        // view is gone.
        uiHandler.removeCallbacksAndMessages(null);
        if (receiverTag != null){
            context.unregisterReceiver(progressReceiver);
        }
        Log.d("RankingListFragment", "onDestroyView: " + reportedApps.size());
        // Clearing reportedApps lets a recreated view write exposure records for the same items
        // again; reportedPackages is kept.
        reportedApps.clear();
    }

}
