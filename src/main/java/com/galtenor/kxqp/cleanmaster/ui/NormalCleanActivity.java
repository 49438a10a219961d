package com.galtenor.kxqp.cleanmaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtenor.kxqp.cleanmaster.CategorizedItem;
import com.galtenor.kxqp.cleanmaster.ScanCallback;
import com.galtenor.kxqp.cleanmaster.ScanController;
import com.galtenor.kxqp.cleanmaster.ScanItem;
import com.galtenor.kxqp.cleanmaster.ScanResultCache;
import com.galtenor.kxqp.cleanmaster.config.CleanConfig;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 微信专清的扫描页：在选择界面存入 CleanConfig 的目录下扫描，显示缓存垃圾、日志与临时文件、
 * 可深度清理的媒体文件的大小；扫描完成后可清理垃圾（删除 1001、1002 类文件，然后到深清引导页
 * 显示清理掉的大小），或直接进入深度清理引导页。离开页面时取消未完成的扫描。
 */
public class NormalCleanActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private CleanConfig cleaner;
    private ScanController controller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean finished;

    private TextView tvScanSize;
    private TextView tvScanState;
    private TextView tvScanPath;
    private TextView tvCache;
    private TextView tvTemp;
    private TextView tvMedia;
    private Button btnCleanJunk;
    private Button btnDeepClean;

    private long cacheSize;
    private long tempSize;
    private long mediaSize;

    private void initViews() {
        bindClick(findViewById(ResourceUtil.getId(context, "iv_back")), 1);
        tvScanSize = findViewById(ResourceUtil.getId(context, "tv_scan_size"));
        tvScanState = findViewById(ResourceUtil.getId(context, "tv_scan_state"));
        tvScanPath = findViewById(ResourceUtil.getId(context, "tv_scan_path"));
        tvCache = findViewById(ResourceUtil.getId(context, "tv_cache_total"));
        tvTemp = findViewById(ResourceUtil.getId(context, "tv_temp_total"));
        tvMedia = findViewById(ResourceUtil.getId(context, "tv_media_total"));
        btnCleanJunk = findViewById(ResourceUtil.getId(context, "btn_clean_junk"));
        bindClick(btnCleanJunk, 2);
        btnDeepClean = findViewById(ResourceUtil.getId(context, "btn_deep_clean"));
        bindClick(btnDeepClean, 3);
    }

    private void bindClick(View view, int tag) {
        view.setOnClickListener(this);
        view.setTag(tag);
    }

    private void startScan() {
        controller = new ScanController(context);
        controller.scan(new ScanCallback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onPathScanned(final String path) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvScanPath.setText(path);
                    }
                });
            }

            @Override
            public void onProgress(String path, final long id, final int result, boolean finish) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (result) {
                            case CategorizedItem.CATEGORY_CACHE:
                                cacheSize = id;
                                break;
                            case CategorizedItem.CATEGORY_TEMP:
                                tempSize = id;
                                break;
                            case CategorizedItem.CATEGORY_MEDIA:
                                mediaSize = id;
                                break;
                            default:
                                return;
                        }
                        updateSizes();
                    }
                });
            }

            @Override
            public void onItemFound(String scanPath, ScanItem item) {
            }

            @Override
            public void onCancelled() {
                finished = true;
            }

            @Override
            public void onFinished() {
                // 在后台线程上、CleanData 已设置之后到达
                finished = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        tvScanState.setText(ResourceUtil.getString(context, "wechat_clean_scan_finished"));
                        tvScanPath.setText("");
                        btnCleanJunk.setEnabled(cacheSize + tempSize > 0);
                        btnDeepClean.setEnabled(true);
                    }
                });
            }
        });
    }

    private void updateSizes() {
        tvScanSize.setText(cleaner.formatSize(controller.totalSize));
        tvCache.setText(cleaner.formatSize(cacheSize));
        tvTemp.setText(cleaner.formatSize(tempSize));
        tvMedia.setText(cleaner.formatSize(mediaSize));
    }

    /**
     * 删除缓存垃圾与日志临时文件，完成后带着删掉的字节数进入深清引导页
     */
    private void cleanJunk() {
        btnCleanJunk.setEnabled(false);
        btnDeepClean.setEnabled(false);
        final List<String> paths = new ArrayList<>();
        for (int category : new int[]{CategorizedItem.CATEGORY_CACHE, CategorizedItem.CATEGORY_TEMP}) {
            List<CategorizedItem> items = ScanResultCache.getInstance().getResults().get(category);
            if (items != null) {
                for (CategorizedItem item : items) {
                    paths.add(item.getPath());
                }
            }
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                long freed = 0;
                for (String p : paths) {
                    File file = new File(p);
                    long length = file.length();
                    if (file.isFile() && file.delete()) {
                        freed += length;
                    }
                }
                final long cleaned = freed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            openGuide(cleaned);
                        }
                    }
                });
            }
        });
    }

    private void openGuide(long cleanedMemory) {
        Intent intent = new Intent(context, DeepCleanGuideActivity.class);
        if (cleanedMemory > 0) {
            intent.putExtra("cleaned_memory", cleanedMemory);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (CleanConfig.isFastClick()) {
            return;
        }
        switch ((int) v.getTag()) {
            case 1:
                finish();
                break;
            case 2:
                cleanJunk();
                break;
            case 3:
                openGuide(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(ResourceUtil.getLayoutId(context, "activity_normal_clean"));
        cleaner = CleanConfig.getInstance();
        initViews();
        startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (controller != null && !finished) {
            controller.cancel();
        }
    }
}
