/*
 * Decodes images in two passes. A bounds-only decode reads the full size, sampleSize picks a
 * power-of-two reduction from the limits, and a second decode applies it. File and resource
 * variants share that helper.
 */
package com.melsavio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding scaled down to a maximum size (0 = no limit on that side), as Volley's
 * ImageRequest does.
 */
public class VolleyImageUtils {

    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outWidth and outHeight are -1 when the bounds pass cannot read the image, so sampleSize
        // keeps 1.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBitmapFromFile(String path, int maxWidth, int maxHeight) {
        return decodeFile(path, maxWidth, maxHeight);
    }

    public static Bitmap decodeResource(Context context, int resId, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        if (width <= 0 || height <= 0) {
            return sample;
        }
        // The sample doubles while halving again would still meet or exceed a limit on either
        // side. For 4000 px wide with max 1000, it tests 2000 and 1000, both at least 1000, then
        // stops at 500, so sample is 4 and the result is 1000 px wide.
        while ((maxWidth > 0 && width / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && height / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        return sample;
    }
}
