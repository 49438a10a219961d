package com.galtenor.kxqp.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 分身图标的内存缓存（按图标路径存取），大小为可用内存的 1/8
 */
public class AppIconCache {
    private static AppIconCache instance;
    private final LruCache<String, Bitmap> cache;

    private AppIconCache() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized AppIconCache getInstance(Context context) {
        if (instance == null) {
            instance = new AppIconCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        cache.put(key, bitmap);
    }

    /**
     * 移除 key 的图标；value 不为 null 时仅在缓存的正是该图标时移除
     */
    public void remove(String key, Bitmap value) {
        if (key == null) {
            return;
        }
        synchronized (cache) {
            Bitmap current = cache.get(key);
            if (current != null && (value == null || current == value)) {
                cache.remove(key);
            }
        }
    }
}
