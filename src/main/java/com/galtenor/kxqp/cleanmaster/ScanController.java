/*
 * Runs one storage scan through ScanManager and wraps the caller's ScanCallback. Progress values
 * are tracked per result code and summed into totalSize. Found items of categories 1001 to 1003
 * are grouped in resultsByCategory, and only some of them are passed on to the caller. When the
 * scan finishes, clean() hands the grouped results to ScanResultCache, stores a new CleanData in
 * CleanConfig and then reports onFinished to the caller. scan() must run before cancel(), since
 * cancel() uses the id that scan() got from ScanManager.
 */
package com.galtenor.kxqp.cleanmaster;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.cleanmaster.config.CleanConfig;
import com.galtenor.appmanager.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanController {

    private Context context;
    private int scanId;
    private ScanCallback callback;
    /**
     * Keyed by item category; each list is created on the first item of that category and emptied
     * by scan(). clean() passes this same map to ScanResultCache.
     */
    public HashMap<Integer,List<CategorizedItem>> resultsByCategory = new HashMap();
    private long startTime;
    private boolean cancelled = false;
    /**
     * 是否正在扫描
     */
    private boolean running = true;
    /**
     * 扫描总大小
     */
    public long totalSize = 0;

    /**
     * Each holds the latest id value reported for its result code in onProgress. These are
     * reset by scan(), so each scan starts from zero until new progress arrives.
     */
    private long category1001Size = 0;
    private long category1002Size = 0;
    private long category1003Size = 0;

    public ScanController(Context context){
        this.context = context;
    }

    /**
     * 取消扫描
     */
    public void cancel(){
        // Before any scan() call scanId is still the int default 0, so that id is what goes to
        // ScanManager.
        ScanManager.getInstance(context).cancel(scanId);
    }

    /**
     * 缓存扫描结果，在后台处理后通知扫描完成
     */
    public void clean(final ScanCallback listener){
        // The map is handed over before the background step, so the cache gets the grouping as it
        // stands when the scan finished.
        ScanResultCache.getInstance().setResults(resultsByCategory);
        final CleanData data = new CleanData();
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                CleanConfig.getInstance().setCleanData(data);
                listener.onFinished();
                // running drops to false only after the caller has been told the scan finished.
                running = false;
            }
        });
    }

    /**
     * 开始扫描
     */
    public void scan(final ScanCallback listener1){
        // Clearing state first keeps totals and lists from a previous scan out of this one.
        resultsByCategory.clear();
        category1001Size = 0;
        category1002Size = 0;
        category1003Size = 0;
        totalSize = 0;
        callback = new ScanCallback() {
            @Override
            public void onProgress(String path, long id, int result, boolean finish) {

                // Each code keeps only its newest value, so repeated reports replace rather than
                // add. For example, 1001 reporting 200 then 1003 reporting 50 gives totalSize 250,
                // and a later 1001 report of 300 gives 350. Other codes leave the three values
                // unchanged but are still forwarded.
                switch (result){
                    case 1001:
                        category1001Size = id;
                        break;
                    case 1002:
                        category1002Size = id;
                        break;
                    case 1003:
                        category1003Size = id;
                        break;
                }
                totalSize = category1002Size+ category1001Size + category1003Size;
                listener1.onProgress(path,id,result,finish);
            }

            @Override
            public void onItemFound(String scanPath, ScanItem item) {
                // Null items, items of size 0 or less and items that are not CategorizedItem skip
                // grouping and go straight to the caller.
                if (item != null && item.getSize() > 0 && item instanceof CategorizedItem) {
                    CategorizedItem c = (CategorizedItem) item;
                    // 1001、1002 类的条目只收集，不转发给外部回调
                    switch (c.getCategory()) {
                        case 1001:
                            List<CategorizedItem> clist = resultsByCategory
                                    .get(c.getCategory());
                            if (clist == null) {
                                clist = new ArrayList();
                                resultsByCategory
                                        .put(c.getCategory(), clist);
                            }
                            clist.add(c);
                            return;
                        case 1002:
                            List<CategorizedItem> pdlist = resultsByCategory
                                    .get(c.getCategory());
                            if (pdlist == null) {
                                pdlist = new ArrayList();
                                resultsByCategory
                                        .put(c.getCategory(), pdlist);
                            }
                            pdlist.add(c);
                            return;
                        case 1003:
                            List<CategorizedItem> ulist = resultsByCategory
                                    .get(c.getCategory());
                            if (ulist == null) {
                                ulist = new ArrayList();
                                resultsByCategory
                                        .put(c.getCategory(), ulist);
                            }
                            ulist.add(c);
                            // 1003 breaks instead of returning, so its items are both stored and
                            // passed on to the caller, as are categories outside the three cases.
                            break;
                    }
                }
                listener1.onItemFound(scanPath,item);
            }

            @Override
            public void onCancelled() {
                cancelled = true;
                Log.e("ray","scan cancel cost time "+((System.currentTimeMillis()-startTime)/1000));
                listener1.onCancelled();
            }

            @Override
            public void onPathScanned(String path) {
                listener1.onPathScanned(path);
            }

            @Override
            public void onFinished() {
                // The wrapper's onFinished does not reach the caller directly; the caller's
                // onFinished comes from clean() once the results are cached.
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        clean(listener1);
                        Log.e("ray","scan finish cost time "+((System.currentTimeMillis()-startTime)/1000));
                    }
                });
            }

            @Override
            public void onStarted() {
                listener1.onStarted();
            }
        };
        running = true;
        // startTime is taken after startScan returns, so the logged durations are measured from
        // that point.
        scanId = ScanManager.getInstance(context).startScan(callback);
        startTime = System.currentTimeMillis();
    }
}
