/*
 * Blurs a bitmap off the main thread and posts the result to the main thread. execute() submits
 * work to a shared thread pool. There, blur() draws the source scaled down by the sampling factor
 * into a new bitmap, box-blurs its pixels, then scales the result back up to the factor's size.
 * The source bitmap is only read, so it must stay valid until the callback runs.
 */
package com.melsavio.commonui.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Blurs a bitmap on a background thread and hands the result to the callback on the main thread.
 * The source bitmap is left unchanged.
 */
public class BlurTask {

    /**
     * One cached pool for all tasks; it starts threads as needed, so several blurs can run at
     * once.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final BlurFactor factor;
    private final Bitmap source;
    private final Callback callback;
    /**
     * Bound to the main looper, so the callback runs on the UI thread whichever thread called
     * execute().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void done(Bitmap result);
    }

    public BlurTask(Context context, BlurFactor factor, Bitmap source, Callback callback) {
        this.factor = factor;
        this.source = source;
        this.callback = callback;
    }

    /**
     * Starts the blur.
     */
    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = blur(source, factor);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the result is computed and then dropped.
                        if (callback != null) {
                            callback.done(result);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap blur(Bitmap source, BlurFactor factor) {
        // Sampling below 1 is raised to 1, and each side to at least 1 px, since createBitmap
        // rejects zero sizes. Example: 1080x600 with sampling 4 gives a 270x150 working bitmap.
        int sampling = Math.max(1, factor.sampling);
        int width = Math.max(1, factor.width / sampling);
        int height = Math.max(1, factor.height / sampling);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas scale shrinks the source drawn at the origin to fit the small bitmap, with
        // filtering for smoother down-sampling.
        canvas.scale(1f / sampling, 1f / sampling);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);
        boxBlur(bitmap, Math.max(1, factor.radius));
        if (sampling == 1) {
            return bitmap;
        }
        // Scales back to factor.width x factor.height and frees the small bitmap; with sampling 1
        // the working bitmap is already full size and is returned as is.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, factor.width, factor.height, true);
        bitmap.recycle();
        return scaled;
    }

    /**
     * Three passes of a horizontal and vertical box blur, close to a gaussian blur.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The radius is split across three passes. Example: radius 25 gives r = 8, a window of 17
        // px per pass.
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            // The horizontal pass writes into temp and the vertical pass writes back into pixels,
            // so pixels holds the result after every pass.
            blurLine(pixels, temp, w, h, r, true);
            blurLine(temp, pixels, w, h, r, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Sliding-window average along each row or column. The first window clamps indexes to the
     * edges, so edge pixels count several times. Each step writes the average, then drops the
     * pixel at i-r and adds the one at i+r+1. Example: r 1 gives window size 3.
     */
    private static void blurLine(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[index(line, clamp(i, length), w, horizontal)];
                // Unsigned shift, because a pixel with a high alpha is a negative int and a signed
                // shift would spread the sign bit.
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            int size = 2 * r + 1;
            for (int i = 0; i < length; i++) {
                // Integer division truncates each channel average, and each result stays within
                // 0..255.
                out[index(line, i, w, horizontal)] = ((a / size) << 24) | ((red / size) << 16) | ((g / size) << 8) | (b / size);
                int cOut = in[index(line, clamp(i - r, length), w, horizontal)];
                int cIn = in[index(line, clamp(i + r + 1, length), w, horizontal)];
                a += (cIn >>> 24) - (cOut >>> 24);
                red += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                b += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /**
     * Horizontal lines are rows, index line*w+i; vertical lines are columns, so line is the x and
     * i the y.
     */
    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
