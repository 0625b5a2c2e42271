/*
 * Downloads a URL through Volley and saves the body to a given file. The network thread writes the
 * bytes in parseNetworkResponse, and the absolute path is then delivered to the listener through
 * Volley's delivery, by default on the main thread.
 */
package com.melsavio.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * GET request that writes the response body to a file and delivers the file's path.
 */
public class DownLoadRequest extends Request<String> {
    private final File file;
    private final Response.Listener<String> listener;

    public DownLoadRequest(String url, File file, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.file = file;
        this.listener = listener;
        // With caching off, Volley does not also keep the downloaded bytes in its disk cache.
        setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            File parent = file.getParentFile();
            // Missing parent directories are created first. If they still cannot be created,
            // opening the stream fails and the IOException becomes a ParseError.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(response.data);
            } finally {
                fos.close();
            }
            return Response.success(file.getAbsolutePath(), null);
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
