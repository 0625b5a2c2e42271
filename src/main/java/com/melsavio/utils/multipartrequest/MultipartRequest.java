/*
 * Builds a multipart/form-data body in memory for Volley. Each string field, then each file field,
 * becomes a part opened by the fixed boundary, and a closing boundary ends the body. Files are
 * read whole into the byte array when Volley asks for the body, so the entire upload is held in
 * memory. Response bytes are decoded with the charset from the Content-Type header, defaulting to
 * UTF-8, and the text goes to the listener.
 */
package com.melsavio.utils.multipartrequest;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request that sends MultipartRequestParams as a multipart/form-data body and delivers
 * the response text.
 */
public class MultipartRequest extends Request<String> {
    private static final String BOUNDARY = "----MelsavioFormBoundary7MA4YWxkTrZu0gW";
    private static final String LINE_END = "\r\n";

    private final MultipartRequestParams params;
    private final Response.Listener<String> listener;

    public MultipartRequest(int method, MultipartRequestParams params, String url,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        // The boundary announced here must match the one written in getBody, because the server
        // splits parts by it.
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.getStringParams().entrySet()) {
                    // Each part is a boundary line, its headers, a blank line, then the content
                    // followed by CRLF before the next boundary.
                    write(bos, "--" + BOUNDARY + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    write(bos, entry.getValue() + LINE_END);
                }
                for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
                    File file = entry.getValue();
                    write(bos, "--" + BOUNDARY + LINE_END);
                    // The file's base name, not its full path, is sent as filename.
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                    write(bos, "Content-Type: application/octet-stream" + LINE_END + LINE_END);
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) > 0) {
                            bos.write(buffer, 0, count);
                        }
                    } finally {
                        in.close();
                    }
                    write(bos, LINE_END);
                }
            }
            // The boundary with a trailing -- ends the body. It is written even when params is
            // null, which gives a body with no parts.
            write(bos, "--" + BOUNDARY + "--" + LINE_END);
        } catch (IOException e) {
            // getBody cannot throw checked exceptions, so a missing or unreadable file surfaces as
            // a RuntimeException.
            throw new RuntimeException(e);
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String text) throws IOException {
        bos.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // parseCharset reads the charset from Content-Type. An unsupported charset name throws
            // here, and the platform default charset is used instead.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        // Cache headers are passed through, but setShouldCache(false) in the constructor keeps the
        // response out of the cache.
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
