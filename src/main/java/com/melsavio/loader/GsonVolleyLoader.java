/*
 * Base class that sends one Volley request per executeRequest call and turns the reply into a
 * typed object with Gson. Subclasses build the request in createDefaultRequest when no params are
 * given, or in createRequest when params are given. executeRequest then applies the tag, caching,
 * retry policy, revalidation listener and extra headers, records the cache key and queues the
 * request on the VolleySingleton queue. GsonRequest decodes the body, gunzipping it when the
 * headers say gzip, parses it with the loader's Gson into the TypeToken's type and rejects
 * anything that is not a BaseRespons. toErrInfo turns Volley failures into a numeric code and a
 * message.
 */
package com.melsavio.loader;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RedirectError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melsavio.configs.StrictModeManager;
import com.melsavio.models.BaseRespons;
import com.melsavio.utils.VolleySingleton;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Desc : GsonVolley 对接 Loader 基础类
 */
public abstract class GsonVolleyLoader<T> {
    public static final String CACHE_TAG = "u17_gsrq";

    /**
     * executeRequest reads this timeout (in milliseconds) and the retry count each time it builds
     * a request, so a change applies only to requests built afterwards.
     */
    protected int timeoutMs = 15000;
    /**
     * DEFAULT_RETRY_MAX is 0, so by default each request is tried once, with no retries.
     */
    protected int retryCount = DEFAULT_RETRY_MAX;
    private static final int DEFAULT_DELAY_MS = 1000 * 10;
    private static final int DEFAULT_RETRY_MAX = 0;
    public static final int PRIORITY_SUCCESS = 1;
    /**
     * executeRequest returns either ERROR_NO_URL or PRIORITY_SUCCESS (1); the other negative codes
     * are reported to callbacks.
     */
    public static final int ERROR_NO_NETWORK = -30001;
    public static final int ERROR_TIMEOUT = -30002;
    public static final int ERROR_SERVER = -30003;
    public static final int ERROR_UNKNOWN = -30004;
    public static final int ERROR_DATA_PARSE = -30005;
    public static final int ERROR_STATE_GENERIC = -20000;
    public static final int ERROR_STATE_INVALID = -20001;
    //客户端请求异常
    public static final int ERROR_NO_URL = -10005;
    public static final int ERROR_NO_CALLBACK = -10007;
    public static final int ERROR_SESSION = -21601;

    protected Context context;
    protected String url;
    protected final TypeToken typeToken;
    private Gson gson;
    protected static final boolean DEBUG = false;

    protected GsonVolleyLoader(Context context, String url, TypeToken typeToken) {
        this.context = context;
        this.typeToken = typeToken;
        this.url = url;
        // createGson runs inside this constructor, so a subclass override of configureGson runs
        // before the subclass's own field initializers and cannot rely on them.
        gson = createGson();
    }

    /**
     * The error is tested in this order: TimeoutError, then the parse, redirect, auth-failure and
     * server group, then NoConnectionError. Any other VolleyError keeps ERROR_UNKNOWN and the
     * first message, and a parse error lands in ERROR_SERVER.
     */
    public static ErrInfo toErrInfo(VolleyError error) {
        int code = ERROR_UNKNOWN;
        String message = "\u672a\u77e5\u5f02\u5e38";
        if (error instanceof TimeoutError) {
            code = ERROR_TIMEOUT;
            message = "\u7f51\u7edc\u8d85\u65f6";
        } else if (error instanceof ParseError || error instanceof RedirectError || error instanceof AuthFailureError || error instanceof ServerError) {
            message = "\u670d\u52a1\u5668\u5185\u90e8\u9519\u8bef";
            code = ERROR_SERVER;
        } else if (error instanceof NoConnectionError) {
            message = "\u5f53\u524d\u65e0\u7f51";
            code = ERROR_NO_NETWORK;
        }

        return new ErrInfo(code, message);
    }

    @Nullable
    private static String decompressGzip(NetworkResponse networkResponse) {
        String out = "";
        try {
            String line;
            // The whole body is already in memory, so it is inflated from a byte array; lines are
            // joined with their line breaks removed.
            GZIPInputStream zipStream = new GZIPInputStream(new ByteArrayInputStream(networkResponse.data));
            InputStreamReader inreader = new InputStreamReader(zipStream);
            BufferedReader bufReader = new BufferedReader(inreader);

            while ((line = bufReader.readLine()) != null) {
                out += line;
            }

            inreader.close();
            bufReader.close();
            zipStream.close();
        } catch (IOException e) {
            // Any read failure yields null, which later makes parsing produce a ParseError.
            return null;
        }
        return out;
    }

    public static String decodeResponse(NetworkResponse networkResponse, String tag) {
        return decodeBody(networkResponse, tag);

    }

    @Nullable
    private static String decodeBody(NetworkResponse networkResponse, String tag) {
        String responseStr = null;
        // Only an exact "gzip" value triggers inflation. Otherwise the bytes are decoded with the
        // charset HttpHeaderParser finds in the headers, or with its default when none is named,
        // and an unsupported charset leaves the result null.
        String header = networkResponse.headers.get("Content-Encoding");
        if ((header != null) && (header.equals("gzip"))) {
            responseStr = decompressGzip(networkResponse);
        } else {
            try {
                responseStr = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            } catch (UnsupportedEncodingException e) {
            }
        }

        return responseStr;
    }

    protected int executeRequest(Object tag, Map<String, String> header, Map<String, String> params, boolean shouldCache, Response.ResponseRevalidateListener revalidateListener) {
        // An empty url throws in strict mode; otherwise ERROR_NO_URL is returned and nothing is
        // queued.
        if (TextUtils.isEmpty(this.url)) {
            if (StrictModeManager.isEnabled()) {
                throw new RuntimeException("nl u");
            }
            return ERROR_NO_URL;
        }

        GsonRequest request;
        // The builder is chosen by whether params is null, not by whether it is empty, so an empty
        // map still goes through createRequest.
        if (params == null) {
            request = createDefaultRequest();
        } else {
            request = createRequest(params);
        }
        // DefaultRetryPolicy grows the timeout by timeout × multiplier before each retry, so with
        // 1.0 it doubles: 15000 ms, then 30000 ms.
        request.setTag(tag).setShouldCache(shouldCache).setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retryCount, 1.0f));
        if (revalidateListener != null) {
            // Supplying a listener turns on revalidation for this request;
            // GsonRequest.deliverRevalidate forwards that event to the listener.
            request.setResponseRevalidated(true);
            request.setResponseRevalidateListener(revalidateListener);
        }
        // Saved before queueing, so getCacheKey2 returns the key of the request this loader built
        // most recently.
        cacheKey = request.getCacheKey();
        if (header != null) {
            try {
                // The caller's headers are merged into the map that getHeaders returns, which
                // GsonRequest never leaves null; params are merged only inside this header branch.
                request.getHeaders().putAll(header);
                if (params != null) {
                    request.getParams().putAll(params);
                }
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }
        }
        VolleySingleton.getInstance(context).addToRequestQueue(request);
        return PRIORITY_SUCCESS;
    }

    public Gson getGson() {
        return gson;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    /**
     * Returns the existing Gson when one is set, so configureGson is not run again while a Gson is
     * present.
     */
    protected Gson createGson() {
        if (gson != null) {
            return gson;
        }
        GsonBuilder mGsonBuilder = new GsonBuilder();
        configureGson(mGsonBuilder);
        gson = mGsonBuilder.create();
        return gson;
    }

    /**
     * Empty hook; subclasses can adjust the builder here before create() is called.
     */
    protected void configureGson(GsonBuilder gsonBuilder) {
    }

    private String cacheKey;

    public String getCacheKey2() {
        return cacheKey;
    }

    protected int executeRequest(Object tag, Map<String, String> header, boolean shouldCache, Response.ResponseRevalidateListener revalidateListener) {
        return executeRequest(tag, header, null, shouldCache, revalidateListener);
    }

    /**
     * A non-static inner class, so getGson() below resolves to the enclosing loader's Gson rather
     * than to the loader field; its own T is separate from the loader's T.
     */
    public class GsonRequest<T> extends Request<T> {
        final GsonVolleyLoader loader;
        public static final String CACHE_TAG = "u17_gsrq";
        private static final boolean DEBUG = false;
        private final Map<String, String> headers;
        private final TypeToken<T> typeToken;
        private final Response.Listener<T> listener;
        private final Map<String, String> params;

        public GsonRequest(GsonVolleyLoader loader, int method, String url, TypeToken<T> typeToken,
                           Map<String, String> headers, Response.Listener<T> listener,
                           Response.ErrorListener errorListener, Map<String, String> params) {
            super(method, url, errorListener);
            this.loader = loader;

            // A null header map is replaced by an empty HashMap, so getHeaders never falls back to
            // super and executeRequest can always add to it.
            if (headers == null) {
                this.headers = new HashMap<>();
            } else {
                this.headers = headers;
            }
            this.listener = listener;
            this.typeToken = typeToken;
            this.params = params;
        }

        public GsonRequest(GsonVolleyLoader loader, String url, TypeToken<T> typeToken,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
            // These shortcuts fix the method: GET with no params, POST with params.
            this(loader, Method.GET, url, typeToken, null, listener, errorListener, null);
        }

        public GsonRequest(GsonVolleyLoader loader, String url, TypeToken<T> typeToken,
                           Response.Listener<T> listener, Response.ErrorListener errorListener, Map<String, String> params) {
            this(loader, Method.POST, url, typeToken, null, listener, errorListener, params);
        }

        @Override
        protected void deliverRevalidate() {
            Response.ResponseRevalidateListener listener = this.getResponseRevalidateListener();
            if (listener != null) {
                listener.onRevalidate();
            }
        }

        public void cancelRequest() {
            super.cancel();
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return headers != null ? (headers) : (super.getHeaders());
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Volley form-encodes this map into the body of a POST; null means there are no body
            // params.
            return this.params;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            // A null json from a failed decode makes fromJson return null, which is turned into a
            // ParseError below.
            String json = GsonVolleyLoader.decodeResponse(response, this.getCacheKey());
            try {
                T parsed = getGson().fromJson(json, typeToken.getType());

                if (parsed == null) {
                    return Response.error(new ParseError());
                }

                // Any parsed object that is not a BaseRespons is rejected, so the TypeToken must
                // describe a BaseRespons type.
                if (!(parsed instanceof BaseRespons)) {
                    return Response.error(new ParseError());
                }

                BaseRespons respons = (BaseRespons) parsed;

                // The cache entry is derived from the response headers; whether it is stored also
                // depends on the shouldCache flag set in executeRequest.
                Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                return Response.success(parsed, cacheEntry);
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T t) {
            listener.onResponse(t);
        }


    }

    protected abstract GsonRequest<T> createRequest(Map<String, String> params);

    protected abstract GsonRequest createDefaultRequest();

    /**
     * Holds a numeric error code and its message, as built by toErrInfo.
     */
    public static class ErrInfo {
        public int code;
        public String message;

        public ErrInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
