/*
 * Loads bitmaps for image views and listeners from a memory cache, a disk cache, local files or
 * HTTP, doing the decoding in background tasks of three kinds. Each public entry point first
 * checks the ImageCache memory cache and reports a hit at once. On a miss it starts a worker that
 * waits while the fetcher is paused, then tries the disk cache, then falls back to
 * loadBitmapNormal or loadBitmapForRead, which pick a file decode or a download by the url's
 * scheme. Workers share pauseLock, paused and exitTasksEarly with the fetcher. initialize must run
 * before any load, because it sets resources, cacheParams and the cache.
 */
package com.melsavio.loader.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.loader.imageloader.cache.AbstractFileCache;
import com.melsavio.loader.imageloader.cache.ImageCache;
import com.melsavio.utils.AppUtil;
import com.melsavio.utils.BitmapUtils;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.HttpExceptionHandler;
import com.melsavio.utils.OkHttpUtils;
import com.melsavio.utils.ULog;
import com.melsavio.utils.Vector2Int;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageFetcher {

    public static final int connectTimeoutMs = 20000;
    public static final int readTimeoutMs = 20000;
    public static final int maxRetries = 3;
    private static final String logTag = ImageFetcher.class.getSimpleName();
    /**
     * Result codes passed to listeners as errorCode. The onCancelled methods of ImageWorker and
     * DraweeWorker pass a literal 1 on failure, which has the same value as RESULT_PENDING.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_PENDING = 1;
    public static final int RESULT_CANCELLED = 2;
    public static final int RESULT_DECODE_FAILED = 3;
    public static final int RESULT_OUT_OF_MEMORY = 4;
    /**
     * Static limits shared by every fetcher. initialize lowers maxWidth to 960 when the screen's
     * longer side is at most 480 pixels. On SDK 14 or lower it sets both limits to 800.
     */
    public static int maxWidth = 2048;
    public static int maxHeight = 2048;
    /**
     * Used as the size of both buffered streams and of the read buffer in each download.
     */
    public static int bufferSize = 8*1024;
    public static Bitmap.Config defaultConfig = Bitmap.Config.RGB_565;
    /**
     * Shared fetcher cached by getInstance. createInstance never stores its fetchers here.
     */
    private static ImageFetcher instance;
    private static int threadCount = 3;
    private static int maxQueueSize = 50;
    private static boolean debugEnabled = false;
    /**
     * Static, and each constructor overwrites it, so all fetchers share the most recently passed
     * context. The network checks and initialize read it.
     */
    private static Context appContext;
    /**
     * Set in initialize and passed to every ImageTools decode call.
     */
    private static Vector2Int screenSize;
    private ImageCache imageCache;
    private Resources resources;
    /**
     * Placeholder bitmaps keyed by resource id and held through soft references. The collector may
     * reclaim them under memory pressure, and they are decoded again on next use.
     */
    private HashMap<Integer, SoftReference<Bitmap>> resourceCache;
    private boolean initialized = false;
    /**
     * Keyed by url. It is read by isPending and cancelAllWorkers. Being concurrent, it can be
     * iterated while other threads change it without a ConcurrentModificationException.
     */
    public Map<String, NoWeakReferenceWorker> workersByUrl = new ConcurrentHashMap<>();
    public ImageCache.ImageCacheParams cacheParams = null;
    /**
     * Guards paused. Workers wait on this monitor, and both setPaused(false) and each worker's
     * onPostExecute notify it.
     */
    private final Object pauseLock = new Object();
    private boolean paused = false;
    /**
     * When set, workers skip the disk and network steps, and their onCancelled drops any result.
     */
    private boolean exitTasksEarly = false;


    /**
     * Stores the context in the static appContext and creates the resource cache. It does not set
     * resources or the image cache, so initialize must follow before any load.
     */
    private ImageFetcher(Context context) {
        appContext = context;
        if (resourceCache == null) {
            resourceCache = new HashMap<Integer, SoftReference<Bitmap>>();
        }
    }

    /**
     * Returns the placeholder bitmap for a resource id, reusing the softly held copy while the
     * collector has not cleared it. An id of -1 is never decoded, so a miss for -1 returns null.
     * Any other miss decodes from resources and stores a new soft reference in place of the
     * cleared one.
     */
    private Bitmap loadResourceBitmap(final int resid) {
        SoftReference<Bitmap> reference = this.resourceCache.get(resid);
        Bitmap bitmap = null;
        if(!DataTypeUtils.isEmpty(this.resourceCache) && reference != null) {
            bitmap = reference.get();
        }

        if(bitmap == null && resid != -1) {
            bitmap = BitmapFactory.decodeResource(this.resources, resid);
            this.resourceCache.put(resid, new SoftReference<Bitmap>(bitmap));
        }

        return bitmap;
    }

    /**
     * Creates the cache, applies the params with init, and then opens the disk cache, in that
     * order.
     */
    private void initImageCache(Context context,ImageCache.ImageCacheParams params) {
        imageCache = new ImageCache(context);
        imageCache.init(params);
        imageCache.initDiskCache();
    }

    /**
     * Runs its body once per fetcher. The initialized flag is checked and set under this object's
     * lock, so later calls do nothing, even with different params. A null params argument falls
     * back to defaults built from appContext.
     */
    private void initialize(ImageCache.ImageCacheParams cacheParams) {
        synchronized (this) {
            if(!this.initialized) {
                this.resources = appContext.getResources();
                this.cacheParams = cacheParams == null?new ImageCache.ImageCacheParams(appContext):cacheParams;
                screenSize = ContextUtil.getScreenSize(appContext);
                // Example: a 320x480 screen gives maxScreen 480, so maxWidth drops to 960 while
                // maxHeight stays 2048. On SDK 14 or lower the next block then sets both to 800,
                // overriding the 960.
                int maxScreen = screenSize.x > screenSize.y ? screenSize.x : screenSize.y;
                if(maxScreen <= 480) {
                    maxWidth = 960;
                }

                if(Build.VERSION.SDK_INT <= 14) {
                    maxWidth = 800;
                    maxHeight = 800;
                }

                // Cache setup comes before the flag is set. If it throws, initialized stays false
                // and a later call repeats the whole block.
                this.initImageCache(appContext, this.cacheParams);
                this.initialized = true;
            }

        }
    }

    /**
     * Treats a null drawable, or one whose bitmap is null, recycled or has a zero side, as empty.
     * The load methods use this to decide between a memory hit and starting a worker.
     */
    private boolean isDrawableEmpty(BitmapDrawable drawable) {
        Bitmap bitmap = drawable == null ? null : drawable.getBitmap();
        return drawable == null || isBitmapInvalid(bitmap);
    }

    /**
     * Returns the shared fetcher. On the first call it creates it with memory cache size percent
     * 0.2, PNG compression, memory and disk caches enabled, and a disk cache that is kept on
     * start.
     */
    public static ImageFetcher getInstance() {
        if(instance != null) {
            return instance;
        } else {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(U17AppCfg.getContext());
            cacheParams.setMemCacheSizePercent(0.2F);
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.diskCacheEnabled = true;
            cacheParams.clearDiskCacheOnStart = false;
            cacheParams.memoryCacheEnabled = true;
            instance = new ImageFetcher(U17AppCfg.getContext());
            instance.initialize(cacheParams);
            return instance;
        }
    }

    /**
     * Builds a new fetcher on every call, with memory cache percent 0.05 and compress quality 70.
     * It is not stored in instance, so getInstance still returns or creates its own fetcher.
     */
    public static ImageFetcher createInstance(String key) {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(U17AppCfg.getContext());
        cacheParams.setMemCacheSizePercent(0.05F);
        cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
        cacheParams.compressQuality = 70;
        cacheParams.clearDiskCacheOnStart = false;
        cacheParams.diskCacheEnabled = true;
        cacheParams.memoryCacheEnabled = true;
        ImageFetcher instance = new ImageFetcher(U17AppCfg.getContext());
        instance.initialize(cacheParams);
        return instance;
    }

    private boolean isPending(String url) {
        return this.workersByUrl.containsKey(url);
    }

    /**
     * Opens a GET connection through the OkHttp URL factory, with 20000 ms connect and read
     * timeouts and fixed request headers. Nothing is sent until a caller asks for the response
     * code or the stream. A malformed url throws MalformedURLException from the URL constructor.
     */
    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = OkHttpUtils.getInstance().getUrlFactory().open(new URL(url));
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setRequestMethod("GET");
        connection.addRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        connection.addRequestProperty("Accept-Language", "zh-CN");
        connection.addRequestProperty("Charset", "UTF-8");
        connection.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
        connection.addRequestProperty("Connection", "Keep-Alive");
        return connection;
    }

    /**
     * Returns a connection only when the final response code is 200. No network, a non-200 final
     * answer or any IOException yields null, and a non-200 connection is disconnected first. The
     * caller owns a returned connection and must disconnect it.
     */
    private HttpURLConnection connectWithRedirects(String url) {
        HttpURLConnection connection = null;
        if(!ContextUtil.isNetworkAvailable(appContext)) {
            return null;
        } else {
            // Below SDK 8, HTTP keep-alive is turned off for the whole process through the system
            // property, before any connection is opened.
            if(Build.VERSION.SDK_INT < 8) {
                System.setProperty("http.keepAlive", "false");
            }

            try {
                connection = openConnection(url);

                // Reopens the same url while the server answers with a redirect, a few times at most.
                int redirects = 0;
                // getResponseCode is what sends the request. The counter starts at 0 and the test
                // is redirects <= 3, so a server that keeps redirecting gets four reopens. A fifth
                // 3xx ends the loop and then fails the 200 check below.
                while (connection.getResponseCode() / 100 == 3 && redirects <= 3) {
                    connection.disconnect();
                    connection = openConnection(url);
                    redirects++;
                }

                if(connection.getResponseCode() != 200) {
                    connection.disconnect();
                    connection = null;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                connection = null;
            } catch (IOException e) {
                e.printStackTrace();
                connection = null;
            }

            return connection;
        }
    }

    /**
     * Picks the source by the url's scheme. http and https download through downloadBitmapNormal.
     * File urls decode the path from cropUri with fitToView and cacheOnly false and the caller's
     * maxSize. A null or any other scheme returns null. In this file it is called from the
     * workers' background methods, because it blocks on disk or network.
     */
    public Bitmap loadBitmapNormal(String imageUri, String dirPath, int maxSize) {
        Scheme scheme = Scheme.getAttatchedScheme(imageUri);

        if(scheme == null) {
            return null;
        } else {
            File file;
            switch(scheme) {
                case HTTP:
                case HTTPS:
                    if(debugEnabled) {
                        ULog.debug(logTag + "loadBitmapNormal", "load from net,url:" + imageUri);
                    }

                    return this.downloadBitmapNormal(imageUri, dirPath, maxSize);
                case FILE:
                    file = new File(Scheme.FILE.cropUri(imageUri));
                    if(debugEnabled) {
                        ULog.debug(logTag + "loadBitmapNormal", "load from local simple dir,url:" + imageUri);
                    }

                    return ImageTools.decodeFile(this.cacheParams.bitmapConfig, screenSize, file, false, this.imageCache, false, maxSize);
                default:
                    return null;
            }
        }
    }

    /**
     * The same scheme dispatch for the read path. It forwards the listener and worker so the
     * download can report progress and check for cancellation. File decodes pass -1 as maxSize
     * where loadBitmapNormal passes the caller's value. An OutOfMemoryError can reach
     * NoWeakReferenceWorker, which catches it and records RESULT_OUT_OF_MEMORY.
     */
    public Bitmap loadBitmapForRead(String imageUri, String dirPath, ImageFetcher.BitmapLoadListener listener, NoWeakReferenceWorker worker, boolean useDiskCache, boolean fitToView, boolean cacheOnly) throws OutOfMemoryError {
        Scheme scheme = Scheme.getAttatchedScheme(imageUri);

        if(scheme == null) {
            return null;
        } else {
            File file;
            switch(scheme) {
                case HTTP:
                case HTTPS:
                    return this.downloadBitmapForRead2(imageUri, dirPath, listener, worker, useDiskCache, fitToView, cacheOnly);
                case FILE:
                    file = new File(Scheme.FILE.cropUri(imageUri));
                    return ImageTools.decodeFile(this.cacheParams.bitmapConfig, screenSize, file, fitToView, this.imageCache, cacheOnly, -1);
                default:
                    return null;
            }
        }
    }



    /**
     * Returns null when the url is empty, or when the memory cache holds a usable drawable, which
     * is reported to the listener at once with fromCache true. Otherwise it returns the started
     * DraweeWorker so the caller can cancel it. maxSize selects the memory cache entry and is
     * passed to the task as a parameter.
     */
    public ImageFetcher.DraweeWorker loadBitmapWithDrawee(ImageRequest imageRequest, ImageFetcher.BitmapLoadListener listener, int maxSize) {
        String url = imageRequest.getUrl();
        ImageFetcher.DraweeWorker worker = null;
        if(!TextUtils.isEmpty(url)) {
            BitmapDrawable cachedBitmap = null;
            if(imageCache != null) {
                cachedBitmap = imageCache.getBitmapFromMemCache(url, maxSize);
            }
            if(!TextUtils.isEmpty(url) && debugEnabled) {
                ULog.debug(logTag + "loadBitmapWithDrawee:", "url:" + url + ",disk cache:" + imageRequest.getDirPath());
            }

            if(!this.isDrawableEmpty(cachedBitmap)) {
                if(listener != null) {
                    listener.onComplete(url, cachedBitmap, RESULT_SUCCESS, true);
                }

                if (debugEnabled) {
                    ULog.debug(logTag + "--loadBitmap", "bitmap 从内存中获取成功url:" + url);
                }
            } else {
                worker = new ImageFetcher.DraweeWorker(listener, imageRequest);

                try {
                    // An OutOfMemoryError while starting the task is reported as
                    // RESULT_OUT_OF_MEMORY, and the worker is still returned.
                    worker.execute(url, maxSize);
                } catch (OutOfMemoryError e) {
                    listener.onComplete(url, null, RESULT_OUT_OF_MEMORY, false);
                }
            }

            return worker;
        } else {
            return worker;
        }
    }

    public ImageCache getImageCache() {
        return this.imageCache;
    }

    /**
     * Delegates to loadImageFading, which uses the lrucache directory and the listener's default
     * FIT_XY scale type.
     */
    public void loadImage(ImageView imageView, String url, int defaultResId, boolean isAnim, int maxSize) {
        this.loadImageFading(url, imageView, defaultResId, isAnim, maxSize);
    }

    /**
     * Same as loadImageToDir with the lrucache directory, so the view gets the given scale type
     * when the load succeeds.
     */
    public void loadImageScaled(ImageView imageView, String url, int defaultResId, boolean isAnim, int maxSize, ImageView.ScaleType scaleType) {
        this.loadImageToDir(url, "/melsavio/cache/lrucache", imageView, defaultResId, isAnim, maxSize, scaleType);
    }

    /**
     * Wraps the fade flag in a fresh BitmapLoadAndDisplayListener, which sets the drawable on the
     * view only when the load succeeds.
     */
    public void loadImageFading(String url, ImageView imageView, int defaultResId, boolean isAnim, int maxSize) {
        ImageFetcher.BitmapLoadAndDisplayListener listener = new ImageFetcher.BitmapLoadAndDisplayListener();
        listener.setFadeIn(isAnim);
        this.loadNormalBitmap(url, "/melsavio/cache/lrucache", imageView, listener, defaultResId, maxSize);
    }

    /**
     * The caller's listener must show the bitmap itself. On a memory hit loadNormalBitmap only
     * calls the listener and never touches the view.
     */
    public void loadImageWithListener(String url, ImageView imageView, ImageFetcher.NormalBitmapLoadListener listener, int defaultResId, int maxSize) {
        this.loadNormalBitmap(url, "/melsavio/cache/lrucache", imageView, listener, defaultResId, maxSize);
    }

    public void loadImageToDir(String url, String dirPath, ImageView imageView, int defaultResId, boolean isAnim, int maxSize, ImageView.ScaleType scaleType) {
        ImageFetcher.BitmapLoadAndDisplayListener listener = new ImageFetcher.BitmapLoadAndDisplayListener();
        listener.setScaleType(scaleType);
        listener.setFadeIn(isAnim);
        this.loadNormalBitmap(url, dirPath, imageView, listener, defaultResId, maxSize);
    }



    /**
     * Shows a cached drawable through the listener right away, or else binds the view to a new
     * ImageWorker. An empty url does nothing. A memory hit with a null listener leaves the view
     * unchanged.
     */
    public void loadNormalBitmap(String url, String dirPath, ImageView imageView, ImageFetcher.NormalBitmapLoadListener listener, int defaultResId, int maxSize) {
        if(!TextUtils.isEmpty(url)) {
            BitmapDrawable cachedBitmap = null;
            if(imageCache != null) {
                cachedBitmap = imageCache.getBitmapFromMemCache(url, maxSize);
            }

            if(!TextUtils.isEmpty(url) && debugEnabled) {
                ULog.debug(logTag + "loadNormalBitmap:", "url:" + url + ",disk cache:" + dirPath);
            }
            if(!this.isDrawableEmpty(cachedBitmap)) {
                if(listener != null) {
                    listener.onLoadComplete(url, cachedBitmap, imageView, RESULT_SUCCESS, true);
                }

            } else if(this.shouldReload(url, maxSize, imageView)) {
                ImageFetcher.ImageWorker task = new ImageFetcher.ImageWorker(imageView, listener, new ImageRequest(url, maxSize, dirPath));
                try {
                    Bitmap defaultBitmap = this.loadResourceBitmap(defaultResId);
                    // The placeholder AsynDrawable is set before the task starts, because the
                    // worker's getImageView accepts the view only while its drawable points back
                    // to that worker.
                    imageView.setImageDrawable(new ImageFetcher.AsynDrawable(this.resources, defaultBitmap, task));
                    task.execute(new Object[0]);
                } catch (OutOfMemoryError e) {
                    imageView.setImageResource(defaultResId);
                }
            }

        }
    }

    public void setCacheEnabled(boolean enabled) {
        if(this.imageCache != null) {
            this.imageCache.setEnabled(enabled);
        }

    }

    /**
     * A bitmap counts as unusable when it is null, recycled or has a width or height of zero or
     * less.
     */
    public boolean isBitmapInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled() || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0;
    }

    /**
     * Checks only the memory cache, using the lookup without maxSize. A bitmap that is only on
     * disk gives false.
     */
    public boolean isInCache(String url) {
        boolean result = false;
        if(this.imageCache != null) {
            result |= this.imageCache.getBitmapFromMemCache(url) != null;
        }

        return result;
    }

    /**
     * Returns true without cancelling anything in three cases: a null view, a drawable that is not
     * an AsynDrawable, or an AsynDrawable whose weakly held worker has been collected.
     */
    public boolean shouldReload(String url, int maxSize, ImageView imageView) {
        boolean reload = true;
        if(imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if(drawable instanceof ImageFetcher.AsynDrawable) {
                ImageFetcher.ImageWorker worker = ((ImageFetcher.AsynDrawable)drawable).getWorker();
                if(worker != null) {
                    String workerUrl = worker.getUrl();
                    if (!TextUtils.isEmpty(workerUrl) && workerUrl.equals(url)) {
                        reload = false;
                    } else {
                        worker.cancel(true);
                    }
                }
            }
        }
        return reload;
    }

    /**
     * Returns true when the memory cache answered and the listener was called at once, or when a
     * new NoWeakReferenceWorker was started. holder must be non-null whenever there is no reported
     * memory hit. A cached drawable with a null listener is not reported and falls through to the
     * holder check. A worker starts only if the holder is loading this url and forceRefresh is
     * set. It uses the read directory with maxSize 0, runs on the fixed thread pool and is then
     * bound to the holder.
     */
    public boolean loadReadListModeBitmap(String url, ImageFetcher.BitmapLoadListener listener, BaseImageDrawableHolder holder, boolean forceRefresh, boolean isLoadingItem,boolean cacheOnly) {
        boolean result = false;
        if(!TextUtils.isEmpty(url)) {
            BitmapDrawable drawable = null;
            if(this.imageCache != null) {
                drawable = imageCache.getBitmapFromMemCache(url);
                if(drawable != null && listener != null) {
                    listener.onComplete(url, drawable, RESULT_SUCCESS, true);
                    return true;
                }
            }
            if(debugEnabled) {
                ULog.debug(logTag + " loadReadListModeBitmap", "disk url:" + url);
            }
            if(holder.isLoadingUrl(url) && forceRefresh) {
                ImageFetcher.NoWeakReferenceWorker worker = new ImageFetcher.NoWeakReferenceWorker(this, listener, new ImageRequest(url, 0, "/melsavio/cache/read"));
                worker.setCacheOnly(cacheOnly);
                worker.setRoundedCorners(isLoadingItem);
                worker.executeOnExecutor(MultiModeAsyncTask.fixedThreadPoolExecutor, new Object[]{url});
                holder.bindWorker(worker);
                result = true;
            }
        }

        return result;
    }

    /**
     * Reads the whole response into memory, decodes it with decodeBytes and maxSize, then writes
     * the raw bytes to the disk cache under dirPath. Returns null with no network, in testMode, on
     * a failed connection, on an empty body or on any caught error. IOException and other
     * exceptions are reported to HttpExceptionHandler with the response code seen so far, which
     * stays -1 if the failure came before it was read.
     */
    public Bitmap downloadBitmapNormal(String imageUri, String dirPath, int maxSize) {
        long startTime = System.currentTimeMillis();
        if(debugEnabled) {
            ULog.debug(logTag, "downloadBitmapNormalFromNet, now start load image:" + imageUri + ",now download from net:");
        }

        if(!ContextUtil.isNetworkAvailable(appContext)) {
            return null;
        } else {
            if(Build.VERSION.SDK_INT < 8) {
                System.setProperty("http.keepAlive", "false");
            }

            HttpURLConnection urlConnection = null;
            BufferedOutputStream out = null;
            BufferedInputStream in = null;
            Bitmap bitmap = null;
            int responseCode = -1;
            long elapsedStart = SystemClock.elapsedRealtime();
            if(!U17AppCfg.testMode) {
                try {
                    urlConnection = connectWithRedirects(imageUri);
                    if(urlConnection == null) {
                        return null;
                    }

                    InputStream responseStream = urlConnection.getInputStream();
                    responseCode = urlConnection.getResponseCode();
                    in = new BufferedInputStream(responseStream, bufferSize);
                    ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                    out = new BufferedOutputStream(dataStream, bufferSize);
                    byte[] buffer = new byte[bufferSize];

                    while(true) {
                        int bytesRead = in.read(buffer);
                        if(bytesRead < 0) {
                            long used = System.currentTimeMillis();
                            if (debugEnabled) {
                                ULog.debug(logTag + " downloadBitmapNormalFromNet", " download url:" + imageUri + ",use time:" + (used - startTime));
                            }
                            // The flush is needed because BufferedOutputStream holds short writes
                            // in its bufferSize buffer. For a 10000-byte body read as 8192 and
                            // then 1808 bytes, the last 1808 would be missing from toByteArray
                            // without it.
                            out.flush();
                            byte[] data1 = dataStream.toByteArray();
                            if(!DataTypeUtils.isEmpty(data1)) {
                                bitmap = ImageTools.decodeBytes(this.cacheParams.bitmapConfig, data1,screenSize, true, false, imageCache, maxSize);
                                // The raw bytes go to the disk cache whatever decodeBytes
                                // returned. The last flag here is false, where the read path
                                // passes true.
                                this.imageCache.addDataToDiskCache(imageUri, dirPath, data1, false);
                                return bitmap;
                            }
                            SystemClock.elapsedRealtime();
                            return null;
                        }
                        out.write(buffer, 0, bytesRead);
                    }
                } catch (MalformedURLException e) {
                    ULog.debug(logTag + "  downloadBitmap", "download image failed:" + e.getMessage());
                    HttpExceptionHandler.getInstance(null).reportHttpException(e, responseCode, imageUri, elapsedStart - startTime, ContextUtil.getNetworkType());
                    e.printStackTrace();
                    return null;
                } catch (OutOfMemoryError e) {
                    ULog.debug(logTag + "  downloadBitmap", "download image failed:" + e.getMessage());
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    ULog.debug(logTag + "  downloadBitmap", "download image failed:" + e.getMessage());
                    HttpExceptionHandler.getInstance(null).reportHttpException(e, responseCode, imageUri, elapsedStart - startTime, ContextUtil.getNetworkType());
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    ULog.debug(logTag + "  downloadBitmap", "download image failed:" + e.getMessage());
                    HttpExceptionHandler.getInstance(null).reportHttpException(e, responseCode, imageUri, elapsedStart - startTime, ContextUtil.getNetworkType());
                    e.printStackTrace();
                    return null;
                } finally {
                    if(urlConnection != null) {
                        urlConnection.disconnect();
                    }

                    if(out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }

                    if(in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }

                }

            }

            // Reached only in testMode, since every path through the try block returns.
            return null;
        }
    }

    /**
     * Read-path download that reports percent progress to the listener and stops when the given
     * worker is cancelled. The worker must be non-null, because it is dereferenced before
     * connecting. Cancellation is checked before and after connecting. An IOException during the
     * transfer returns null only if the worker was cancelled by then. Otherwise the error is
     * printed and the method returns whatever bitmap exists, normally null.
     */
    public Bitmap downloadBitmapForRead2(String imageUri, String dirPath, ImageFetcher.BitmapLoadListener listener, ImageFetcher.NoWeakReferenceWorker worker, boolean cacheable, boolean fitToView, boolean cacheOnly) {
        if(!ContextUtil.isNetworkAvailable(appContext)) {
            return null;
        } else {
            if(debugEnabled) {
                ULog.debug(logTag, "downloadBitmapForRead()," + "imageUri:" + imageUri);
            }

            if(Build.VERSION.SDK_INT < 8) {
                System.setProperty("http.keepAlive", "false");
            }

            if(worker.isCancelled()) {
                return null;
            } else {
                long start = System.currentTimeMillis();
                HttpURLConnection urlConnection = null;
                BufferedOutputStream out = null;
                BufferedInputStream in = null;
                Bitmap bitmap = null;
                boolean needStore = false;
                int totalSize = 0;
                byte[] data = null;
                if(U17AppCfg.testMode) {
                    SystemClock.elapsedRealtime();
                }

                urlConnection = connectWithRedirects(imageUri);
                // Checked right after connecting, since connecting can block up to the timeouts. A
                // cancelled worker gets null and the connection is released. Both streams are
                // still null on this path.
                if(worker.isCancelled()) {
                    if(urlConnection != null) {
                        urlConnection.disconnect();
                    }

                    try {
                        if(out != null) {
                            out.close();
                        }

                        if(in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        if(!debugEnabled) {
                            ULog.debug(logTag + "  downloadBitmap", "download image failed, out of memory");
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                } else {
                    if(urlConnection == null) {
                        try {
                            if(out != null) {
                                out.close();
                            }

                            if(in != null) {
                                in.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            if(debugEnabled) {
                                ULog.debug(logTag + "  downloadBitmap", "download image failed, out of memory");
                            }
                        }

                        return null;
                    } else {
                        try {
                            // getContentLength gives -1 when the server sends no length. The
                            // totalSize > 0 test below then skips every progress report.
                            totalSize = urlConnection.getContentLength();
                            InputStream responseStream = urlConnection.getInputStream();
                            urlConnection.getResponseCode();
                            in = new BufferedInputStream(responseStream, bufferSize);
                            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                            out = new BufferedOutputStream(dataStream, bufferSize);
                            byte[] buffer = new byte[bufferSize];
                            int downloaded = 0;

                            while(true) {
                                int progress = in.read(buffer);
                                if(progress == -1) {
                                    break;
                                }

                                out.write(buffer, 0, progress);
                                downloaded += progress;
                                if(listener != null && totalSize > 0) {
                                    // Example: 8192 of 40960 bytes gives 8192*100/40960 = 20.
                                    // Integer division rounds down, so 100 is reported once
                                    // downloaded equals totalSize.
                                    progress = downloaded * 100 / totalSize;
                                    listener.onProgress(progress, imageUri);
                                }
                            }

                            out.flush();
                            data = dataStream.toByteArray();
                            if(data != null && data.length > 0) {
                                // cacheable and fitToView go to decodeBytes with maxSize -1, and
                                // the raw bytes go to disk with the final flag true. needStore
                                // marks that a non-empty body arrived.
                                bitmap = ImageTools.decodeBytes(this.cacheParams.bitmapConfig, data, screenSize, cacheable, fitToView, imageCache, -1);
                                this.imageCache.addDataToDiskCache(imageUri, dirPath, data, true);
                                needStore = true;
                            }
                        } catch (IOException e) {
                            // Only a cancelled worker turns an IOException into a null return. The
                            // finally block below still runs afterwards and closes the same
                            // objects again.
                            if(worker.isCancelled()) {
                                try {
                                    if(urlConnection != null) {
                                        urlConnection.disconnect();
                                    }

                                    if(out != null) {
                                        out.close();
                                    }

                                    if(in != null) {
                                        in.close();
                                    }
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                } catch (OutOfMemoryError e1) {
                                    e1.printStackTrace();
                                    if(debugEnabled) {
                                        ULog.debug(logTag + "  downloadBitmap", "download image failed, out of memory");
                                    }
                                }

                                return null;
                            }

                            e.printStackTrace();
                        } finally {
                            if(urlConnection != null) {
                                urlConnection.disconnect();
                            }

                            if(out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if(in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        // A non-empty body that failed to decode is reported as
                        // RESULT_DECODE_FAILED, and the worker is cancelled. An empty body or a
                        // network error leaves needStore false, so neither step happens.
                        if(bitmap == null && needStore) {
                            if(debugEnabled) {
                                ULog.debug(logTag + "  downloadBitmap", "download image failed, decode failed");
                            }

                            if(listener != null) {
                                listener.onComplete(imageUri, null, RESULT_DECODE_FAILED, false);
                            }

                            if(worker != null) {
                                worker.cancel(true);
                            }
                        }

                        // The elapsed time is logged on every path that reaches here, whatever
                        // debugEnabled is.
                        String timeTag = logTag + " use time";
                        StringBuilder timeText = (new StringBuilder()).append(System.currentTimeMillis() - start);
                        timeText.append("ms");
                        ULog.debug(timeTag, timeText.toString());
                        return bitmap;
                    }
                }
            }
        }
    }

    /**
     * Also clears paused and notifies pauseLock, so a worker blocked in its pause loop wakes and
     * then sees the new flag.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        this.setPaused(false);
    }

    /**
     * Cancels each registered worker that is not already cancelled, then empties workersByUrl.
     */
    public void cancelAllWorkers() {
        if(this.workersByUrl != null && this.workersByUrl.size() != 0) {
            Iterator worker = this.workersByUrl.keySet().iterator();

            while(worker.hasNext()) {
                String url = (String)worker.next();
                ImageFetcher.NoWeakReferenceWorker worker1 = this.workersByUrl.get(url);
                if(worker1 != null && !worker1.isCancelled()) {
                    worker1.cancel(true);
                }
            }

            this.workersByUrl.clear();
        }
    }

    /**
     * Calls clear on the AbstractFileCache that getDiskCache returns for the url. Nothing happens
     * when there is no image cache or no disk cache for it.
     */
    public void clearCacheEntry(String url) {
        if(this.imageCache != null) {
            AbstractFileCache diskCache = this.imageCache.getDiskCache(url);
            if(diskCache != null) {
                diskCache.clear();
            }
        }
    }

    /**
     * Only unpausing notifies. Pausing just sets the flag, which a worker sees the next time it
     * enters its pause loop, so work already past that loop carries on.
     */
    public void setPaused(boolean pause) {
        synchronized (pauseLock) {
            this.paused = pause;
            if (!this.paused) {
                pauseLock.notifyAll();
            }
        }
    }

    public void setPauseWork(boolean pause) {
        setPaused(pause);
    }

    /**
     * Clears only the memory cache; disk entries stay.
     */
    public void flushCache() {
        if(this.imageCache != null) {
            this.imageCache.clearMemoryCache();
        }

    }

    /**
     * Listener that puts the loaded drawable on the view. Only result 0, RESULT_SUCCESS, is shown,
     * so on a failure the view keeps what it had. Start and progress events are ignored.
     */
    public class BitmapLoadAndDisplayListener implements ImageFetcher.NormalBitmapLoadListener {
        private boolean fadeIn = false;
        private ImageView.ScaleType scaleType;

        public BitmapLoadAndDisplayListener() {
            this.scaleType = ImageView.ScaleType.FIT_XY;
        }

        @Override
        public void onLoadStart(ImageView imageView) {
        }

        @Override
        public void onProgress(int progress, String url) {
        }

        @Override
        public void onLoadComplete(String url, BitmapDrawable drawable, ImageView imageView, int resultCode, boolean fromCache) {
           if(resultCode == 0){
               // A fresh load with fadeIn set fades in with duration argument 300. A memory hit,
               // or fadeIn false, sets the drawable directly. The scale type is applied in both
               // cases.
               if (!fromCache && this.fadeIn) {
                   imageView.setScaleType(this.scaleType);
                   AppUtil.fadeInDrawable(300, imageView, drawable);
               } else {
                   imageView.setScaleType(this.scaleType);
                   imageView.setImageDrawable(drawable);
               }
           }
        }

        public void setFadeIn(boolean fadeIn) {
            this.fadeIn = fadeIn;
        }

        public void setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
        }
    }
    
    /**
     * Background task for one view. It holds the view only weakly, so a destroyed view can be
     * collected while the load runs. url and maxSize are copied from the request only when the
     * background work starts.
     */
    class ImageWorker extends MultiModeAsyncTask<Object, Integer, BitmapDrawable> {
        private NormalBitmapLoadListener listener;
        private ImageRequest request;
        private final WeakReference<ImageView> imageViewRef;
        private String url;
        private int maxSize;

        public ImageWorker(ImageView imageView, NormalBitmapLoadListener listener, ImageRequest request) {
            this.imageViewRef = new WeakReference<>(imageView);
            this.listener = listener;
            this.request = request;
        }

        protected BitmapDrawable decodeInBackground(Object... params) {
            BitmapDrawable bitmapDrawable = null;
            this.url = request.getUrl();
            this.maxSize = request.getMaxSize();
            if(!TextUtils.isEmpty(this.url)) {
                // Waits on pauseLock while paused. Cancellation is noticed only when the loop
                // wakes and checks again, and an interrupt just repeats the check. A paused worker
                // stays blocked until setPaused(false), setExitTasksEarly or a finishing worker's
                // notifyAll.
                synchronized (pauseLock) {
                    while (paused) {
                        boolean cancelled = isCancelled();
                        if (cancelled) {
                            break;
                        } else {
                            try {
                                if (debugEnabled) {
                                    ULog.debug(logTag + "--doInBackground", "now imagefetcher pause");
                                }
                                pauseLock.wait();
                            } catch (InterruptedException interruptedException) {
                            }
                        }
                    }
                }
                Bitmap bitmap = null;
                // Each step is skipped once the task is cancelled, the view is collected or
                // rebound to another worker, or exitTasksEarly is set. The disk cache is tried
                // before the network or file load.
                if (!isCancelled() && getImageView() != null && !exitTasksEarly) {
                    bitmap = imageCache.getBitmapFromDiskCache(this.url, request.getDirPath(), false, false, this.maxSize);
                }
                if (isBitmapInvalid(bitmap) &&
                        !isCancelled() && getImageView() != null && !exitTasksEarly) {
                    bitmap = loadBitmapNormal(this.url,
                            request.getDirPath(), this.maxSize);
                }
                if (!isBitmapInvalid(bitmap)) {
                    if(ImageUtil.hasHoneycomb()) {
                        bitmapDrawable = new BitmapDrawable(resources, bitmap);
                    }else{
                        bitmapDrawable = new RecyclingBitmapDrawable(resources, bitmap);
                    }
                    if (imageCache != null) {
                        // The memory entry is stored under url and maxSize, the same pair
                        // loadNormalBitmap looks up, so the next request with that pair is a hit.
                        imageCache.addBitmapToMemCache(this.url, bitmapDrawable, this.maxSize);
                    }
                }
            }
             return bitmapDrawable;
        }

        public String getUrl() {
            return this.url;
        }

        @Override
        protected void onPostExecute(BitmapDrawable bitmapDrawable) {
            super.onPostExecute(bitmapDrawable);
            // Wakes the workers waiting on pauseLock when this task ends. They check paused again
            // and keep waiting if it is still set.
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }

        /**
         * Forwards the first value as a percentage to the listener, together with the url captured
         * at the start of the background work.
         */
        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
            if(listener != null) {
                listener.onProgress(values[0].intValue(), this.url);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(this.listener != null) {
                this.listener.onLoadStart(this.getImageView());
            }
        }

        @Override
        protected void onCancelled(BitmapDrawable bitmapDrawable) {
            if(this.isCancelled() || exitTasksEarly) {
                bitmapDrawable = null;
            }
            ImageView imageView = this.getImageView();
            if(!isDrawableEmpty(bitmapDrawable) && imageView != null) {
                this.listener.onLoadComplete(this.url, bitmapDrawable, imageView, RESULT_SUCCESS,false);
            } else if(imageView != null) {
                this.listener.onLoadComplete(this.url, bitmapDrawable, imageView, 1,false);
            }
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            this.reportProgress(values);
        }

        /**
         * Returns the view only if it still shows an AsynDrawable whose worker is this task. A
         * view reused for another url gives null, which stops this task's disk and network steps
         * and its callback.
         */
        public ImageView getImageView() {
            ImageView imageView = this.imageViewRef.get();
            if(imageView == null) {
                return null;
            } else {
                ImageFetcher.ImageWorker task = null;
                Drawable drawable = imageView.getDrawable();
                if(drawable instanceof ImageFetcher.AsynDrawable) {
                    task = ((ImageFetcher.AsynDrawable) drawable).getWorker();
                }
                return this == task ? imageView : null;
            }
        }

        @Override
        protected BitmapDrawable doInBackground(Object[] params) {
            return this.decodeInBackground(params);
        }
    }

    /**
     * errorCode carries one of the RESULT codes. cacheLoad is true only for memory cache hits
     * reported before any task starts.
     */
    public interface BitmapLoadListener {
        void onStart();

        void onProgress(int progress, String url);

        void onComplete(String url, BitmapDrawable bitmapDrawable, int errorCode, boolean cacheLoad);
    }

    /**
     * The view-bound form of BitmapLoadListener. The view is passed in so the listener can show
     * the result itself.
     */
    public interface NormalBitmapLoadListener {
        void onLoadStart(ImageView imageView);

        void onProgress(int progress, String url);

        void onLoadComplete(String url, BitmapDrawable bitmapDrawable, ImageView imageView, int errorCode, boolean cacheLoad);
    }

    /**
     * Placeholder drawable that links a view to its ImageWorker through a weak reference, so the
     * view does not keep an abandoned task alive. getWorker returns null once the task has been
     * collected.
     */
    public class AsynDrawable extends BitmapDrawable {
        private final WeakReference<ImageFetcher.ImageWorker> workerRef;

        public AsynDrawable(Resources resources, Bitmap bitmap, ImageFetcher.ImageWorker worker) {
            super(resources, bitmap);
            this.workerRef = new WeakReference(worker);
        }

        public ImageFetcher.ImageWorker getWorker() {
            return this.workerRef.get();
        }
    }

    /**
     * Runs the same load steps as ImageWorker without any view. Results go only to the
     * BitmapLoadListener, and only cancellation or exitTasksEarly stop the disk and network steps.
     */
    public class DraweeWorker extends MultiModeAsyncTask<Object, Integer, BitmapDrawable> {
        private String url;
        private ImageRequest request;
        private ImageFetcher.BitmapLoadListener listener;
        private int maxSize;

        public DraweeWorker(ImageFetcher.BitmapLoadListener listener, ImageRequest request) {
            this.listener = listener;
            this.request = request;
        }

        protected BitmapDrawable decodeInBackground(Object... params) {
            BitmapDrawable bitmapDrawable = null;
            this.url = request.getUrl();

            this.maxSize = request.getMaxSize();
            if(!TextUtils.isEmpty(this.url)) {
                synchronized (pauseLock) {
                    while (paused) {
                        boolean cancelled = isCancelled();
                        if (cancelled) {
                            break;
                        } else {
                            try {
                                if (debugEnabled) {
                                    ULog.debug(logTag + "--doInBackground", "now imagefetcher pause:" + url);
                                }
                                pauseLock.wait();
                            } catch (InterruptedException interruptedException) {
                            }
                        }
                    }
                }
                if (debugEnabled) {
                    ULog.debug(logTag + "--doInBackground", "mExitTasksEarly:" + exitTasksEarly + ",uri:" + this.url + ",maxsize:" + this.maxSize);
                }

                Bitmap bitmap = null;
                if (!isCancelled() && !exitTasksEarly) {
                    bitmap = imageCache.getBitmapFromDiskCache(this.url, request.getDirPath(), false, false, this.maxSize);
                }

                if (isBitmapInvalid(bitmap) &&
                        !isCancelled() && !exitTasksEarly) {
                    bitmap = loadBitmapNormal(this.url,
                            request.getDirPath(), this.maxSize);
                }

                if (!isBitmapInvalid(bitmap)) {
                    if(ImageUtil.hasHoneycomb()) {
                        bitmapDrawable = new BitmapDrawable(resources, bitmap);
                    }else{
                        bitmapDrawable = new RecyclingBitmapDrawable(resources, bitmap);
                    }

                    if (null != imageCache) {
                        // Stored under url and maxSize, matching the lookup in
                        // loadBitmapWithDrawee.
                        imageCache.addBitmapToMemCache(this.url, bitmapDrawable, this.maxSize);
                    }
                }
            }
            return bitmapDrawable;
        }

        public String getUrl() {
            return this.url;
        }

        @Override
        protected void onPostExecute(BitmapDrawable bitmapDrawable) {
            super.onPostExecute(bitmapDrawable);
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
            if(listener != null) {
                listener.onProgress(values[0].intValue(), this.url);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(this.listener != null) {
                this.listener.onStart();
            }
        }

        @Override
        protected void onCancelled(BitmapDrawable bitmapDrawable) {
            if(this.isCancelled() || exitTasksEarly) {
                bitmapDrawable = null;
            }
            if(!isDrawableEmpty(bitmapDrawable)) {
                this.listener.onComplete(this.url, bitmapDrawable, RESULT_SUCCESS,false);
            } else {
                this.listener.onComplete(this.url, bitmapDrawable, 1,false);
            }
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            this.reportProgress(values);
        }

        @Override
        protected BitmapDrawable doInBackground(Object[] params) {
            return this.decodeInBackground(params);
        }
    }

    /**
     * Read-mode task that keeps strong references to its listener and request. It passes itself to
     * loadBitmapForRead, so progress and cancellation reach downloadBitmapForRead2. errorCode
     * starts as RESULT_PENDING and becomes RESULT_OUT_OF_MEMORY or RESULT_DECODE_FAILED when a
     * step throws. onCancelled reports it on failure.
     */
    public class NoWeakReferenceWorker extends MultiModeAsyncTask<Object, Integer, BitmapDrawable> {
        final ImageFetcher fetcher;
        private boolean cacheOnly;
        private BitmapLoadListener listener;
        private ImageRequest request;
        private int errorCode;
        private boolean roundedCorners;

        public NoWeakReferenceWorker(ImageFetcher imageFetcher, BitmapLoadListener listener, ImageRequest request) {
            this.fetcher = imageFetcher;
            this.cacheOnly = false;
            this.errorCode = RESULT_PENDING;
            this.roundedCorners = false;
            this.listener = listener;
            this.request = request;
        }

        protected BitmapDrawable decodeInBackground(Object... params) {
            String url = this.getUrl();
            String dirPath = this.request.getDirPath();
            synchronized (pauseLock) {
            while(paused) {
                boolean cancelled = this.isCancelled();
                if (cancelled) {
                    break;
                } else {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException interruptedException) {
                    }
                }
            }
            }

            // File urls skip the disk cache and go straight to loadBitmapForRead, which decodes
            // the local file.
            boolean isLocal = Scheme.getAttatchedScheme(url) == Scheme.FILE;
            Object bitmap = null;

            if(!exitTasksEarly && !isLocal) {
                try {
                    // Looks up the disk cache with maxSize -1, and forwards cacheOnly to the
                    // lookup.
                    bitmap = imageCache.getBitmapFromDiskCache(url, dirPath, false, this.cacheOnly, -1);
                } catch (OutOfMemoryError e1) {
                    this.errorCode = RESULT_OUT_OF_MEMORY;
                } catch (Exception e1) {
                    this.errorCode = RESULT_DECODE_FAILED;
                }
            }

            // Cancellation is first checked here, not before the disk step. exitTasksEarly guards
            // both steps.
            if(isBitmapInvalid((Bitmap)bitmap) && !this.isCancelled() && !exitTasksEarly) {
                try {
                    // useDiskCache true and fitToView false are fixed on this path. cacheOnly
                    // comes from setCacheOnly.
                    bitmap = loadBitmapForRead(url, dirPath, this.listener, this, true, false, this.cacheOnly);
                } catch (OutOfMemoryError e1) {
                    this.errorCode = RESULT_OUT_OF_MEMORY;
                } catch (Exception e1) {
                    this.errorCode = RESULT_DECODE_FAILED;
                }
            }
            BitmapDrawable bitmapDrawable = null;

            if(isBitmapInvalid((Bitmap)bitmap)) {
                bitmapDrawable = (BitmapDrawable)bitmap;
            } else {
                if(roundedCorners) {
                    // Rounds the corners with radius argument 8 only when the bitmap is usable,
                    // before it is wrapped in a drawable.
                    bitmap = BitmapUtils.toRoundCorner((Bitmap)bitmap, 8, false);
                }

                if(ImageUtil.hasHoneycomb()) {
                    bitmapDrawable = new BitmapDrawable(resources, (Bitmap) bitmap);
                } else {
                    bitmapDrawable = new RecyclingBitmapDrawable(resources,(Bitmap) bitmap);
                }
            }

            return bitmapDrawable;
        }

        public ImageFetcher.BitmapLoadListener getListener() {
            return this.listener;
        }

        /**
         * Gives an empty string when there is no request, so callers need no null check.
         */
        public String getUrl() {
            return this.request == null ? "" : this.request.getUrl();
        }

        @Override
        protected void onPostExecute(BitmapDrawable bitmapDrawable) {
            super.onPostExecute(bitmapDrawable);
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }

        /**
         * Read in decodeInBackground. loadReadListModeBitmap sets it before starting the task.
         */
        public void setRoundedCorners(boolean roundedCorners) {
            this.roundedCorners = roundedCorners;
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
            if(listener != null) {
                listener.onProgress(values[0].intValue(), this.getUrl());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(this.listener != null) {
                this.listener.onStart();
            }
        }

        @Override
        protected void onCancelled(BitmapDrawable bitmapDrawable) {
            if(this.isCancelled() || exitTasksEarly) {
                bitmapDrawable = null;
            }
            if(!isDrawableEmpty(bitmapDrawable)) {
                if(this.listener != null) {
                    this.listener.onComplete(this.getUrl(), bitmapDrawable, RESULT_SUCCESS, false);
                }
            } else if(this.listener != null) {
                this.listener.onComplete(this.getUrl(), null, this.errorCode,false);
            }
        }

        /**
         * Read in decodeInBackground. loadReadListModeBitmap sets it before executeOnExecutor, so
         * the value is in place when the background work reads it.
         */
        public void setCacheOnly(boolean cacheOnly) {
            this.cacheOnly = cacheOnly;
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            this.reportProgress(values);
        }

        @Override
        protected BitmapDrawable doInBackground(Object[] params) {
            return this.decodeInBackground(params);
        }
    }
}
