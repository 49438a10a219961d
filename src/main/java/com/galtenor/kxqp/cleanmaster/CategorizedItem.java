package com.galtenor.kxqp.cleanmaster;

/**
 * 带类别的扫描条目。类别：1001 缓存垃圾，1002 日志与临时文件，1003 可深度清理的聊天媒体与文件；
 * 1003 的条目另有媒体类型（CleanConfig.KEYS 的下标：0 图片、1 语音、2 视频、3 文件）。
 */
public class CategorizedItem extends ScanItem {
    public static final int CATEGORY_CACHE = 1001;
    public static final int CATEGORY_TEMP = 1002;
    public static final int CATEGORY_MEDIA = 1003;

    private int category;
    private int mediaType;

    public CategorizedItem(String path, long size, int category, int mediaType) {
        super(path, size);
        this.category = category;
        this.mediaType = mediaType;
    }

    public int getCategory() {
        return category;
    }

    public int getMediaType() {
        return mediaType;
    }
}
