// Stand-in for xUtils 2 (not served): the settings and caches of one image cache folder, handed on to a Universal Image Loader instance of its own.
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One per cache folder, so each folder's disk cache can be measured and cleared on its own. The
 * loader is built on first use from the settings made before it; the folders share one memory
 * cache.
 */
public class BitmapGlobalConfig {
    private static final Map<String, BitmapGlobalConfig> configs = new HashMap<String, BitmapGlobalConfig>();
    private static MemoryCache memoryCache;

    private final Context context;
    private final String diskCachePath;
    private int threadPoolSize = 3;
    private int connectTimeout = 15 * 1000;
    private boolean diskCacheEnabled = true;
    private int diskCacheSize = 50 * 1024 * 1024;
    private boolean memoryCacheEnabled = true;
    private float memCacheSizePercent = 0.25f;
    private ImageLoader imageLoader;

    private BitmapGlobalConfig(Context context, String diskCachePath) {
        this.context = context.getApplicationContext();
        this.diskCachePath = diskCachePath;
    }

    public static synchronized BitmapGlobalConfig getInstance(Context context, String diskCachePath) {
        BitmapGlobalConfig config = configs.get(diskCachePath);
        if (config == null) {
            config = new BitmapGlobalConfig(context, diskCachePath);
            configs.put(diskCachePath, config);
        }
        return config;
    }

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    /**
     * Cached images do not expire; the disk cache drops the least recently used ones past its size.
     */
    public void setDefaultCacheExpiry(long defaultCacheExpiry) {
    }

    public void setDefaultConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setDiskCacheEnabled(boolean diskCacheEnabled) {
        this.diskCacheEnabled = diskCacheEnabled;
    }

    public void setDiskCacheSize(int diskCacheSize) {
        this.diskCacheSize = diskCacheSize;
    }

    public void setMemoryCacheEnabled(boolean memoryCacheEnabled) {
        this.memoryCacheEnabled = memoryCacheEnabled;
    }

    /**
     * This stub takes any percent of maxMemory; xUtils throws IllegalArgumentException for a
     * percent outside 0.05 to 0.8 and sizes the cache from the app's memory class.
     */
    public void setMemCacheSizePercent(float memCacheSizePercent) {
        this.memCacheSizePercent = memCacheSizePercent;
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            synchronized (BitmapGlobalConfig.class) {
                if (memoryCache == null) {
                    memoryCache = new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() * memCacheSizePercent));
                }
            }
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(threadPoolSize)
                    .memoryCache(memoryCache)
                    .imageDownloader(new BaseImageDownloader(context, connectTimeout, connectTimeout));
            try {
                builder.diskCache(new LruDiskCache(new File(diskCachePath), new Md5FileNameGenerator(), diskCacheSize));
            } catch (IOException e) {
                LogUtils.e("" + e.getMessage());
            }
            imageLoader = new ImageLoader() {
            };
            imageLoader.init(builder.build());
        }
        return imageLoader;
    }

    public DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(memoryCacheEnabled)
                .cacheOnDisk(diskCacheEnabled)
                .handler(new Handler(Looper.getMainLooper()))
                .build();
    }

    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }

    public void clearMemoryCache() {
        getImageLoader().clearMemoryCache();
    }

    public void clearDiskCache() {
        getImageLoader().clearDiskCache();
    }
}
