/*
 * A Volley StringRequest for gzip-compressed bodies: parseNetworkResponse inflates the raw bytes,
 * joins the text lines, and hands the string to Volley with cache headers parsed from the
 * response.
 */
package com.melsavio.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

/**
 * GZIP压缩输入流
 * 
 */
public class GZIPRequest extends StringRequest {

	public GZIPRequest(int method, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public GZIPRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {

		String resultStr = "";
		try {
			// A body that is not gzip makes this throw an IOException, which becomes a ParseError.
			GZIPInputStream gzin = new GZIPInputStream(new ByteArrayInputStream(response.data));
			InputStreamReader reader = new InputStreamReader(gzin);
			BufferedReader in = new BufferedReader(reader);
			String line;
			while ((line = in.readLine()) != null) {
				// Lines are joined without separators, so "a\nb" arrives as "ab". Text uses the
				// default charset.
				resultStr += line;
			}

			reader.close();
			in.close();
			gzin.close();
		} catch (IOException e) {
			return Response.error(new ParseError());
		}
		return Response.success(resultStr, HttpHeaderParser.parseCacheHeaders(response));
	}
}
