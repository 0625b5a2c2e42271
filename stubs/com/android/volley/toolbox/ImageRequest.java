// Stand-in for the Volley fork the app was built with (com.android.volley). Not served: the
// served Volley artifacts lack the fork's "revalidate" API (Response.ResponseRevalidateListener,
// Request.setResponseRevalidated/deliverRevalidate) and the "method:url" cache key.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Request;

/**
 * GET of an image, decoded with BitmapFactory. A maxWidth/maxHeight of 0 means "no limit" on
 * that side; larger images are scaled down to fit (or to fill for CENTER_CROP, exactly for
 * FIT_XY).
 */
public class ImageRequest extends Request<Bitmap> {
    /**
     * Only the final pixel size differs from Volley: Volley truncates its resized sides, while
     * this stub rounds each side and keeps it at least 1, so a target can come out one pixel
     * larger here.
     */
    private static final Object DECODE_LOCK = new Object();

    private final Response.Listener<Bitmap> listener;
    private final Bitmap.Config decodeConfig;
    private final int maxWidth;
    private final int maxHeight;
    private final ScaleType scaleType;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2f));
        this.listener = listener;
        this.decodeConfig = decodeConfig;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
    }

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        this(url, listener, maxWidth, maxHeight, ScaleType.CENTER_INSIDE, decodeConfig, errorListener);
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        synchronized (DECODE_LOCK) {
            try {
                Bitmap bitmap = decode(response.data);
                if (bitmap == null) {
                    return Response.error(new ParseError(response));
                }
                return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
            } catch (OutOfMemoryError e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = decodeConfig;
        if (maxWidth == 0 && maxHeight == 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int[] target = targetSize(width, height);
        int sample = 1;
        while (width / (sample * 2) >= target[0] && height / (sample * 2) >= target[1]) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (decoded != null && (decoded.getWidth() > target[0] || decoded.getHeight() > target[1])) {
            Bitmap scaled = Bitmap.createScaledBitmap(decoded, target[0], target[1], true);
            if (scaled != decoded) {
                decoded.recycle();
            }
            return scaled;
        }
        return decoded;
    }

    private int[] targetSize(int width, int height) {
        if (scaleType == ScaleType.FIT_XY) {
            return new int[]{maxWidth == 0 ? width : maxWidth, maxHeight == 0 ? height : maxHeight};
        }
        double sx = maxWidth == 0 ? Double.MAX_VALUE : maxWidth / (double) width;
        double sy = maxHeight == 0 ? Double.MAX_VALUE : maxHeight / (double) height;
        double s;
        if (scaleType == ScaleType.CENTER_CROP && maxWidth != 0 && maxHeight != 0) {
            s = Math.max(sx, sy);
        } else {
            s = Math.min(sx, sy);
        }
        return new int[]{Math.max(1, (int) Math.round(width * s)), Math.max(1, (int) Math.round(height * s))};
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
