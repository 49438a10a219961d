package com.galtenor.kxqp.cleanmaster;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 在选中分身的数据目录（扫描规则，每条一个 &lt;外部存储&gt;/&lt;宿主或引擎包名&gt;/&lt;uid&gt;）下扫描微信的文件夹
 * tencent/MicroMsg 与 Android/data/&lt;微信包名&gt;，按所在文件夹与扩展名把文件归为：
 * 1001 缓存垃圾、1002 日志与临时文件、1003 聊天图片/语音/视频/文件；其余文件不计。
 */
public class WechatScanWorker extends ScanWorker {
    private static final String[] TEMP_DIRS = {"xlog", "crash", "tmp", ".tmp", "temp", "logs"};
    private static final String[] TEMP_EXTS = {".log", ".xlog", ".tmp", ".temp"};
    private static final String[] CACHE_DIRS = {"cache", ".cache", "sns", "wxacache", "checkresupdate", "avatar", "emoji"};
    private static final String[] IMAGE_DIRS = {"image", "image2"};
    private static final String[] VOICE_DIRS = {"voice", "voice2"};
    private static final String[] VIDEO_DIRS = {"video"};
    private static final String[] FILE_DIRS = {"download", "attachment", "weixin", "favorite", "openapi"};
    private static final String[] IMAGE_EXTS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};
    private static final String[] VOICE_EXTS = {".amr", ".silk", ".mp3", ".m4a", ".aac", ".wav"};
    private static final String[] VIDEO_EXTS = {".mp4", ".3gp", ".mov", ".avi", ".mkv"};
    /** 目录嵌套的上限，防止符号链接成环 */
    private static final int MAX_DEPTH = 16;

    private final ResultCollector collector;
    private final List<String> rules;
    private final String packageName;
    private final ScanWorker.ScanWorkerCallback callback;

    public WechatScanWorker(ResultCollector collector, List<String> rules, String packageName,
            ScanWorker.ScanWorkerCallback callback) {
        this.collector = collector;
        this.rules = rules;
        this.packageName = packageName;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onStarted();
        String lastRoot = "";
        if (rules != null) {
            for (String rule : rules) {
                if (cancelled) {
                    break;
                }
                lastRoot = rule;
                File microMsg = new File(rule, "tencent/MicroMsg");
                scanDir(microMsg, microMsg, 0);
                File appData = new File(rule, "Android/data/" + packageName);
                scanDir(appData, appData, 0);
            }
        }
        // 每个有结果的类别最后报一次总数（finish 为 true）
        for (Map.Entry<Integer, Long> entry : collector.getSizes().entrySet()) {
            callback.onProgress(lastRoot, entry.getValue(), entry.getKey(), true);
        }
        // 取消时也要报完成，引擎据此向上通知取消
        callback.onFinished();
    }

    /**
     * @param base 微信文件夹；归类只看 base 以下的路径
     */
    private void scanDir(File base, File dir, int depth) {
        if (cancelled || depth > MAX_DEPTH || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (cancelled) {
                return;
            }
            if (child.isDirectory()) {
                scanDir(base, child, depth + 1);
            } else if (child.isFile()) {
                CategorizedItem item = classify(base, child);
                if (item != null) {
                    long total = collector.add(item);
                    callback.onItemFound(dir.getAbsolutePath(), item);
                    callback.onProgress(item.getPath(), total, item.getCategory(), false);
                }
            }
        }
        callback.onPathScanned(dir.getAbsolutePath());
    }

    /**
     * @return 条目；不属于任何类别（或大小为 0）时为 null
     */
    private CategorizedItem classify(File base, File file) {
        long size = file.length();
        if (size <= 0) {
            return null;
        }
        String path = file.getAbsolutePath();
        String lower = path.toLowerCase(Locale.US);
        String parentPath = file.getParent() == null ? "" : file.getParent();
        String basePath = base.getAbsolutePath();
        String parent = (parentPath.startsWith(basePath) ? parentPath.substring(basePath.length()) : "")
                .toLowerCase(Locale.US);
        if (inDir(parent, TEMP_DIRS) || endsWith(lower, TEMP_EXTS)) {
            return new CategorizedItem(path, size, CategorizedItem.CATEGORY_TEMP, 0);
        }
        if (inDir(parent, CACHE_DIRS)) {
            return new CategorizedItem(path, size, CategorizedItem.CATEGORY_CACHE, 0);
        }
        int mediaType = -1;
        if (inDir(parent, IMAGE_DIRS)) {
            mediaType = 0;
        } else if (inDir(parent, VOICE_DIRS)) {
            mediaType = 1;
        } else if (inDir(parent, VIDEO_DIRS)) {
            mediaType = 2;
        } else if (inDir(parent, FILE_DIRS)) {
            if (endsWith(lower, IMAGE_EXTS)) {
                mediaType = 0;
            } else if (endsWith(lower, VOICE_EXTS)) {
                mediaType = 1;
            } else if (endsWith(lower, VIDEO_EXTS)) {
                mediaType = 2;
            } else {
                mediaType = 3;
            }
        }
        if (mediaType < 0) {
            return null;
        }
        return new CategorizedItem(path, size, CategorizedItem.CATEGORY_MEDIA, mediaType);
    }

    /**
     * @return 目录路径中是否有一段名为 names 之一
     */
    private static boolean inDir(String dirPath, String[] names) {
        for (String segment : dirPath.split("/")) {
            for (String name : names) {
                if (segment.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean endsWith(String path, String[] exts) {
        for (String ext : exts) {
            if (path.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
