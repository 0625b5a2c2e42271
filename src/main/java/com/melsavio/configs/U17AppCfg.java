/*
 * Holds the process-wide application context and public runtime flags in statics, plus a stateless
 * singleton whose getters and setters map named settings onto SPHelper. init must run before
 * anything that reaches appContext, including every stored setting, since SPHelper resolves its
 * files through getAppContext. General settings live in the default preferences file and reader
 * settings in READER_PREFS. Three online-config setters both store their value and update the
 * static flags, which other code reads directly.
 */
package com.melsavio.configs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melsavio.utils.Installation;

import java.security.MessageDigest;

/**
 * App-wide configuration: the application context (set by U17BaseApplication), runtime flags,
 * time stamps shared between screens, and the stored settings reached through getInstance().
 */
public class U17AppCfg {
    /**
     * Reader settings are read and written only in this file, never in SPHelper's default one.
     */
    private static final String READER_PREFS = "com.melsavio.reader";

    public static boolean DEBUG = false;
    public static boolean testMode = false;
    /**
     * reportErrors and reportErrorEnabled move together through setReportReadEntityError.
     * errorReportEnabled and netMonitorEnabled move through setReportHttpError, and DEBUG through
     * setAutoJumpDebug.
     */
    public static boolean reportErrors = false;
    public static boolean reportErrorEnabled = false;
    public static boolean errorReportEnabled = false;
    public static boolean netMonitorEnabled = false;

    // Creation times (from the server) of the newest message and coupon.
    public static long newMessageTimeStamp = 0L;
    public static long newCouponTimeStamp = 0L;

    public static final String updateCheckTimeKey = "update_check_time";
    /**
     * One day in milliseconds: 24 x 60 x 60 x 1000 = 86,400,000.
     */
    public static final long updateCheckInterval = 24L * 60 * 60 * 1000;

    private static Context appContext;
    private static U17BaseApplication application;
    private static U17AppCfg instance;

    private U17AppCfg() {
    }

    /**
     * Package-private; stores both the application and its application context, which the context
     * getters below return.
     */
    static void init(U17BaseApplication app) {
        application = app;
        appContext = app.getApplicationContext();
    }

    /**
     * The instance has no fields and keeps all its state in preferences, so reusing it only saves
     * allocating a new object each time.
     */
    public static U17AppCfg getInstance() {
        if (instance == null) {
            instance = new U17AppCfg();
        }
        return instance;
    }

    public static U17BaseApplication getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getApplicationContext() {
        return appContext;
    }

    /**
     * App-wide values: they are read from the application context whatever context is passed.
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package data. A missing versionName or package yields "",
            // never null.
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The channel named by the UMENG_CHANNEL meta-data, "official" when there is none.
     */
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is needed for info.metaData to be filled in; without it the bundle is
            // null and the default is always returned.
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.getString("UMENG_CHANNEL") != null) {
                return metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the default
        }
        return "official";
    }

    public static String getDeviceId() {
        return U17SysCfg.getAndroidId(appContext);
    }

    public static String getInstallId() {
        return Installation.getInstallationId(appContext);
    }

    /**
     * No location is collected.
     */
    public static String getLatitudeAndLongitude() {
        return "";
    }

    /**
     * Seed of the cipher key for downloaded images: the package name, so the key stays the same
     * for the life of the installation.
     */
    public static String getKeySeed() {
        return appContext.getPackageName();
    }

    /**
     * The first 8 bytes of the seed's MD5 digest, as a long.
     */
    public static long deriveKey(String seed) {
        try {
            // MD5 gives 16 bytes. The loop shifts the key left 8 bits per step and ORs in the next
            // byte, masked with 0xFF so negative bytes do not sign-extend, which puts digest[0] in
            // the top byte. Bytes 01 02 03 04 05 06 07 08 give 0x0102030405060708. Any exception
            // falls back to the seed's String hash widened to long.
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
            long key = 0;
            for (int i = 0; i < 8; i++) {
                key = (key << 8) | (digest[i] & 0xFF);
            }
            return key;
        } catch (Exception e) {
            return seed.hashCode();
        }
    }

    // ---- stored settings ----

    public String getString(String key) {
        // A missing key reads as "" rather than null.
        return SPHelper.get(key, "");
    }

    public void putString(String key, String value) {
        SPHelper.put(key, value);
    }

    /**
     * Read with the long overload, so a key must be written through setTimeStamp or another long
     * put; unset keys give 0.
     */
    public long getTimeStamp(String key) {
        return SPHelper.get(key, 0L);
    }

    public void setTimeStamp(String key, long time) {
        SPHelper.put(key, time);
    }

    /**
     * message_count and local_message_count are longs, while read_message_count is an int. Each
     * getter uses the same type as its setter, which SharedPreferences needs to read a value back.
     */
    public long getMessageCount() {
        return SPHelper.get("message_count", 0L);
    }

    public void setMessageCount(long count) {
        SPHelper.put("message_count", count);
    }

    public long getLocalMessageCount() {
        return SPHelper.get("local_message_count", 0L);
    }

    public void setLocalMessageCount(long count) {
        SPHelper.put("local_message_count", count);
    }

    public int getReadMessageCount() {
        return SPHelper.get("read_message_count", 0);
    }

    public void setReadMessageCount(int count) {
        SPHelper.put("read_message_count", count);
    }

    public void setNewMessageCount(int count) {
        SPHelper.put("new_message_count", count);
    }

    public long getNoticeShowTime() {
        return SPHelper.get("notice_show_time", 0L);
    }

    public void setNoticeShowTime(long time) {
        SPHelper.put("notice_show_time", time);
    }

    /**
     * One key per user: user 42 uses "boutique_read_time_42".
     */
    public long getBoutiqueReadTime(int userId) {
        return SPHelper.get("boutique_read_time_" + userId, 0L);
    }

    public void saveBoutiqueReadTime(int userId, long time) {
        SPHelper.put("boutique_read_time_" + userId, time);
    }

    public boolean isAutoUpdate() {
        return SPHelper.get("auto_update", false);
    }

    public boolean isGameH5Enabled() {
        return SPHelper.get("game_h5_enabled", false);
    }

    public void setGameH5Enabled(boolean enabled) {
        SPHelper.put("game_h5_enabled", enabled);
    }

    /**
     * Visibility switches and guides default to true, so they show until set to false. The other
     * boolean switches here default to false.
     */
    public boolean isShowGame() {
        return SPHelper.get("show_game", true);
    }

    public void setShowGame(boolean show) {
        SPHelper.put("show_game", show);
    }

    public boolean isPhonePayHidden() {
        return SPHelper.get("phone_pay_hidden", false);
    }

    public boolean isLastMenuItemVisible() {
        return SPHelper.get("last_menu_item_visible", true);
    }

    public void setMineMaskShowing(boolean showing) {
        SPHelper.put("mine_mask_showing", showing);
    }

    public boolean isShowMineGuide() {
        return SPHelper.get("show_mine_guide", true);
    }

    public void setShowMineGuide(boolean show) {
        SPHelper.put("show_mine_guide", show);
    }

    public boolean isShowHeadGuide() {
        return SPHelper.get("show_head_guide", true);
    }

    public void setShowHeadGuide(boolean show) {
        SPHelper.put("show_head_guide", show);
    }

    public boolean isShowImageGuide() {
        return SPHelper.get("show_image_guide", true);
    }

    public void setShowImageGuide(boolean show) {
        SPHelper.put("show_image_guide", show);
    }

    public boolean isShowBottomGuide() {
        return SPHelper.get("show_bottom_guide", true);
    }

    public void setShowBottomGuide(boolean show) {
        SPHelper.put("show_bottom_guide", show);
    }

    /**
     * Online-config switches; each also sets the matching runtime flag.
     */
    public void setReportReadEntityError(int value) {
        SPHelper.put("report_read_entity_error", value);
        // Only the value 1 turns the flags on; 0, 2 or any other value turns them off, while the
        // raw int is still stored.
        reportErrors = value == 1;
        reportErrorEnabled = value == 1;
    }

    public void setReportHttpError(int value) {
        SPHelper.put("report_http_error", value);
        errorReportEnabled = value == 1;
        netMonitorEnabled = value == 1;
    }

    public void setAutoJumpDebug(int value) {
        SPHelper.put("auto_jump_debug", value);
        DEBUG = value == 1;
    }

    // ---- reader settings, in the com.melsavio.reader preferences ----

    public boolean isLandscape() {
        return SPHelper.get(READER_PREFS, "landscape", false);
    }

    public boolean isLandscapeMode() {
        return isLandscape();
    }

    public void setLandscape(boolean landscape) {
        SPHelper.put(READER_PREFS, "landscape", landscape);
    }

    /**
     * The view mode last passed to setReadMode (1 after choosing scrolling, 0 otherwise).
     */
    public int getTurnMode() {
        // Defaults to 1 when nothing has been stored.
        return SPHelper.get(READER_PREFS, "turn_mode", 1);
    }

    public void setReadMode(int mode) {
        SPHelper.put(READER_PREFS, "turn_mode", mode);
    }

    public void setZoomLevel(int level) {
        SPHelper.put(READER_PREFS, "zoom_level", level);
    }

    public void setTucaoOpen(boolean open) {
        SPHelper.put(READER_PREFS, "tucao_open", open);
    }

    /**
     * Reader load mode: 0 = balanced, 1 = fast.
     */
    public int getImageQuality() {
        return SPHelper.get(READER_PREFS, "image_quality", 0);
    }

    public void setImageQuality(int quality) {
        SPHelper.put(READER_PREFS, "image_quality", quality);
    }

    public boolean isVolumeKeyTurnPage() {
        return SPHelper.get(READER_PREFS, "volume_key_turn_page", false);
    }

    public void setVolumeKeyTurnPage(boolean enabled) {
        SPHelper.put(READER_PREFS, "volume_key_turn_page", enabled);
    }

    public boolean isLandscapeGuideShown() {
        return SPHelper.get(READER_PREFS, "landscape_guide_shown", false);
    }

    /**
     * Only ever writes true; no method here sets this flag back to false.
     */
    public void setLandscapeGuideShown() {
        SPHelper.put(READER_PREFS, "landscape_guide_shown", true);
    }

    public boolean isVerticalGuideShown() {
        return SPHelper.get(READER_PREFS, "vertical_guide_shown", false);
    }

    public void setVerticalGuideShown() {
        SPHelper.put(READER_PREFS, "vertical_guide_shown", true);
    }

    public boolean isHorizontalGuideShown() {
        return SPHelper.get(READER_PREFS, "horizontal_guide_shown", false);
    }

    public void setHorizontalGuideShown() {
        SPHelper.put(READER_PREFS, "horizontal_guide_shown", true);
    }
}
