package com.galtenor.kxqp.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 按图标文件路径取分身图标：先查内存缓存（AppIconCache），没有时从文件解码并放入缓存
 */
public class IconRepository {
    private static IconRepository instance;
    private final AppIconCache cache;

    private IconRepository(Context context) {
        cache = AppIconCache.getInstance(context);
    }

    public static synchronized IconRepository getInstance(Context context) {
        if (instance == null) {
            instance = new IconRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return 图标位图；路径为空、文件不存在或解码失败时为 null
     */
    public Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = cache.get(path);
        if (bitmap == null && new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
            cache.put(path, bitmap);
        }
        return bitmap;
    }
}
