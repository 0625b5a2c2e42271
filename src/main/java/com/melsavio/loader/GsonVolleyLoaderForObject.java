/*
 * Loads one JSON response through the base loader and hands the callback either the parsed payload
 * or an error code with a message. Each public load variant funnels into one of two guarded
 * methods that reject a null callback, store it in the shared field, and delegate to
 * executeRequest. The two request builders attach anonymous listeners that read that field when
 * the response arrives, so a reused loader reports to the callback stored most recently. The POST
 * builder forwards caller headers, while the GET builder passes no headers.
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
import java.util.Map;

public class GsonVolleyLoaderForObject<T> extends GsonVolleyLoader<T> {

    /**
     * Written by every successful load call and read later by the request listeners, so each new
     * load replaces the target of any response still pending.
     */
    private GsonLoaderCallback<T> callback;

    /**
     * 数据加载完成的通知接口
     */
    public interface GsonLoaderCallback<T> {
        public void onSuccess(T data);
        public void onError(int errorCode, String errorMsg);
    }

    public GsonVolleyLoaderForObject(Context context, String url, TypeToken typeToken) {
        super(context, url, typeToken);
    }

    public int load(GsonLoaderCallback<T> callback, Object tag) {
        // Defaults to caching enabled with no headers and no revalidation listener.
        return loadWithFlag(callback, tag, true);
    }

    public int loadWithHeaders(GsonLoaderCallback<T> callback, Object tag, Map<String, String> headers){
        return loadWithHeadersAndRevalidate(callback,tag,headers,true,null);
    }

    public int loadWithHeaderPair(GsonLoaderCallback<T> callback, Object tag, Map<String, String> headers, Map<String,String> params){
        return loadWithHeaderPairAndFlag(callback,tag,headers,params,true);
    }

    /**
     * Only this entry point forwards request params to executeRequest; shouldCached is passed
     * through unchanged.
     */
    public int loadWithHeaderPairAndFlag(GsonLoaderCallback<T> callback, Object tag, Map<String, String> headers, Map<String,String> params, boolean shouldCached){
        // With strict mode on, a null callback throws; otherwise the request is skipped and -10007
        // is returned, so callers must check the result.
        if(callback == null) {
            if (StrictModeManager.isEnabled()) {
                throw new RuntimeException("nl obcb");
            }
            return -10007;
        }
        this.callback = callback;
        // The callback must be stored before executeRequest, because the listeners read the field
        // rather than capturing the argument.
        return executeRequest(tag,headers,params,shouldCached,null);
    }

    /**
     * The guarded path behind load, loadWithHeaders, loadWithFlag and loadWithFlagAndRevalidate;
     * it applies the same null-callback rule as the params variant.
     */
    public int loadWithHeadersAndRevalidate(GsonLoaderCallback<T> callback, Object tag, Map<String, String> headers,
                                            boolean shouldCached,Response.ResponseRevalidateListener revalidateListener){
        if(callback == null) {
            if (StrictModeManager.isEnabled()) {
                throw new RuntimeException("nl obcb");
            }
            return -10007;
        }
        this.callback = callback;
        return executeRequest(tag,headers,shouldCached,revalidateListener);
    }

    public int loadWithFlag(GsonLoaderCallback<T> callback, Object tag, boolean shouldCached) {
        return loadWithHeadersAndRevalidate(callback,tag,null,shouldCached,null);
    }

    public int loadWithFlagAndRevalidate(GsonLoaderCallback<T> callback, Object tag, boolean shouldCached,
                                            Response.ResponseRevalidateListener revalidateListener){
        return loadWithHeadersAndRevalidate(callback,tag,null,shouldCached,revalidateListener);
    }

    @Override
    protected GsonRequest createRequest(Map<String, String> headers) {
        // The body params map is a new empty map; the caller's headers are passed as the last
        // constructor argument.
        return new GsonRequest<>(this,Request.Method.POST, StringUtil.formatUrl(url), typeToken, new HashMap<String, String>(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The unchecked cast assumes typeToken describes a BaseRespons wrapper, since the
                // fields read below belong to that type.
                BaseRespons<T> result = (BaseRespons<T>) response;
                if(callback != null) {
                    // Checks run in order: a null result or a failed outer envelope gives -30003,
                    // a negative inner stateCode is reported as is, and anything else delivers
                    // returnData. For example, code 1 with stateCode -2 reports onError(-2,
                    // data.message).
                    if (result == null) {
                        callback.onError(-30003, "未知异常");
                    }else if(result.code < 1 || result.data == null){
                        String errMsg = "";
                        if (result == null) {
                            errMsg = "";
                        } else {
                            errMsg = result.message;
                        }
                        callback.onError(-30003, errMsg);
                    }else if(result.data.stateCode < 0){
                        String msg = result.data.message;
                        callback.onError(result.data.stateCode, msg);
                    }else {
                        callback.onSuccess(result.data.returnData);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) {
                    // Transport failures are turned into a code and message by toErrInfo before
                    // they reach the same onError method.
                    ErrInfo errInfo = toErrInfo(error);
                    callback.onError(errInfo.code, errInfo.message);
                }
            }
        }, headers);
    }

    /**
     * Only writes the timeout and retry fields used by the loader; it returns this so it can be
     * chained before a load call.
     */
    public GsonVolleyLoaderForObject<T> setPageParams(int timeoutMs, int maxRetries) {
        this.timeoutMs = timeoutMs;
        this.retryCount = maxRetries;
        return this;
    }

    @Override
    protected GsonRequest createDefaultRequest() {
        // Same response mapping as createRequest, but the request is sent as GET and passes a null
        // header map.
        return new GsonRequest<>(this,Request.Method.GET, StringUtil.formatUrl(url), typeToken, new HashMap<String, String>(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                BaseRespons<T> result = (BaseRespons<T>) response;
                if(callback != null) {
                    if (result == null) {
                        callback.onError(-30003, "未知异常");
                    }else if (result.code < 1 ||  result.data == null) {
                        // Reaching this branch means result is non-null, so the outer message is
                        // read directly.
                        String errMsg = result.message;
                        callback.onError(-30003, errMsg);
                    }else if (result.data.stateCode < 0) {
                        String msg = result.data.message;
                        callback.onError(result.data.stateCode, msg);
                    }else {
                        callback.onSuccess(result.data.returnData);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) {
                    ErrInfo errInfo = toErrInfo(error);
                    callback.onError(errInfo.code, errInfo.message);
                }
            }
        }, (Map) null);
    }
}
