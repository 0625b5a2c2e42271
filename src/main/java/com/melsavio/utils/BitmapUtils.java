/*
 * Produces a rounded-corner copy of a bitmap by drawing a rounded mask on a new canvas and
 * compositing the source into it.
 */
package com.melsavio.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtils {

    /**
     * A copy of the bitmap with rounded corners of the given radius (px); with recycle the source
     * is recycled.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Clears the new bitmap to fully transparent, so the area outside the rounded rectangle
        // stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask drawn above is opaque, so the corners
        // outside the radius are cut away.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        if (recycle && output != bitmap) {
            bitmap.recycle();
        }
        return output;
    }
}
