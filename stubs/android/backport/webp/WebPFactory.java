// Stand-in for the WebP backport (android.backport.webp), a native decoder library that no
// registry serves. It hands the data to the platform BitmapFactory.
package android.backport.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class WebPFactory {

    /** Decodes data; options may be null, and inJustDecodeBounds fills only the out* fields. */
    public static Bitmap nativeDecodeByteArray(byte[] data, BitmapFactory.Options options) {
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
