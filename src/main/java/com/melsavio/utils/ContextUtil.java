/*
 * Collects static device helpers: dp and px conversion and screen size from the resources' display
 * metrics, connectivity checks built on one private lookup of the active network, external storage
 * paths and StatFs byte counts, lenient number and list parsing, relative time text, bitmap
 * loading and app launching. The methods hold no state of their own, and several are pairs of
 * names that delegate to one implementation. Network and storage queries fall back to the
 * application context from U17AppCfg when none is given. getAvailableSize reads the chosen storage
 * from SPHelper.
 */
package com.melsavio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Device and context helpers: screen metrics and unit conversion, network state, storage paths
 * and sizes, safe parsing, app launching.
 */
public class ContextUtil {

    // ---- units and screen ----

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to nearest: 7 dp at density 1.5
        // is 10.5, plus 0.5 gives 11.0, cast to 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2pxWithResources(Resources resources, float dp) {
        // Same rounding as dpToPx, but works from a Resources object when no Context is at hand.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPxFromResources(Resources resources, float dp) {
        return dip2pxWithResources(resources, dp);
    }

    public static int px2dip(Context context, float px) {
        // Inverse conversion with the same +0.5 rounding: 100 px at density 3 is 33.33, plus 0.5
        // gives 33.83, cast to 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return px2dip(context, px);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Vector2Int getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width goes into x and height into y, both read from a single DisplayMetrics snapshot.
        return new Vector2Int(dm.widthPixels, dm.heightPixels);
    }

    // ---- network ----

    private static NetworkInfo activeNetwork(Context context) {
        // A null context falls back to the application context, so callers without an Activity can
        // still query connectivity.
        if (context == null) {
            context = U17AppCfg.getAppContext();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If getSystemService gives null, this reports no active network, which every caller
        // treats as disconnected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Connected means the link is up and can carry data. isNetworkAvailable below checks only
        // availability, which can be true while the network is not yet connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    /**
     * "WIFI", "2G", "3G", "4G", "MOBILE" (unknown mobile kind) or "NONE".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Checked first, so a network that exists but is not connected reports NONE rather than
        // its type.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes map by generation: the listed older radio types give 2G, the UMTS,
            // EVDO and HSPA family gives 3G, and LTE gives 4G. Any other subtype code falls to
            // MOBILE.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    return "MOBILE";
            }
        }
        // Any other connected type, for example Ethernet or Bluetooth, is also reported as MOBILE.
        return "MOBILE";
    }

    /**
     * Uses the application context, so it can be called from code that has no Context.
     */
    public static String getNetworkType() {
        return getNetworkType(U17AppCfg.getAppContext());
    }

    /**
     * Network kind for display: "WIFI", "2G", "3G", "4G" or "移动网络".
     */
    public static String getNetworkType2(Context context) {
        String type = getNetworkType(context);
        // Only the unknown-mobile case is replaced with display text, so NONE passes through
        // unchanged.
        return "MOBILE".equals(type) ? "移动网络" : type;
    }

    // ---- storage ----

    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount and every other state return false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageAvailable() {
        return isSdCardMounted();
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getSdCardPath() {
        return getExternalStoragePath();
    }

    /**
     * Root of the primary external storage, where the app keeps its melsavio/ folders; "" when
     * it is not mounted.
     */
    public static String getCacheDir() {
        // Callers get an empty string when storage is not mounted and must check for it before
        // building paths.
        return isSdCardMounted() ? getExternalStoragePath() : "";
    }

    /**
     * Root of a removable (secondary) storage volume, "" when there is none.
     */
    public static String getSecondaryStoragePath(Context context) {
        // Index 0 of getExternalFilesDirs is the primary storage, and index 1 is the first
        // secondary volume. An unmounted volume shows up as a null entry.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        if (dirs == null || dirs.length < 2 || dirs[1] == null) {
            return "";
        }
        String path = dirs[1].getAbsolutePath();
        // Trims the app-specific suffix to get the volume root:
        // /storage/ABCD-1234/Android/data/pkg/files becomes /storage/ABCD-1234. If the marker is
        // missing or sits at index 0, the full path is returned.
        int index = path.indexOf("/Android/data");
        return index > 0 ? path.substring(0, index) : path;
    }

    public static String getExternalSdCardPath(Context context) {
        return getSecondaryStoragePath(context);
    }

    public static String getStoragePath(Context context) {
        return getSecondaryStoragePath(context);
    }

    private static long availableBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            // The product is computed as long so large volumes fit: 2,000,000 blocks of 4096 bytes
            // is about 8.2e9 bytes, past the int limit. A bad path makes StatFs throw, and any
            // exception yields 0.
            return (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } catch (Exception e) {
            return 0L;
        }
    }

    private static long totalBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            return (long) stat.getBlockCount() * stat.getBlockSize();
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Free bytes on the storage chosen in the settings ("sd_card_path_type": 0 built-in).
     */
    public static long getAvailableSize() {
        // Any non-zero setting selects the secondary volume. If no secondary volume is found, the
        // primary external storage is used instead.
        if (SPHelper.get("sd_card_path_type", 0) != 0) {
            String path = getSecondaryStoragePath(U17AppCfg.getAppContext());
            if (!TextUtils.isEmpty(path)) {
                return availableBytes(path);
            }
        }
        return availableBytes(getExternalStoragePath());
    }

    /**
     * Same byte count as getTotalInternalSize, returned as float.
     */
    public static float getTotalStorageSize() {
        return totalBytes(getExternalStoragePath());
    }

    public static float getAvailableStorageSize() {
        return availableBytes(getExternalStoragePath());
    }

    public static long getTotalInternalSize() {
        return totalBytes(getExternalStoragePath());
    }

    public static long getAvailableInternalSize() {
        return availableBytes(getExternalStoragePath());
    }

    /**
     * Byte count as "512B", "1.5KB", "12.3MB" or "1.2GB".
     */
    public static String formatFileSize(long bytes) {
        return formatFileSize((float) bytes);
    }

    public static String formatFileSize(float bytes) {
        DecimalFormat df = new DecimalFormat("0.#");
        // Units are checked from largest down, so each value gets the biggest unit it reaches.
        // 1,572,864 bytes prints 1.5MB, 2048 prints 2KB because "0.#" drops a trailing zero, and
        // 1023 prints 1023B.
        if (bytes >= 1024f * 1024 * 1024) {
            return df.format(bytes / (1024f * 1024 * 1024)) + "GB";
        }
        if (bytes >= 1024f * 1024) {
            return df.format(bytes / (1024f * 1024)) + "MB";
        }
        if (bytes >= 1024f) {
            return df.format(bytes / 1024f) + "KB";
        }
        return df.format(bytes) + "B";
    }

    public static String getPercentage(long current, long total) {
        // Guards the division below, so a zero or negative total reads as 0%.
        if (total <= 0) {
            return "0%";
        }
        // current * 100 is computed in long before dividing, and the result truncates: 1 of 3
        // gives 33%. A current above total gives more than 100%.
        return (int) (current * 100 / total) + "%";
    }

    // ---- parsing and text ----

    public static int parseIntSafe(String text) {
        // Null or empty text, and text that is not a base-10 int after trimming, all give 0, so a
        // result of 0 does not show whether parsing failed.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // trim lets padded input such as " 42 " parse as 42. Out-of-range input such as
            // 2147483648 throws and gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(String text) {
        return parseIntSafe(text);
    }

    public static long parseLongSafe(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static ArrayList<String> parseCommaList(String text) {
        ArrayList<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        // Empty pieces from leading or doubled commas are dropped, so "a,,b," gives [a, b]. Pieces
        // are not trimmed, so "a, b" gives "a" and " b".
        for (String item : text.split(",")) {
            if (!TextUtils.isEmpty(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public static ArrayList<String> splitActions(String text) {
        return parseCommaList(text);
    }

    public static String getCurrentDateTime() {
        // A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
        // The time zone is the device default.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * "刚刚", "N分钟前", "N小时前", "N天前", or the date for older times.
     */
    public static String formatTimeAgo(Date date) {
        // Thresholds are checked in order, and each unit truncates: 90 minutes ago gives 1小时前, and
        // 59 seconds gives 刚刚. A future date makes diff negative and also gives 刚刚.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        // The bound is 2,592,000,000 ms, above the int range. The trailing 1000L makes the final
        // multiply long, so it does not overflow.
        if (diff < 30 * 24 * 60 * 60 * 1000L) {
            return diff / (24 * 60 * 60 * 1000L) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    // ---- bitmaps ----

    public static Bitmap readBitmap(int resId, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel, so transparent
        // areas of the resource are not kept.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Filtering smooths the scaled result. The source bitmap is not recycled here.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // ---- apps ----

    public static boolean launchApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // The intent is null when the package is not installed or has no launcher activity, and
        // both cases give false.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // NEW_TASK lets the start succeed from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static boolean launchAppByPackage(Context context, String packageName) {
        return launchApp(context, packageName);
    }

    public static boolean openApp(Context context, String packageName) {
        return launchApp(context, packageName);
    }
}
