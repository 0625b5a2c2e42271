/*
 * Static helpers that turn image URIs into file paths and test the running platform's API level. A
 * content URI is resolved through the media store's DATA column, while a file URI under /sdcard or
 * /mnt/sdcard is rewritten onto the external storage directory.
 */
package com.melsavio.loader.imageloader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;

import java.io.File;

public class ImageUtil {

    public static final String SDCARD_PATH = "/sdcard";
    public static final String SDCARD_MNT_PATH = "/mnt/sdcard";

    public static String getRealPathFromCursor(Activity instance,
                                               Uri contentUri) {
        Cursor cursor = instance.managedQuery(contentUri, new String[] { MediaColumns.DATA }, null, null, null);
        if (cursor != null) {
            // Throws IllegalArgumentException if the provider lacks the DATA column.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
            // A null cursor or an empty result falls through to an empty string, not null.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getString(columnIndex);
            }
        }
        return "";
    }
    public static String uriToFilePath(Uri uri){
        String uriString = uri.toString();
        // Percent escapes are decoded before prefix matching, so spaces written as %20 end up
        // literal in the path.
        uriString = Uri.decode(uriString);
        String sdcardPrefix = SDCARD_PATH + File.separator;
        String sdcardMntPrefix = SDCARD_MNT_PATH + File.separator;
        String dataSchemePrefix = "file://";
        String filePath = null;

        if (uriString.startsWith(dataSchemePrefix + sdcardPrefix)) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                + uriString.substring((dataSchemePrefix + sdcardPrefix).length());
        } else if (uriString.startsWith(dataSchemePrefix + sdcardMntPrefix)) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                + uriString.substring((dataSchemePrefix + sdcardMntPrefix).length());
        }
        return filePath;
    }

    public static boolean isFroyoOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
    }

    public static boolean isGingerbreadOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Gates the Honeycomb-only bitmap options inMutable and inBitmap in the decoder.
     */
    public static boolean isHoneycombOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Alias of isHoneycombOrLater.
     */
    public static boolean hasHoneycomb() {
        return isHoneycombOrLater();
    }

    public static boolean isHoneycombMr1OrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isJellyBeanOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

}
