/*
 * Loader for endpoints whose reply wraps a list: the parsed object is a BaseRespons whose data
 * carries a stateCode, a message and a returnData list. Each load method stores the callback and
 * calls executeRequest, which gets a GET request from createDefaultRequest when there are no
 * params and a POST from createRequest when there are. Both requests share the same handling,
 * which reports either the list or a code and a message to the stored callback.
 */
package com.melsavio.loader;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.melsavio.configs.StrictModeManager;
import com.melsavio.models.BaseRespons;
import com.melsavio.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class GsonVolleyLoaderForList<T> extends GsonVolleyLoader<T> {

    public GsonVolleyLoaderForList(Context context, String url, TypeToken typeToken) {
        super(context, url, typeToken);
    }

    public interface GsonListLoaderCallback<T> {
        void onSuccess(List<T> list);

        void onError(int code, String msg);
    }

    /**
     * One field shared by every request of this loader. The listeners read it when a response
     * arrives, so a later load replaces the callback that earlier in-flight requests will report
     * to.
     */
    private GsonListLoaderCallback callback;

    /**
     * Shorthand for a cached GET with no extra headers and no revalidation listener.
     */
    public int load(GsonListLoaderCallback<T> callback, Object tag) {
        return loadWithCache(callback, tag, true);
    }

    public int loadWithHeaders(GsonListLoaderCallback<T> callback, Object tag, Map<String,
            String> headers) {
        // Adds the given headers, turns caching on and passes no revalidation listener.
        return loadWithRevalidate(callback, tag, headers, true, null);
    }

    public int loadWithParams(GsonListLoaderCallback<T> callback, Object tag, Map<String,
            String> headers, Map<String, String> params, boolean shouldCache) {
        // A null callback throws in strict mode; otherwise ERROR_NO_CALLBACK is returned and no
        // request is sent.
        if (callback == null) {
            if (StrictModeManager.isEnabled()) {
                throw new RuntimeException("nl lscb");
            }
            return ERROR_NO_CALLBACK;
        }
        this.callback = callback;
        // A null params map still produces a GET through createDefaultRequest.
        return executeRequest(tag, headers, params, shouldCache, null);
    }

    public int loadWithRevalidate(GsonListLoaderCallback<T> callback, Object tag, Map<String,
            String> headers, boolean shouldCache, Response.ResponseRevalidateListener revalidateListener) {
        if (callback == null) {
            if (StrictModeManager.isEnabled()) {
                throw new RuntimeException("nl lscb");
            }
            return ERROR_NO_CALLBACK;
        }

        this.callback = callback;
        // The four-argument executeRequest passes null params, so this path always builds a GET;
        // headers may be null.
        return executeRequest(tag, headers, shouldCache, revalidateListener);
    }

    public int loadWithCache(GsonListLoaderCallback<T> callback, Object tag, boolean shouldCache) {
        return loadWithCacheRevalidate(callback, tag, shouldCache, null);
    }

    public int loadWithCacheRevalidate(GsonListLoaderCallback<T> callback, Object tag, boolean shouldCache, Response.ResponseRevalidateListener revalidateListener) {
        return loadWithRevalidate(callback, tag, null, shouldCache, revalidateListener);
    }

    @Override
    protected GsonVolleyLoader.GsonRequest createRequest(Map<String, String> params) {
        // The empty HashMap is the mutable header map that executeRequest later fills with the
        // caller's headers.
        return new GsonRequest(
                this,
                Request.Method.POST,
                StringUtil.formatUrl(url),
                typeToken,
                new HashMap(), new Response.Listener<BaseRespons<List<T>>>() {
            @Override
            public void onResponse(BaseRespons<List<T>> result) {
                // Nothing is reported when no callback is stored.
                if (callback == null) {
                    return;
                }

                if (result == null) {
                    callback.onError(ERROR_SERVER, "未知异常");
                    return;
                }

                // Checks run in order. A code below 1 or missing data gives ERROR_SERVER with the
                // outer message. A negative stateCode is passed through with the inner message.
                // Otherwise returnData goes to onSuccess, even when it is null. For example, code
                // 1 with stateCode -5 reports -5.
                if (result.code < 1 || result.data == null) {
                    callback.onError(ERROR_SERVER, result.message);
                    return;
                }

                if (result.data.stateCode < 0) {
                    String msg = result.data.message;
                    callback.onError(result.data.stateCode, msg);
                    return;
                }
                callback.onSuccess(result.data.returnData);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback == null) {
                    return;
                }

                // Network failures, and a ParseError raised by parseNetworkResponse, are mapped
                // through toErrInfo.
                ErrInfo info = GsonVolleyLoader.toErrInfo(error);
                callback.onError(info.code, info.message);
            }
        }, params);
    }

    /**
     * Affects only requests built after this call, since executeRequest reads both fields when it
     * builds each request; timeoutMs is in milliseconds.
     */
    public GsonVolleyLoaderForList<T> setRetryPolicy2(int timeoutMs, int retryMax) {
        this.timeoutMs = timeoutMs;
        this.retryCount = retryMax;
        return this;
    }

    @Override
    protected GsonVolleyLoader.GsonRequest createDefaultRequest() {
        // GET version with no params; its listeners repeat the handling in createRequest.
        return new GsonRequest(
                this,
                Request.Method.GET,
                StringUtil.formatUrl(url),
                typeToken,
                new HashMap(), new Response.Listener<BaseRespons<List<T>>>() {
            @Override
            public void onResponse(BaseRespons<List<T>> result) {
                if (callback == null) {
                    return;
                }

                if (result == null) {
                    callback.onError(ERROR_SERVER, "未知异常");
                    return;
                }

                if (result.code < 1 || result.data == null) {
                    callback.onError(ERROR_SERVER, result.message);
                    return;
                }

                if (result.data.stateCode < 0) {
                    String msg = result.data.message;
                    callback.onError(result.data.stateCode, msg);
                    return;
                }
                callback.onSuccess(result.data.returnData);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback == null) {
                    return;
                }

                ErrInfo info = GsonVolleyLoader.toErrInfo(error);
                callback.onError(info.code, info.message);
            }
        }, null);
    }
}
