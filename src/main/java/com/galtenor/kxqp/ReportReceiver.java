package com.galtenor.kxqp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.kxqp.avds.AdBaseBean;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.SearchGameListUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.kxqp.yingyongbao.model.RankingItem;
import com.galtenor.kxqp.yingyongbao.DownloadDbHelper;
import com.galtenor.kxqp.yingyongbao.ui.util.ItemUtils;
import com.galtenor.kxqp.yingyongbao.ui.imp.RankingListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ReportReceiver extends BroadcastReceiver {
    public static List<RankingItem> registeredItems = new ArrayList<>();
    private static ReportReceiver instance;
    public Object lock = new Object();
    public boolean registered = false;

    private ReportReceiver() {

    }

    public static ReportReceiver getInstance() {
        if (instance == null) {
            instance = new ReportReceiver();
        }
        return instance;
    }

    private void processDownloadRecords(Context context, Intent intent) {
        Cursor data = DownloadDbHelper.getInstance(context).queryAll();
        String action = intent.getAction();
        String filename = intent.getStringExtra("filename");
        String pkg = intent.getStringExtra("pkg");
        if (pkg == null && TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED) && intent.getData() != null) {
            pkg = intent.getData().getSchemeSpecificPart();
        }
        String url = intent.getStringExtra("urlpath");
        String gameid = intent.getStringExtra("gameid");
        long time;
        DownloadHelper item;
        if (data != null) {
            try {
                if (data.moveToFirst()) {
                    do {
                        String json = data.getString(data.getColumnIndex("yyb_download_data"));
                        int source = data.getInt(data.getColumnIndex("source"));
                        time = data.getLong(data.getColumnIndex("insert_time"));
                        item = null;
                        int pos = data.getInt(data.getColumnIndex("pos"));
                        if (source == 2) {
                            item = new com.galtenor.kxqp.ads.model.AppInfo().fromJson(context, json);
                        } else if (source == 1) {
                            item = new RankingItem().parseRankingItem(context, json);
                        } else if (source == 3) {
                            item = new AdBaseBean().parse(context, json);
                        }

                        if (item == null) {
                            DownloadDbHelper.getInstance(context).deleteData(json);
                            continue;
                        }
                        boolean keepRecord = true;
                        if (TextUtils.equals(item.downloadUrl, url) || (!ItemUtils.isEmpty(pkg) && TextUtils.equals(item.packageName, pkg))) {
                            //找到记录了执行操作并删除记录
                            if (TextUtils.equals(action, context.getPackageName() + ".download.finished") ||
                                    TextUtils.equals(action, context.getPackageName() + ".action.installed")) {
                                Log.d("ReportReceiver", "onReceive: " + item.packageName + "\t" + item.name);
                                if (TextUtils.equals(action, context.getPackageName() + ".download.finished")) {
                                    if (item.downloadStatus != 1
                                            && item.downloadStatus != 5) {
                                        item.downloadStatus = 1;
                                        DownloadDbHelper.getInstance(context).updateData(json, item.toString());
                                        ReportUtil.report(context, 3, item);
                                        keepRecord = false;//仅仅改为下载完成
                                    } else {
                                        break;
                                    }
                                } else if (TextUtils.equals(action, context.getPackageName() + ".action.installed")) {
                                    PrefsHelper.putInt(context, "activity_icon_sp_file", "percent_start", 0);
                                    int roundStart = new Random().nextInt(100);
                                    File file = new File(RankingListFragment.getDownloadDir(item.packageName) + "apk/", DownloadHelper.getDownloadFilename(item));
                                    if (file.exists() && file.isFile() && file.delete()) {
                                        // This runs on a worker thread, which cannot show a toast.
                                        final String deleted = item.name + "的下载文件已删除！！";
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, deleted, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    ReportUtil.report(context, 4, item);
                                }

                                if (keepRecord) {
                                    DownloadDbHelper.getInstance(context).deleteData(json);
                                }
                            } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED) && TextUtils.equals(item.packageName, pkg)
                                    && new File(RankingListFragment.getDownloadDir(item.packageName) + "apk/", DownloadHelper.getDownloadFilename(item)).isFile()) {
                                // A package the app downloaded was installed: the lists and this
                                // receiver hear it as installed.
                                context.sendBroadcast(new Intent(context.getPackageName() + ".action.installed")
                                        .setPackage(context.getPackageName()).putExtra("pkg", pkg));
                                break;
                            }
                        } else {
                            if (System.currentTimeMillis() - time <= 1000 * 60 * 30) {
                                continue;
                            }
                            DownloadDbHelper.getInstance(context).deleteData(json);
                        }
                    } while (data.moveToNext());
                }
            } catch (Exception e) {
                Log.e("ReportReceiver", "processDownloadRecords failed", e);
            } finally {
                if (data != null) {
                    data.close();
                }
                DownloadDbHelper.getInstance(context).close();
            }

        }
    }

    public void register(Context context) {
        if (!registered) {
            Log.d("ReportReceiver", "register: " + registeredItems.size());
            registered = true;
            // The app's own broadcasts carry no data, so they have a filter of their own: one with
            // the "package" scheme matches only intents whose data has it.
            IntentFilter ownFilter = new IntentFilter();
            ownFilter.addAction(context.getPackageName() + ".download.finished");
            ownFilter.addAction(context.getPackageName() + ".action.installed");
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(this, ownFilter, Context.RECEIVER_NOT_EXPORTED);
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, ownFilter);
                context.registerReceiver(this, filter);
            }
        }
    }

    public void insertRecord(Context context, DownloadHelper item) {
        // The source column picks the parser in processDownloadRecords: a ranking entry is read back
        // as one (1) from either tab, though its source is 2 on the 装机必备 tab.
        DownloadDbHelper.getInstance(context).insertData(item.toString(), System.currentTimeMillis(),
                item instanceof RankingItem ? 1 : item.source, item.pos, "");
    }

    public void unregister(Context context) {
        if (registered) {
            Log.d("ReportReceiver", "unRegister: ");
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    String action = intent.getAction();
                    Log.d("ReportReceiver", "onReceive: action=" + action);
                    boolean packageStateChanged = TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)
                            || TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)
                            || TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED);
                    if (GlobalConfigStore.isAlwaysEnabled()) {
                        if (packageStateChanged) {
                            SearchGameListUtil.loadHotList(context);
                            SearchGameListUtil.loadLocalList(context);
                        }
                    }

                    if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
                        Uri data = intent.getData();
                        String schemeSpecificPart = null;
                        if (data != null) {
                            schemeSpecificPart = data.getEncodedSchemeSpecificPart();
                        }
                        Log.d("ReportReceiver", "Data: " + schemeSpecificPart);
                        DownloadHelper item = RequestManager.getCurrentApp();
                        if (item != null) {
                            if (TextUtils.equals(schemeSpecificPart, item.packageName)) {
                                ReportUtil.report(context, 4, item);
                                RequestManager.setCurrentApp(null);
                            }
                        }
                    }
                }
                processDownloadRecords(context, intent);
            }
        });
    }
}
