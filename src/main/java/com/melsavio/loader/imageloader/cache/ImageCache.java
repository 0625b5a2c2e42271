package com.melsavio.loader.imageloader.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.melsavio.loader.imageloader.ImageTools;
import com.melsavio.loader.imageloader.MD5KeyMaker;
import com.melsavio.loader.imageloader.RecyclingBitmapDrawable;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.MD5;
import com.melsavio.utils.Vector2Int;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Memory cache of decoded images (one LRU shared by the whole app, sized in KB) and disk caches of
 * the downloaded image bytes, one directory under external storage per dir path. Disk entries are
 * stored under hashKeyForDisk(url).
 */
public class ImageCache {
    private static final int DEFAULT_MEM_CACHE_KB = Math.round(0.2f * Runtime.getRuntime().maxMemory() / 1024);

    public static final LruCache<String, BitmapDrawable> memoryCache = new LruCache<String, BitmapDrawable>(DEFAULT_MEM_CACHE_KB) {
        @Override
        protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
            if (!(oldValue instanceof RecyclingBitmapDrawable) && oldValue != null && oldValue.getBitmap() != null
                    && oldValue.getBitmap().isMutable()) {
                // Kept for reuse by later decodes (inBitmap).
                reusableBitmaps.add(new SoftReference<Bitmap>(oldValue.getBitmap()));
            }
        }

        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            Bitmap bitmap = value.getBitmap();
            int size = bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            return size == 0 ? 1 : size;
        }
    };

    private static final Set<SoftReference<Bitmap>> reusableBitmaps =
            Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

    private final Context context;
    private final Map<String, AbstractFileCache> diskCaches = new HashMap<String, AbstractFileCache>();
    private ImageCacheParams params;
    private boolean enabled = true;

    public ImageCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public void init(ImageCacheParams params) {
        this.params = params;
        if (params.memoryCacheEnabled && params.memCacheSize > memoryCache.maxSize()) {
            memoryCache.resize(params.memCacheSize);
        }
    }

    /**
     * Empties the disk caches when the parameters ask for a clean start.
     */
    public void initDiskCache() {
        if (params != null && params.diskCacheEnabled && params.clearDiskCacheOnStart) {
            synchronized (diskCaches) {
                for (AbstractFileCache cache : diskCaches.values()) {
                    cache.clear();
                }
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static String hashKeyForDisk(String key) {
        return MD5.hash(key == null ? "" : key);
    }

    public static String getCacheKey(String url) {
        return hashKeyForDisk(url);
    }

    private static String memoryKey(String url, int maxSize) {
        return maxSize > 0 ? url + "#" + maxSize : url;
    }

    public BitmapDrawable getBitmapFromMemCache(String url) {
        return url == null ? null : memoryCache.get(url);
    }

    public BitmapDrawable getBitmapFromMemCache(String url, int maxSize) {
        return url == null ? null : memoryCache.get(memoryKey(url, maxSize));
    }

    public void addBitmapToMemCache(String url, BitmapDrawable drawable, int maxSize) {
        if (!enabled || url == null || drawable == null || (params != null && !params.memoryCacheEnabled)) {
            return;
        }
        memoryCache.put(memoryKey(url, maxSize), drawable);
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /**
     * The disk cache of a directory given relative to external storage, e.g. "/melsavio/cache/read".
     */
    public AbstractFileCache getDiskCache(String dirPath) {
        String path = dirPath == null ? "/melsavio/cache/lrucache" : dirPath;
        synchronized (diskCaches) {
            AbstractFileCache cache = diskCaches.get(path);
            if (cache == null) {
                cache = new SimpleFileCache(Environment.getExternalStorageDirectory().getPath() + path, new MD5KeyMaker());
                diskCaches.put(path, cache);
            }
            return cache;
        }
    }

    /**
     * Stores the downloaded bytes; with encrypt they are written through the image cipher.
     */
    public void addDataToDiskCache(String url, String dirPath, byte[] data, boolean encrypt) {
        if (!enabled || data == null || (params != null && !params.diskCacheEnabled)) {
            return;
        }
        byte[] content = data;
        if (encrypt) {
            content = ImageTools.getEncrypt().encrypt(data.clone());
        }
        getDiskCache(dirPath).put(hashKeyForDisk(url), content);
    }

    /**
     * Decodes the cached bytes of the url, or returns null when they are not cached.
     *
     * @param isMulti whether the sample size follows the screen size
     * @param decrypt whether the cached bytes are encrypted
     * @param maxSize size the sample size is computed for (-1 or 0: the default)
     */
    public Bitmap getBitmapFromDiskCache(String url, String dirPath, boolean isMulti, boolean decrypt, int maxSize) {
        if (!enabled || url == null) {
            return null;
        }
        Object value = getDiskCache(dirPath).get(hashKeyForDisk(url));
        if (!(value instanceof byte[])) {
            return null;
        }
        byte[] data = (byte[]) value;
        if (decrypt) {
            ImageTools.getEncrypt().decrypt(data);
        }
        Vector2Int screenSize = ContextUtil.getScreenSize(context);
        int config = params == null ? 0 : params.bitmapConfig;
        return ImageTools.decodeBytes(config, data, screenSize, true, isMulti, this, maxSize);
    }

    public Bitmap loadBitmap(String url, String dirPath, boolean isMulti, boolean decrypt, int maxSize) {
        return getBitmapFromDiskCache(url, dirPath, isMulti, decrypt, maxSize);
    }

    /**
     * A bitmap dropped from the memory cache that the decode described by options can draw into.
     */
    public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        synchronized (reusableBitmaps) {
            Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
            while (iterator.hasNext()) {
                Bitmap item = iterator.next().get();
                if (item != null && item.isMutable() && !item.isRecycled()) {
                    if (canUseForInBitmap(item, options)) {
                        iterator.remove();
                        return item;
                    }
                } else {
                    iterator.remove();
                }
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options) {
        int sampleSize = options.inSampleSize < 1 ? 1 : options.inSampleSize;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return candidate.getWidth() == options.outWidth && candidate.getHeight() == options.outHeight
                    && sampleSize == 1;
        }
        int width = options.outWidth / sampleSize;
        int height = options.outHeight / sampleSize;
        int bytesPerPixel = candidate.getConfig() == Bitmap.Config.ARGB_8888 ? 4 : 2;
        return width * height * bytesPerPixel <= candidate.getAllocationByteCount();
    }

    /**
     * Settings of one ImageCache.
     */
    public static class ImageCacheParams {
        /** Memory cache size in KB. */
        public int memCacheSize = DEFAULT_MEM_CACHE_KB;
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;
        public boolean clearDiskCacheOnStart = false;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int compressQuality = 70;
        /** Decode mode handed to ImageTools as its first argument. */
        public int bitmapConfig = 0;

        public ImageCacheParams(Context context) {
        }

        /**
         * Sets the memory cache to a share (0.01 to 0.8) of the maximum heap.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
