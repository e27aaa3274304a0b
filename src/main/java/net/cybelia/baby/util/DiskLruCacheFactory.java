package net.cybelia.baby.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import libcore.io.DiskLruCache;

public class DiskLruCacheFactory {

    /**
     * DiskLruCache discards a cache written under a different app version, so changing this
     * empties every existing cache.
     */
    private static final int APP_VERSION = 1;
    /** 缓存大小：10MB */
    private static final long MAX_SIZE = 10 * 1024 * 1024;

    /**
     * 在应用缓存目录下打开名为uniqueName的磁盘缓存
     *
     * @param valueCount 每个key对应的值的个数
     * @return 打开失败时返回null
     */
    public static DiskLruCache newInstance(Context context, String uniqueName, int valueCount) {
        // Each uniqueName gets its own folder under the cache directory, and each folder its own
        // 10 MB limit.
        File directory = new File(context.getCacheDir(), uniqueName);
        try {
            return DiskLruCache.open(directory, APP_VERSION, valueCount, MAX_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
