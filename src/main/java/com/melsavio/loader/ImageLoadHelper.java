/*
 * Provides image helpers around Volley: building cache keys and cover file paths, looking up
 * bitmaps in the shared memory cache, queuing image requests, and reading or replacing entries in
 * the Volley disk cache under "type:url" keys. loadBitmap checks the memory cache first and then
 * decodeLocalBitmap, which reads a bundled mipmap or a PNG under the emotions directory and stores
 * the result back in the memory cache. Emotion packs are zips that updateEmotionPack downloads
 * when the server version is newer or the zip is missing. The version unpacked last is kept in
 * preferences per chapter, and any failure resets it to 0.
 */
package com.melsavio.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.loader.entitys.comic.ComicStaticEmotion;
import com.melsavio.loader.imageloader.cache.ImageCache;
import com.melsavio.utils.DownLoadRequest;
import com.melsavio.utils.MD5;
import com.melsavio.utils.SDCardHelper;
import com.melsavio.utils.StringUtil;
import com.melsavio.utils.VolleyImageUtils;
import com.melsavio.utils.VolleySingleton;
import com.melsavio.utils.ZipFileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 图片加载器
 *
 */
public class ImageLoadHelper {

    /**
     * Created lazily by getInstance; all state the methods use is static or lives in the shared
     * caches.
     */
    private static ImageLoadHelper instance;

    private static int thumbWidth = 0;
    private static int thumbHeight = 0;

    private static int requestWidth = 0;
    private static int requestHeight = 0;

    /**
     * Resolved once when the class loads; a null value makes the cover path methods return null,
     * and an empty one makes updateEmotionPack do nothing.
     */
    public static final String SD_ROOT_DIR = SDCardHelper.getSdCardPath();
    public static final String DOWNLOAD_COVER_DIR = "/melsavio/download/cover/";
    public static final String FAVORITE_COVER_DIR = "/melsavio/favorite/cover/";
    public static final String COVER_DIR = "/melsavio/cover/";
    public static final String HISTORY_COVER_DIR = "/melsavio/history/cover/";
    public static final String EMOTIONS_DIR = "/melsavio/emotions/";

    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_FAVORITE = 2;
    public static final int TYPE_HISTORY = 3;

    private static final int QUALITY_LOW = 1;
    private static final int QUALITY_MID = 2;

    private ImageLoadHelper() {

    }

    /**
     * Both branches return the same field; the first call creates the instance.
     */
    public static ImageLoadHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoadHelper();
        } else {
            return instance;
        }
        return instance;
    }

    public static String buildDefaultCacheKey(String url) {
        // A zero width and height with CENTER_INSIDE gives the key that an unscaled request for
        // the formatted URL would use.
        return buildCacheKey(StringUtil.formatUrl(url), 0, 0, ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * The file name is the MD5 of the trimmed name, so names that differ only in outer whitespace
     * map to the same file; a null name throws on trim.
     */
    public static String getCoverPath(String file_name) {
        if (SD_ROOT_DIR == null) {
            return null;
        }
        return SD_ROOT_DIR + COVER_DIR + MD5.hash(file_name.trim());
    }

    /**
     * A type other than the three TYPE_ constants leaves temp null, so the result is null just as
     * it is when the SD root is missing.
     */
    public static String getCoverFilePath(String file_name, int type) {
        String temp = null;
        if (SD_ROOT_DIR == null) {
            return null;
        }
        if (type == TYPE_DOWNLOAD) {
            temp = SD_ROOT_DIR + DOWNLOAD_COVER_DIR + MD5.hash(file_name.trim());
        } else if (type == TYPE_FAVORITE) {
            temp = SD_ROOT_DIR + FAVORITE_COVER_DIR + MD5.hash(file_name.trim());
        } else if (type == TYPE_HISTORY) {
            temp = SD_ROOT_DIR + HISTORY_COVER_DIR + MD5.hash(file_name.trim());
        }
        return temp;
    }

    /**
     * Example: url "u", 100, 200 and a scale type whose ordinal is n give "#W100#H200#Sn" + "u".
     * The capacity url.length()+12 is only a size hint, and the builder grows if the numbers are
     * longer.
     */
    public static String buildCacheKey(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        // build key for caching according to the params
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth).append("#H").append(maxHeight).append("#S")
                .append(scaleType.ordinal()).append(url).toString();
    }

    /**
     * 设置图片解码大小
     */
    public static void setRequestSize(int width, int height) {
        // Only stores the values in static fields, so every caller of the helper shares them.
        requestWidth = width;
        requestHeight = height;
    }

    /**
     * 设置缩略图尺寸
     */
    public static void setThumbSize(int width, int height) {
        // Like setRequestSize, this just overwrites static fields shared process-wide.
        thumbWidth = width;
        thumbHeight = height;
    }

    /**
     * 根据图片地址读取图片(内存 > 存储空间)
     */
    public Bitmap loadBitmap(String url, int maxWidth, int maxHeight) {
        // 读到图片后立即返回
        if (url.length() <= 3) {
            // URLs of three characters or fewer are rejected, which guarantees decodeLocalBitmap
            // receives a non-empty name after it trims two leading characters and one trailing
            // character.
            return null;
        }
        Bitmap bmp = getMemoryBitmap(url);
        if (bmp != null) {
            return bmp;
        }
        // A hit from this step has already been put into the memory cache, so the next call for
        // the same url returns at the step above.
        bmp = decodeLocalBitmap(url, maxWidth, maxHeight);
        if (bmp != null) {
            return bmp;
        }
        return null;
    }

    public Bitmap getMemoryBitmapByName(String url, int maxWidth, int maxHeight, int scaleType, int quality) {
        // Only the part after the last '/' is used as the memory-cache key; maxWidth, maxHeight,
        // scaleType and quality do not affect the lookup.
        url = url.substring(url.lastIndexOf("/") + 1);
        Bitmap bmp = getMemoryBitmap(url);
        if (bmp != null) {
            return bmp;
        }
        return null;
    }

    public interface OnBitmapLoadCompleteListener {
        void onComplete(Bitmap b);
    }

    /**
     * Returns the bitmap held by the cached drawable for the exact key, or null when nothing is
     * cached under it.
     */
    public Bitmap getMemoryBitmap(String url) {
        BitmapDrawable bitmapDrawable = ImageCache.memoryCache.get(url);
        if (ImageCache.memoryCache != null && bitmapDrawable != null) {
            return bitmapDrawable.getBitmap();
        } else {
            return null;
        }
    }

    /**
     * 预缓存图片
     */
    public void preloadImage(String url, Context context) {
        // Requests the formatted URL with no size bound (0, 0) as RGB_565 and ignores both the
        // result and errors, so its only effect is what the shared request queue does with the
        // response.
        ImageRequest request = new ImageRequest(StringUtil.formatUrl(url), new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap response) {
            }
        }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    public void loadImage(String url, Context context, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        // Same request settings as preloadImage, but the decoded bitmap or the error goes to the
        // caller's listeners.
        ImageRequest request = new ImageRequest(StringUtil.formatUrl(url), listener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, errorListener);
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Checks the plain, favorite, download and history cover files in that order and returns true
     * right after the first one deleted, so later files are left in place. The result is false
     * when none is deleted or when an exception is thrown, including on a null path.
     */
    public boolean deleteCoverFiles(String address) {
        boolean flag = false;
        try {
            boolean result = false;
            File coverFile = new File(getCoverPath(address));
            File favoriteFile = new File(getCoverFilePath(address, TYPE_FAVORITE));
            File downloadFile = new File(getCoverFilePath(address, TYPE_DOWNLOAD));
            File historyFile = new File(getCoverFilePath(address, TYPE_HISTORY));
            if (coverFile.exists()) {
                result = coverFile.delete();
                if (result) {
                    return true;
                }
            }
            if (favoriteFile.exists()) {
                result = favoriteFile.delete();
                if (result) {
                    return true;
                }
            }
            if (downloadFile.exists()) {
                result = downloadFile.delete();
                if (result) {
                    return true;
                }
            }
            if (historyFile.exists()) {
                 result = historyFile.delete();
                if (result) {
                    return true;
                }
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    public static void putCacheEntry(int type, String key, Cache.Entry entry) {
        // Example: type 1 and key "a" give the cache key "1:" plus the formatted "a", the same
        // format the read methods use.
        String key2 = type + ":" + StringUtil.formatUrl(key);
        Cache.Entry temp = VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().getCache().get(key2);
        // The entry is only replaced when one already exists under that key; if none exists,
        // nothing is stored.
        if (temp != null) {
            VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().getCache().put(key2, entry);
        }
    }

    private static void downloadEmotionZip(String url, final String dir, final File file, final int version, final int chapterId) {
        // The DownLoadRequest writes the zip to file; only after success is it unzipped into dir.
        DownLoadRequest downLoadRequest = new DownLoadRequest(url, file,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            ZipFileUtil.unzipFile(file, dir);
                            // The version is recorded under chapterId+"emotionVersion", for
                            // example "12emotionVersion", and only after the unzip finishes.
                            SPHelper.put(chapterId + "emotionVersion", version);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Resetting to 0 after a failed unzip or download means a later
                            // updateEmotionPack with any positive server version sees it as newer
                            // and downloads again.
                            SPHelper.put(chapterId + "emotionVersion", 0);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SPHelper.put(chapterId + "emotionVersion", 0);
            }
        });
        // Uses a 5000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry waits
        // the same timeout.
        downLoadRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).addToRequestQueue(downLoadRequest);
    }

    public static void updateEmotionPack(int chapterId, ComicStaticEmotion staticEmotion) {
        int version = staticEmotion.getEmotionVersion();
        String emotionUrl = staticEmotion.getEmotionUrl();
        // Stored versions default to 0 for a chapter never unpacked.
        int localEmotionVersion = SPHelper.get(chapterId + "emotionVersion", 0);
        // isEmpty also covers a null SD root, so emotion packs are skipped when no storage path
        // exists.
        if (TextUtils.isEmpty(SD_ROOT_DIR)) {
            return;
        }
        final String dir = SD_ROOT_DIR + "/melsavio/emotions/";
        try {
            final File file = new File(dir, "emotion_" + chapterId + ".zip");
            // Example: stored 3 and server 4 downloads; stored 3 and server 3 downloads only if
            // emotion_<chapterId>.zip is absent; a server version below the stored one does
            // nothing.
            if (version > localEmotionVersion) {
                downloadEmotionZip(emotionUrl, dir, file, version, chapterId);
            } else if (version == localEmotionVersion) {
                if (!file.exists()) {
                    downloadEmotionZip(emotionUrl, dir, file, version, chapterId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap decodeLocalBitmap(String url, int maxWidth, int maxHeight) {
        Bitmap bmp = null;
        // Drops the first two characters and the last one; for a 6-character url this keeps
        // characters 2 to 4.
        String name = url.substring(2, (url.length() - 1));
        try {
            // A name that is not an integer throws here and the outer catch returns null.
            Integer resId = Integer.valueOf(name);
            // Ids in these two ranges are looked up as mipmap resources named "f" plus the id. All
            // other ids are read from a PNG under the emotions directory, named with the full url.
            if (resId >= 57 && resId <= 109 || resId >= 362 && resId <= 377) {
                int drawableId = U17AppCfg.getAppContext().getResources().getIdentifier("f" + resId, "mipmap", U17AppCfg.getAppContext().getPackageName());
                // getIdentifier returns 0 when no such resource exists, and in that case bmp stays
                // null and nothing is cached.
                if (drawableId != 0) {
                    bmp = VolleyImageUtils.decodeResource(U17AppCfg.getAppContext(), drawableId, maxWidth, maxHeight);
                    ImageCache.memoryCache.put(url, new BitmapDrawable(bmp));
                }
            } else {
                try {
                    // The PNG is named after the whole url string, not the trimmed numeric name.
                    File file = new File(SDCardHelper.getSdCardPath() + EMOTIONS_DIR, url + ".png");
                    if (file.exists()) {
                        bmp = VolleyImageUtils.decodeFile(file.getAbsolutePath(), maxWidth, maxHeight);
                        ImageCache.memoryCache.put(url, new BitmapDrawable(bmp));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bmp = null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return bmp;
    }

    public static boolean hasCacheEntry(int type, String address) {
        String key = type + ":" + StringUtil.formatUrl(address);
        Cache.Entry c = VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().getCache().get(key);
        // An entry without data counts as absent, matching getCachedBytes.
        if (c != null && c.data != null) {
            return true;
        }
        return false;
    }

    public static Cache.Entry getCacheEntry(int type, String address) {
        String key = type + ":" + StringUtil.formatUrl(address);
        // Returns the raw entry, or null, without checking data.
        return VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().getCache().get(key);
    }

    public static byte[] getCachedBytes(int type, String address) {
        String key = type + ":" + StringUtil.formatUrl(address);
        Cache.Entry c = VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().getCache().get(key);
        if (c != null && c.data != null) {
            return c.data;
        } else {
            return null;
        }
    }

    /**
     * Decodes the cached bytes as RGB_565; BitmapFactory returns null when the bytes cannot be
     * decoded, so a non-null entry can still give null.
     */
    public static Bitmap getCachedBitmap(int type, String address) {
        String key = type + ":" + StringUtil.formatUrl(address);
        Bitmap b = null;
        Cache.Entry c = VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().getCache().get(key);
        if (c != null && c.data != null) {
            byte[] bitmapData = c.data;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            b = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
            return b;
        } else {
            return null;
        }
    }
}
