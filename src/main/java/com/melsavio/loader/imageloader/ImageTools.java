package com.melsavio.loader.imageloader;

import android.annotation.TargetApi;
import android.backport.webp.WebPFactory;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.core.util.Encrypt;
import com.melsavio.core.util.ImageEncrypt;
import com.melsavio.loader.imageloader.cache.ImageCache;
import com.melsavio.utils.Vector2Int;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class ImageTools {
    /**
     * Debug flag.
     */
    public static final boolean DEBUG = false;

    /**
     * TAG.
     */
    public static final String TAG = ImageTools.class.getSimpleName();

    /**
     * Max decode size.
     */
    public static int maxDecodeSize = 2048;

    /**
     * Decode config.
     */
    private static Bitmap.Config decodeConfig = Bitmap.Config.RGB_565;

    /**
     * Encrypt.
     */
    private static Encrypt cachedEncrypt;

    static {
        // API level 14 and below decode at most 600 pixels per side instead of 2048.
        if (Build.VERSION.SDK_INT <= 14) {
            maxDecodeSize = 600;
        }
    }

    /**
     * Calculate sample size with the minSize: halves while both sides are at least twice the minSize.
     * A non-positive minSize falls back to maxDecodeSize.
     *
     * @param options options
     * @param minSize thumb size
     * @return sample size
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int minSize) {
        // The loop halves until a side drops below twice the threshold. Example: 4000x3000 with
        // minSize 600 gives 2 (2000x1500), then 4 (1000x750), so the result is 4.
        int width = options.outWidth;
        int height = options.outHeight;
        int finalMinSize = minSize;

        if (minSize <= 0) {
            finalMinSize = maxDecodeSize;
        }

        int inSampleSize = 1;

        while (width >= finalMinSize * 2 && height >= finalMinSize * 2) {
            inSampleSize *= 2;
            width /= 2;
            height /= 2;
        }

        inSampleSize = inSampleSize < 1 ? 1 : inSampleSize;
        return inSampleSize;
    }

    /**
     * Calculate the sample size with the sampling size [SAMPLING_SIZE]
     *
     * @param options   options
     * @param viewSize  size
     * @return sample size
     */
    public static int calculateSampleSizeForView(BitmapFactory.Options options, Vector2Int viewSize) {
        // Raw height and width of image
        int width = options.outWidth;
        int height = options.outHeight;

        // Twice the larger view side. Example: a 540x960 view gives 1920.
        final int SAMPLING_SIZE = Math.max(viewSize.x * 2, viewSize.y * 2);

        // Calculate sampling size
        int inSampleSize = 1;
        // Halving continues while either the width reaches a positive sampling size or the height exceeds
        // ImageFetcher.maxHeight. Example: 4000 wide with a 1920 limit gives 4.
        while ((SAMPLING_SIZE > 0 && width >= SAMPLING_SIZE) || height > ImageFetcher.maxHeight) {
            inSampleSize *= 2;
            width /= 2;
            height /= 2;
        }

        inSampleSize = inSampleSize < 1 ? 1 : inSampleSize;
        return inSampleSize;
    }

    /**
     * Decode a bitmap from file.
     *
     * @param localSign   sign of item
     * @param viewSize    size of view
     * @param file        full path of file
     * @param isMulti     whether the sample size follows the view size
     * @param imageCache  image cache
     * @param decrypt     whether the data decrypt needed
     * @param minWidth    width
     * @return the result bitmap
     * @throws java.lang.OutOfMemoryError
     */
    public static Bitmap decodeFile(int localSign,Vector2Int viewSize, File file,boolean isMulti, ImageCache imageCache,boolean decrypt,int minWidth) throws OutOfMemoryError {
        Bitmap result = null;

        if (file != null && file.exists()) {
            FileInputStream input = null;
            byte[] buffer;

            try {
                input = new FileInputStream(file);
                buffer = new byte[input.available()];
                int offset = 0;
                int count;
                while (offset < buffer.length
                        && (count = input.read(buffer, offset, buffer.length - offset)) != -1) {
                    offset += count;
                }

                // Decrypt
                if (decrypt) {
                    // Decryption works in place on the buffer and must run before decoding.
                    getEncrypt().decrypt(buffer);
                }

                // Decode to bitmap
                result = decodeBytes(localSign,buffer, viewSize,true,isMulti,imageCache,minWidth);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    public static Bitmap decodeBytes(int sign,byte[] data, Vector2Int viewSize,boolean checkGif,boolean isMulti,ImageCache imageCache,int minWidth){
        Bitmap result = null;
        if (data != null && data.length != 0) {

            // Any exception from the GIF check counts as "not a GIF". This includes data shorter
            // than 64 bytes, which makes isGif throw.
            if (checkGif) {
                boolean flag;
                try {
                    flag = isGif(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    flag = false;
                }

                if (flag) {
                    // A GIF yields only its first frame. Sampling and the view size do not apply.
                    return decodeGifFrame(data);
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            int sampleSize;

            // WebP goes through the platform decoder from Lollipop on and through WebPFactory
            // before it. Everything else always uses BitmapFactory.
            boolean shouldDecodeByJpg = (!ImageFormatUtil.isWebp(data) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
            if(shouldDecodeByJpg){
                // The first pass reads only the dimensions into options. The second pass decodes
                // with the computed sample size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);

                if (isMulti) {
                    sampleSize = calculateSampleSizeForView(options, viewSize);
                }
                else {
                    sampleSize = calculateSampleSize(options, minWidth);
                }

                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = decodeConfig;
                result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }else {
                options.inJustDecodeBounds = true;
                WebPFactory.nativeDecodeByteArray(data,options);

                if (isMulti) {
                    sampleSize = calculateSampleSizeForView(options, viewSize);
                }
                else {
                    // The WebP path ignores minWidth and always uses maxDecodeSize as its
                    // threshold.
                    sampleSize = calculateSampleSize(options, ImageTools.maxDecodeSize);
                }

                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = decodeConfig;
                result = WebPFactory.nativeDecodeByteArray(data, options);
            }
        }
        return result;
    }

    /**
     * Decode gif movie frame.
     *
     * @param buffer gif data
     * @return bitmap
     */
    public static Bitmap decodeGifFrame(byte[] buffer) {
        Bitmap bitmap = null;

        if (DataTypeUtils.checkBytes(buffer) == null) {

            Movie movie;
            movie = Movie.decodeByteArray(buffer, 0, buffer.length);
            if (movie != null && movie.width() > 0) {
                // The canvas is sized to the movie and drawn at time 0, so the result is the first
                // frame without alpha.
                bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                movie.setTime(0);
                movie.draw(canvas, 0, 0);
            }
        }

        return bitmap;
    }

    /**
     * Transform bitmap to drawable
     *
     * @param bmp bitmap
     * @return drawable
     */
    public static Drawable bitmapToDrawable(Bitmap bmp) {
        return new BitmapDrawable(bmp);
    }

    /**
     * Fade the bitmap as animation.
     *
     * @param duration   duration
     * @param imageView  view
     * @param drawable   drawable
     */
    public static void fadeInBitmap(int duration, ImageView imageView,
                                    BitmapDrawable drawable) {
        imageView.setImageBitmap(drawable.getBitmap());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0F, 1F);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        imageView.startAnimation(alphaAnimation);
    }

    /**
     * Draw the drawable onto an 800x480 bitmap.
     *
     * @param drawable argument
     * @return result
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The output is always 800x480 ARGB, and the drawable is stretched to fill it whatever its
        // own size.
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, 800, 480);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Get a bitmap from the byte[].
     *
     * @param value the argument
     * @return result
     */
    public static Bitmap bytesToBitmap(byte[] value) {
        if (value == null) {
            return null;
        } else {
            return BitmapFactory.decodeByteArray(value, 0, value.length);
        }
    }

    /**
     * Get the Encrypt instance.
     *
     * @return encrypt instance
     */
    public static Encrypt getEncrypt() {
        // The Encrypt is built once and reused. Later changes to the key seed do not affect it.
        if (cachedEncrypt != null) {
            return cachedEncrypt;
        } else {
            long key = DataTypeUtils.toLong(U17AppCfg.deriveKey(U17AppCfg.getKeySeed()));
            // The high 32 bits go to skey0 and the low 32 bits to skey1. Example:
            // 0x0000000100000002 gives skey0 = 1 and skey1 = 2.
            int skey0 = (int) (key >>> 32);
            int skey1 = (int) ((key << 32) >>> 32);
            cachedEncrypt = new ImageEncrypt(64, skey0, skey1);
            return cachedEncrypt;
        }
    }

    /**
     * Configure bitmap options for decoding the cache image.
     */
    private static void configureOptions(BitmapFactory.Options options, int type,
                                        int densityDpi, int sampleSize, ImageCache imageCache) {
        // The larger of the two ratios sets inDensity, so the longer relative side is scaled down
        // to type. Example: 1440 wide, type 720, 320 dpi gives inDensity 640 and a half-size
        // bitmap.
        float scaleWidth = (float) options.outWidth / type;
        float scaleHeight = (float) options.outHeight / type;
        float detalScale = scaleWidth <= scaleHeight ? scaleHeight : scaleWidth;
        options.inScaled = true;
        options.inDensity = (int) (densityDpi * detalScale);
        options.inTargetDensity = densityDpi;
        options.inSampleSize = sampleSize;
        if (ImageUtil.isHoneycombOrLater()) {
            applyBitmapReuse(options, imageCache);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void applyBitmapReuse(BitmapFactory.Options options,
                                         ImageCache imageCache) {
        // inBitmap requires a mutable bitmap, so inMutable is set before a reusable bitmap is
        // looked up.
        options.inMutable = true;
        if (imageCache != null) {
            Bitmap reusableBitmap = imageCache.getBitmapFromReusableSet(options);
            if (reusableBitmap != null) {
                options.inBitmap = reusableBitmap;
            }
        }
    }

    /**
     * Transform bitmap to jpeg bytes.
     *
     * @param bitmap bitmap
     * @return jpeg data
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream jpegOutputStream = new ByteArrayOutputStream();

        // Quality 100 is the maximum JPEG quality.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegOutputStream);
        try {
            jpegOutputStream.flush();
            jpegOutputStream.close();
            return jpegOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Bytes are returned even when flush or close throws.
        return jpegOutputStream.toByteArray();
    }

    /**
     * Is the data a gif.
     *
     * @param buffer image data
     * @return is gif
     */
    public static boolean isGif(byte[] buffer) throws Exception {
        boolean result = false;

        if (DataTypeUtils.checkBytes(buffer) == null) {
            // Exactly 64 bytes are copied, so a shorter buffer throws here. The check is
            // case-insensitive on the leading "GIF".
            ByteBuffer byteBuffer = ByteBuffer.allocate(64);
            byteBuffer.put(buffer, 0, 64);
            byteBuffer.flip();

            String info = new String(Charset.forName("UTF-8").decode(byteBuffer).array());
            if (!TextUtils.isEmpty(info)) {
                result = info.toUpperCase().startsWith("GIF");
            }
        }
        return result;
    }
}
