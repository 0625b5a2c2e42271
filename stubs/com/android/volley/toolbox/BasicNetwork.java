// Stand-in for the Volley fork the app was built with (com.android.volley). Not served: the
// served Volley artifacts lack the fork's "revalidate" API (Response.ResponseRevalidateListener,
// Request.setResponseRevalidated/deliverRevalidate) and the "method:url" cache key.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RedirectError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Network over HttpURLConnection. Timeouts and retries follow the request's RetryPolicy.
 * Errors: timeout -> TimeoutError, no answer -> NoConnectionError, 401/403 -> AuthFailureError,
 * 3xx -> RedirectError, other 4xx and 5xx -> ServerError.
 */
public class BasicNetwork implements Network {

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            HttpURLConnection connection = null;
            int statusCode = -1;
            byte[] data = null;
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            try {
                connection = open(request);
                statusCode = connection.getResponseCode();
                if (statusCode == -1) {
                    throw new IOException("Could not retrieve response code from HttpUrlConnection.");
                }
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null && !header.getValue().isEmpty()) {
                        headers.put(header.getKey(), header.getValue().get(0));
                    }
                }
                if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    Cache.Entry entry = request.getCacheEntry();
                    if (entry == null) {
                        return new NetworkResponse(statusCode, null, headers, true);
                    }
                    Map<String, String> merged = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                    merged.putAll(entry.responseHeaders);
                    merged.putAll(headers);
                    return new NetworkResponse(statusCode, entry.data, merged, true);
                }
                InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                data = in == null ? new byte[0] : readAll(in);
                if (statusCode < 200 || statusCode > 299) {
                    throw new IOException("HTTP " + statusCode);
                }
                return new NetworkResponse(statusCode, data, headers, false);
            } catch (SocketTimeoutException e) {
                attemptRetry(request, new TimeoutError(e));
            } catch (MalformedURLException e) {
                throw new RuntimeException("Bad URL " + request.getUrl(), e);
            } catch (IOException e) {
                if (statusCode == -1) {
                    throw new NoConnectionError(e);
                }
                NetworkResponse response = new NetworkResponse(statusCode, data, headers, false);
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    attemptRetry(request, new AuthFailureError(response));
                } else if (statusCode >= 300 && statusCode <= 399) {
                    throw new RedirectError(response);
                } else if (data == null) {
                    throw new VolleyError(response);
                } else {
                    throw new ServerError(response);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private static void attemptRetry(Request<?> request, VolleyError error) throws VolleyError {
        RetryPolicy policy = request.getRetryPolicy();
        policy.retry(error);
    }

    /**
     * Opens and configures the HttpURLConnection itself, whereas Volley's BasicNetwork is given an
     * HttpStack (such as HurlStack) in its constructor and hands each request to that stack.
     */
    private static HttpURLConnection open(Request<?> request) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        Map<String, String> headers = new HashMap<String, String>();
        Cache.Entry entry = request.getCacheEntry();
        if (entry != null) {
            if (entry.etag != null) {
                headers.put("If-None-Match", entry.etag);
            }
            if (entry.lastModified > 0) {
                headers.put("If-Modified-Since", HttpHeaderParser.formatDate(entry.lastModified));
            }
        }
        headers.putAll(request.getHeaders());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }

        byte[] body = null;
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                body = request.getBody();
                connection.setRequestMethod(body != null ? "POST" : "GET");
                break;
            case Request.Method.GET:
                connection.setRequestMethod("GET");
                break;
            case Request.Method.POST:
                body = request.getBody();
                connection.setRequestMethod("POST");
                break;
            case Request.Method.PUT:
                body = request.getBody();
                connection.setRequestMethod("PUT");
                break;
            case Request.Method.DELETE:
                connection.setRequestMethod("DELETE");
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return connection;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
