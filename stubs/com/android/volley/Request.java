// Stand-in for the Volley fork the app was built with (com.android.volley). Not served: the
// served Volley artifacts lack the fork's "revalidate" API (Response.ResponseRevalidateListener,
// Request.setResponseRevalidated/deliverRevalidate) and the "method:url" cache key.
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/** One HTTP request; subclasses parse the answer and deliver it to their listener. */
public abstract class Request<T> implements Comparable<Request<T>> {

    /**
     * This stub defines only GET, POST, PUT and DELETE; Volley's Request.Method also has HEAD,
     * OPTIONS, TRACE and PATCH, so a request using any of those reaches the default branch of
     * BasicNetwork.open and fails with IllegalStateException.
     */
    public interface Method {
        /** POST when getBody() is not null, GET otherwise. */
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Integer sequence;
    private RequestQueue requestQueue;
    private boolean shouldCache = true;
    private volatile boolean canceled;
    private volatile boolean responseDelivered;
    private RetryPolicy retryPolicy;
    private Cache.Entry cacheEntry;
    private Object tag;
    private boolean responseRevalidated;
    private Response.ResponseRevalidateListener revalidateListener;

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
        setRetryPolicy(new DefaultRetryPolicy());
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** "method:url", e.g. "0:http://host/a.png" for a GET. */
    public String getCacheKey() {
        return method + ":" + url;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public final int getTimeoutMs() {
        return retryPolicy.getCurrentTimeout();
    }

    public final Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public final boolean shouldCache() {
        return shouldCache;
    }

    /** Asks for deliverRevalidate() once the network has confirmed a response. */
    public void setResponseRevalidated(boolean responseRevalidated) {
        this.responseRevalidated = responseRevalidated;
    }

    public boolean isResponseRevalidated() {
        return responseRevalidated;
    }

    public void setResponseRevalidateListener(Response.ResponseRevalidateListener listener) {
        this.revalidateListener = listener;
    }

    public Response.ResponseRevalidateListener getResponseRevalidateListener() {
        return revalidateListener;
    }

    /** Called on the main thread when the network confirmed a response; tells the listener. */
    protected void deliverRevalidate() {
        if (revalidateListener != null) {
            revalidateListener.onRevalidate();
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** Form fields of a POST/PUT body; null for none. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /** The form-encoded getParams(), or null when there are none. */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        String encoding = getParamsEncoding();
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null parameter value is encoded here as empty text, whereas Volley's Request
                // throws IllegalArgumentException when getParams() holds a null key or value.
                sb.append(URLEncoder.encode(e.getKey(), encoding)).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), encoding));
            }
            return sb.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + encoding, e);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    public Request<?> setCacheEntry(Cache.Entry entry) {
        cacheEntry = entry;
        return this;
    }

    public Cache.Entry getCacheEntry() {
        return cacheEntry;
    }

    public void markDelivered() {
        responseDelivered = true;
    }

    public boolean hasHadResponseDelivered() {
        return responseDelivered;
    }

    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        return this;
    }

    public final Request<?> setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    public final int getSequence() {
        if (sequence == null) {
            throw new IllegalStateException("getSequence called before setSequence");
        }
        return sequence;
    }

    void finish() {
        if (requestQueue != null) {
            requestQueue.finish(this);
        }
    }

    /** Higher priority first, then first added first. */
    @Override
    public int compareTo(Request<T> other) {
        Priority left = getPriority();
        Priority right = other.getPriority();
        return left == right ? sequence - other.sequence : right.ordinal() - left.ordinal();
    }
}
