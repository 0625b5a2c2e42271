/*
 * Turns image Uris into file paths. getPathFromUri asks the content resolver for the MediaStore
 * DATA column. uriToPath moves file Uris under the old sdcard mount prefixes onto the current
 * external storage folder.
 */
package com.melsavio.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 图片转换
 */
public class ImageUtil {

    public static final String SDCARD_PATH = "/sdcard";
    public static final String EXTERNAL_SDCARD_MNT_PATH = "/mnt/sdcard";

    /**
     * 从uri获得背景图片
     */
    public static String getPathFromUri(Activity context, Uri uri) {
        String returnString = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return returnString;
        }
        int column_index = cursor.getColumnIndex(proj[0]);
        // Only the first row is read; a missing column or no rows gives "".
        if (column_index != -1 && cursor.getCount() > 0 && cursor.moveToFirst()) {
            returnString = cursor.getString(column_index);
        }
        if (cursor != null)
            cursor.close();
        return returnString;
    }

    public static String uriToPath(Uri mUri) {
        String mUriStr = Uri.decode(mUri.toString());
        String path = null;

        String sdcardPath = SDCARD_PATH + File.separator;
        String mntSdcardPath = EXTERNAL_SDCARD_MNT_PATH + File.separator;

        if (mUriStr.startsWith("file://" + sdcardPath)) {
            path = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + mUriStr.substring(("file://" + sdcardPath).length());
        } else if (mUriStr.startsWith("file://" + mntSdcardPath)) {
            path = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + mUriStr.substring(("file://" + mntSdcardPath).length());
        }

        return path;
    }

}
