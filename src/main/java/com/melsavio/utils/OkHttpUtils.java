/*
 * Holds three OkHttp setups, all built once in the constructor. The first is a general client with
 * 30 s read and connect timeouts and a pool keeping up to 5 idle connections for 5 minutes. The
 * second is a URL factory over a derived client with 15 s timeouts. The third is a cached client
 * backed by a 50 MB disk cache. Both derived builders start from client.newBuilder(), so they
 * share the connection pool and inherit the settings they do not override. INSTANCE is created
 * when the class loads, so the context from U17AppCfg must be available by then.
 */
package com.melsavio.utils;

import com.melsavio.configs.U17AppCfg;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static final String TAG = OkHttpUtils.class.getSimpleName();

    private static final String CACHE_DIR_NAME = "okhttp_readbean";

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
     */
    private static final int CACHE_SIZE_BYTES = 50 * 1024 * 1024;

    /** 这个是通用OkHttpClient */
    private final OkHttpClient client;

    /** 使用OkUrlFactory流 */
    private OkUrlFactory urlFactory;

    /**
     * 使用缓存的OkHttpClient
     */
    private final OkHttpClient cachedClient;

    private static final boolean DEBUG = false;

    public static final int DEFAULT_READ_TIMEOUT_MS = 30000;

    public static final int DEFAULT_CONNECT_TIMEOUT_MS = 30000;

    public static final int WRITE_TIMEOUT_MS = 15000;

    public static final int SHORT_READ_TIMEOUT_MS = 15000;

    public static final int SHORT_CONNECT_TIMEOUT_MS = 15000;

    private File cacheDir;

    private Cache cache;

    /**
     * Created eagerly at class initialisation, and getInstance() always returns this object.
     */
    public static final OkHttpUtils INSTANCE = new OkHttpUtils();

    public OkHttpUtils() {
        cacheDir = new File(U17AppCfg.getContext().getCacheDir(), CACHE_DIR_NAME);
        /** 标准的OkHttpClient */
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(DEFAULT_READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)).build();

        // The cache lives in the okhttp_readbean folder under the app's cache directory.
        cache = new Cache(cacheDir, CACHE_SIZE_BYTES);

        /**
         * 使用UrlFactory
         */
        OkHttpClient.Builder urlBuilder = client.newBuilder();
        // Overrides write, read and connect timeouts to 15 s. The pool and retry settings come
        // from client.
        urlBuilder.retryOnConnectionFailure(true)
                .writeTimeout(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS) // Write timeout.
                .readTimeout(SHORT_READ_TIMEOUT_MS, TimeUnit.MILLISECONDS) // Read timeout.
                .connectTimeout(SHORT_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS); // Connect timeout.

        urlFactory = new OkUrlFactory(urlBuilder.build());

        /** 带缓存的OkHttpClient */
        OkHttpClient.Builder cacheBuilder = client.newBuilder();
        if (cache != null) {
            cacheBuilder.cache(cache);
        }
        // The connect timeout is not overridden here, so the cached client keeps the 30 s connect
        // timeout from client while reading and writing within 15 s.
        cacheBuilder.retryOnConnectionFailure(true)
                .writeTimeout(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS) // Write timeout.
                .readTimeout(SHORT_READ_TIMEOUT_MS, TimeUnit.MILLISECONDS); // Read timeout.

        cachedClient = cacheBuilder.build();
    }

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public OkUrlFactory getUrlFactory() {
        return urlFactory;
    }

    public OkHttpClient getCachedClient() {
        return cachedClient;
    }

    /**
     * An inner, non-static class, so creating one needs an OkHttpUtils instance. It passes each
     * request down the chain unchanged and returns the response.
     */
    public class LoggingInterceptor implements Interceptor {
        @Override public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();
            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            return response;
        }
    }


}
