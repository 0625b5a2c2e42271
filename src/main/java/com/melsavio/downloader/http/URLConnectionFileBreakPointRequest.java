/*
 * Downloads one byte range of a file over HttpURLConnection, writes it into a shared FileAccess
 * starting at the range's start offset, and reports the outcome to a ChildDownloader. download()
 * checks the range and the network through canContinue, sends a GET with a Range header built from
 * the DbThreadInfo, and passes the response stream to fileAccess.writeStream. Failures go through
 * handleError, which either runs download() again (code -102, counted in retryCount) or passes the
 * code to childDownloader.onError. cancel() may run on another thread and shares the volatile
 * canceled flag and connection field with download().
 */
package com.melsavio.downloader.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melsavio.downloader.File.FileAccess;
import com.melsavio.downloader.thread.ByteArrayBuffer;
import com.melsavio.downloader.thread.ChildDownloader;
import com.melsavio.downloader.thread.DbThreadInfo;
import com.melsavio.downloader.utils.NetUtils;
import com.melsavio.utils.ContextUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class URLConnectionFileBreakPointRequest extends AbstractFileRequest {

    /**
     * Set by cancel() and never reset here, so any later download() returns before reading a
     * response.
     */
    protected volatile boolean canceled = false;
    private String tag = URLConnectionFileBreakPointRequest.class.getName();
    private int maxRetries = 3;
    /**
     * Counts -102 retries across nested download() calls; with maxRetries 3, retryCount goes 1, 2,
     * 3, and the fourth canContinue refuses.
     */
    private int retryCount = 0;
    private DbThreadInfo threadInfo;
    private FileAccess fileAccess;
    private ChildDownloader childDownloader;
    private Context context;
    private FileAccess.ProgressListener progressListener;
    private ByteArrayBuffer buffer;
    /**
     * Holds the connection in flight so cancel() on another thread can disconnect it.
     */
    private volatile HttpURLConnection connection;

    public URLConnectionFileBreakPointRequest(Context context, DbThreadInfo dbThreadInfo, FileAccess fileAccess,
                                              ChildDownloader childDownloader, FileAccess.ProgressListener progressListener, ByteArrayBuffer byteArrayBuffer) {

        this.context = context;
        this.threadInfo = dbThreadInfo;
        this.fileAccess = fileAccess;
        this.progressListener = progressListener;
        this.childDownloader = childDownloader;
        this.buffer = byteArrayBuffer;
    }

    @Override
    public int download() {
        if (canContinue(threadInfo)) {
            connection = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(threadInfo.getUrl());
                conn = openConnection(url);
                connection = conn;
                // url.openConnection does not connect; the request goes out at getResponseCode, so
                // this check stops a cancelled download before any request is sent, and the
                // finally block still disconnects.
                if (canceled) {
                    return 0;
                }
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    // The expected length is inclusive, so a range 0..1048575 asks for 1048576
                    // bytes; a result of -1 is reported as -201 and anything else counts as
                    // completion.
                    long result = fileAccess.writeStream(conn.getInputStream(), threadInfo.getStartBytes(),
                            progressListener, threadInfo.getEndBytes() - threadInfo.getStartBytes() + 1, buffer);

                    if (result == -1) {
                        handleError(-201, "receive data failed");
                    } else {
                        //数据完成
                        childDownloader.onDownloadComplete();
                    }

                } else {
                    handleError(-101, "当前无网,封面下载失败");
                    return -1;
                }
            } catch (SocketException | SocketTimeoutException e) {
                //网络超时
                handleError(-102, "time out exception");

            } catch (Exception e) {
                //网络异常
                handleError(-100, "network exception");
            } finally {
                // A retry runs a nested download() inside this try, and that call stores its own
                // connection; comparing before clearing keeps this outer finally from clearing a
                // connection set by the nested call or already cleared by cancel().
                if (conn != null) {
                    conn.disconnect();
                    if (connection == conn) {
                        connection = null;
                    }
                }
            }
        } else {
            return -1;
        }
        // Returns 0 after success, a reported error, a retry or a cancel; -1 only when canContinue
        // refuses or the status is not 200/206.
        return 0;
    }

    private HttpURLConnection openConnection(URL url) throws IOException {

        HttpURLConnection httpConn;
        // NetUtils only decides whether a proxy is used; the address comes from
        // android.net.Proxy's default host and port.
        String proxyHost = NetUtils.getProxyHost(context);
        if (!TextUtils.isEmpty(proxyHost)) {
            // 有使用代理
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(android.net.Proxy.getDefaultHost(),
                    android.net.Proxy.getDefaultPort()));
            httpConn = (HttpURLConnection) url.openConnection(proxy);
        } else {
            // 没有使用代理
            httpConn = (HttpURLConnection) url.openConnection();
        }

        httpConn.setConnectTimeout(20 * 1000);
        httpConn.setReadTimeout(20 * 1000);
        httpConn.setRequestMethod("GET");

        httpConn.setRequestProperty(
                "Accept",
                "*/*");
        httpConn.setRequestProperty("Accept-Language", "zh-CN");
        httpConn.setRequestProperty("Charset", "UTF-8");
        httpConn
                .setRequestProperty(
                        "User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
        httpConn.setRequestProperty("Connection", "Keep-Alive");
        httpConn.setInstanceFollowRedirects(true);
        httpConn.setRequestProperty("Range", buildRangeHeader());

        return httpConn;

    }

    private boolean canContinue(DbThreadInfo dbThreadInfo) {
        if (dbThreadInfo.getStartBytes() < 0) {
            handleError(-6, "DbThreadInfo:startBytes < 0 ");
            return false;
        }
        if (dbThreadInfo.getStartBytes() > dbThreadInfo.getEndBytes()) {
            handleError(-6, "DbThreadInfo:startBytes > 0 ");
            return false;
        }
        if (!ContextUtil.isNetworkConnected(context)) {
            handleError(-101, "网络已经断开");
            return false;
        }

        // handleError(-102) runs before the reset, so it sees retryCount == maxRetries and calls
        // childDownloader.onError instead of retrying; the reset gives a later download() a fresh
        // budget.
        if (retryCount < maxRetries) {
            return true;
        } else {
            handleError(-102, "time out exception");
            retryCount = 0;
        }

        return false;
    }

    @NonNull
    private String buildRangeHeader() {
        // Open-ended "bytes=start-" only when end < start. For example, 0..1048575 gives
        // "bytes=0-1048575", and a one-byte range 5..5 gives "bytes=5-5".
        String range = "bytes=" + threadInfo.getStartBytes() + "-";
        if (threadInfo.getEndBytes() >= threadInfo.getStartBytes()) {
            range = range + threadInfo.getEndBytes();
        }
        return range;
    }

    /**
     * -102 re-enters download() on the same thread unless the child was cancelled or maxRetries is
     * reached, in which case it goes to childDownloader.onError. Each retry
     * adds a stack frame. Every other code goes straight to childDownloader.onError.
     */
    void handleError(int errorCode, String msg) {
        switch (errorCode) {
            case -102:
                // 超时则重新下载
                if (retryCount < maxRetries) {
                    retryCount++;
                    if (!childDownloader.isCancelled()) {
                        download();
                    }
                } else {
                    childDownloader.onError(errorCode);
                }

                break;
            default:
                childDownloader.onError(errorCode);
                break;
        }
    }

    @Override
    public void cancel() {
        canceled = true;

        // download()'s finally may null the volatile field at the same time, so it is read once
        // into a local before disconnecting.
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
            connection = null;
        }

        if (fileAccess != null) {
            fileAccess.stop();
        }
    }
}
