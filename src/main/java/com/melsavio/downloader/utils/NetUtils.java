/*
 * Opens HTTP GET connections for the downloader and routes them through the system HTTP proxy when
 * one is set. openConnection builds a fresh connection on each attempt, asks getProxyHost for the
 * proxy, and returns the first connection that is already connected with a 2xx or 3xx response
 * code. The caller owns the returned connection and has to disconnect it.
 */
package com.melsavio.downloader.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Connection helpers for the downloader.
 */
public class NetUtils {

    /**
     * Host of the system HTTP proxy, or null when none is set.
     */
    @SuppressWarnings("deprecation")
    public static String getProxyHost(Context context) {
        // Mapping an empty host to null lets callers test for null only.
        String host = android.net.Proxy.getDefaultHost();
        return TextUtils.isEmpty(host) ? null : host;
    }

    /**
     * Opens a GET connection and sends the request, trying up to retryCount times. Returns null
     * when every attempt fails.
     */
    @SuppressWarnings("deprecation")
    public static HttpURLConnection openConnection(String url, Context context, int connectTimeout, int readTimeout,
                                                   int retryCount) {
        // A retryCount of zero or less still gives one attempt; for example, 0 gives 1 attempt and
        // 3 gives 3.
        int attempts = Math.max(retryCount, 1);
        for (int i = 0; i < attempts; i++) {
            HttpURLConnection conn = null;
            try {
                URL u = new URL(url);
                // The proxy is read again on each attempt, so a change in the system setting takes
                // effect on the next try.
                String proxyHost = getProxyHost(context);
                if (!TextUtils.isEmpty(proxyHost)) {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress(proxyHost, android.net.Proxy.getDefaultPort()));
                    conn = (HttpURLConnection) u.openConnection(proxy);
                } else {
                    conn = (HttpURLConnection) u.openConnection();
                }
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                conn.setRequestMethod("GET");
                conn.setInstanceFollowRedirects(true);
                // Asks for the body without content encoding, so the connection does not hand back
                // compressed bytes.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
                int code = conn.getResponseCode();
                // Any 2xx or 3xx code counts as success; a 3xx reaches here only when the
                // connection could not follow the redirect itself.
                if (code >= 200 && code < 400) {
                    return conn;
                }
                // Other codes close the connection and go straight to the next attempt, with no
                // delay.
                conn.disconnect();
            } catch (IOException e) {
                // A malformed URL also lands here and fails the same way on every attempt.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // Callers must handle this null.
        return null;
    }
}
