/*
 * download calls downloadOnce repeatedly, up to retryCount times, until one attempt returns 1 or
 * the request is cancelled. It then notifies the listener once with either completion or an error.
 * cancel may come from another thread, so the cancelled flag and the current Call are volatile.
 * cancel both sets the flag and aborts the HTTP call in flight. Progress is reported through
 * reportProgress while the body streams to disk.
 */
package com.melsavio.downloader.http;

import android.content.Context;

import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one whole file (cover, seal picture, apk) into a local file. With resume set, a file
 * already partly present is continued with a range request. download() blocks and returns 1 on
 * success, -101 when offline or no connection could be made, -100 on any other failure.
 */
public class FileRequest extends AbstractFileRequest {

    private Context context;
    private String url;
    private File target;
    private int retryCount;
    private RequestListener listener;
    private boolean resume;
    private volatile boolean cancelled = false;
    private volatile Call call;

    public FileRequest(Context context, String url, URI target, int retryCount, RequestListener listener, boolean resume) {
        this.context = context;
        this.url = url;
        this.target = target == null ? null : new File(target);
        // Guarantees at least one attempt: a retryCount of 0 or below becomes 1.
        this.retryCount = Math.max(retryCount, 1);
        this.listener = listener;
        this.resume = resume;
    }

    @Override
    public int download() {
        int result = -100;
        // Both -100 and -101 are retried. Cancelling stops the loop before the next attempt.
        for (int i = 0; i < retryCount && !cancelled; i++) {
            result = downloadOnce();
            if (result == 1) {
                break;
            }
        }
        if (result == 1) {
            if (listener != null) {
                listener.onComplete();
            }
        } else if (listener != null && !cancelled) {
            listener.onError(result, result == -101 ? "网络连接异常" : "下载失败");
        }
        return result;
    }

    private int downloadOnce() {
        if (target == null || url == null || url.length() == 0) {
            return -100;
        }
        if (context != null && !ContextUtil.isNetworkConnected(context)) {
            return -101;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Resume uses the current file length as the range start. For example, 4000 bytes on disk
        // sends "Range: bytes=4000-".
        long existing = resume && target.exists() ? target.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (existing > 0) {
            builder.addHeader("Range", "bytes=" + existing + "-");
        }
        Response response = null;
        FileOutputStream out = null;
        try {
            call = OkHttpUtils.getInstance().getClient().newCall(builder.build());
            response = call.execute();
            // A 416 reply to a range request means the server has no bytes past what is already on
            // disk.
            if (response.code() == 416 && existing > 0) {
                // Nothing left to fetch: the file is already complete.
                reportProgress(existing, existing);
                return 1;
            }
            if (!response.isSuccessful()) {
                return -100;
            }
            // The file is appended only when the server answers 206. A 200 carries the whole body,
            // so the file is opened without append, which truncates it, and counting restarts from
            // 0.
            boolean append = existing > 0 && response.code() == 206;
            if (!append) {
                existing = 0;
            }
            long contentLength = response.body().contentLength();
            // The total is -1 when the length is unknown. For example, 4000 existing bytes plus a
            // content length of 6000 gives a total of 10000.
            long total = contentLength < 0 ? -1 : existing + contentLength;
            InputStream in = response.body().byteStream();
            out = new FileOutputStream(target, append);
            byte[] buffer = new byte[16 * 1024];
            long done = existing;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (cancelled) {
                    return -100;
                }
                out.write(buffer, 0, read);
                done += read;
                // When the total is unknown, the listener is given done as the total.
                reportProgress(total < 0 ? done : total, done);
            }
            out.flush();
            // A body shorter than its declared length counts as a failure. The bytes written stay
            // in the file, so a later resumed attempt continues from them.
            if (total >= 0 && done != total) {
                return -100;
            }
            return 1;
        } catch (IOException e) {
            // An I/O error caused by cancel counts as -100. Any other I/O error is treated as a
            // connection failure, -101.
            return call != null && call.isCanceled() ? -100 : -101;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (response != null) {
                response.close();
            }
        }
    }

    private void reportProgress(long total, long done) {
        if (listener != null) {
            listener.onProgress((int) total, (int) done);
        }
    }

    @Override
    public void cancel() {
        // The flag is set before the call is cancelled, so the read loop and the retry loop stop
        // even if no call exists yet.
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }
}
