package com.galtenor.kxqp.cleanmaster;

import com.galtenor.kxqp.cleanmaster.config.CleanConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 深度清理的分组。一次扫描完成时（ScanController.clean）新建，构造时按 ScanResultCache 中
 * 1003 类条目的媒体类型把文件分到 CleanConfig.KEYS（"0" 图片、"1" 语音、"2" 视频、"3" 文件）下，
 * 结果放在 cleanGroups 的第一个位置，各深清页面从那里读取。
 */
public class CleanData {

    /**
     * 每个元素是一组以 CleanConfig.KEYS 为键的分组；选择界面确认时清空
     */
    public static final List<Map<String, CleanItem>> cleanGroups = new ArrayList<>();

    public CleanData() {
        CleanConfig config = CleanConfig.getInstance();
        List<List<String>> byType = new ArrayList<>();
        for (int i = 0; i < CleanConfig.KEYS.length; i++) {
            byType.add(new ArrayList<String>());
        }
        List<CategorizedItem> media = ScanResultCache.getInstance().getResults().get(CategorizedItem.CATEGORY_MEDIA);
        if (media != null) {
            for (CategorizedItem item : media) {
                int type = item.getMediaType();
                if (type >= 0 && type < byType.size()) {
                    byType.get(type).add(item.getPath());
                }
            }
        }
        Map<String, CleanItem> groups = new LinkedHashMap<>();
        for (int i = 0; i < CleanConfig.KEYS.length; i++) {
            CleanItem item = new CleanItem();
            item.files = byType.get(i);
            for (String f : item.files) {
                item.size += new File(f).length();
            }
            item.path = commonDir(item.files);
            item.description = config.describe(item.path);
            item.text = config.formatSize(item.size);
            groups.put(CleanConfig.KEYS[i], item);
        }
        synchronized (cleanGroups) {
            cleanGroups.clear();
            cleanGroups.add(groups);
        }
    }

    /**
     * @return 这些文件共同的上级目录，没有文件时为空串
     */
    private static String commonDir(List<String> files) {
        String common = null;
        for (String f : files) {
            String dir = new File(f).getParent();
            if (dir == null) {
                continue;
            }
            if (common == null) {
                common = dir;
            }
            while (common != null && !(dir + "/").startsWith(common + "/")) {
                common = new File(common).getParent();
            }
        }
        return common == null ? "" : common;
    }

    /**
     * 一个深清分组：所在目录、目录名、文件列表、总大小与其显示文字
     */
    public static class CleanItem {
        public String description;
        public String path;
        public List<String> files = new ArrayList<>();
        public String text;
        public long size;
    }
}
