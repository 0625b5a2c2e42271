/*
 * Static helpers that treat null like empty and turn text or boxed values into numbers with a
 * fallback instead of an exception. They also build display strings for dates, counts and byte
 * sizes. The methods keep no state, and many are aliases that forward to one implementation, such
 * as toInt to parseInt or formatNumber to formatCount.
 */
package com.melsavio.configs;

import android.text.TextUtils;
import android.util.SparseArray;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Null/empty checks, safe number parsing and display formatting.
 */
public class DataTypeUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(SparseArray<?> array) {
        return array == null || array.size() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Only null counts here. A String or collection whose static type is Object lands here by
     * overload resolution, so an empty one is not reported as empty.
     */
    public static boolean isEmpty(Object object) {
        return object == null;
    }

    public static boolean isEmptyList(List<?> list) {
        return isEmpty(list);
    }

    public static boolean isEmptyString(String text) {
        return isEmpty(text);
    }

    public static int parseInt(String text, int def) {
        // Null or empty text and any unparseable value fall back to def. Surrounding spaces are
        // trimmed, so " 42 " gives 42, while "4.2" or a value beyond int range gives def.
        if (TextUtils.isEmpty(text)) {
            return def;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLong(String text, long def) {
        if (TextUtils.isEmpty(text)) {
            return def;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLongWithDefault(String text, long def) {
        return parseLong(text, def);
    }

    public static int toInt(String text, int def) {
        return parseInt(text, def);
    }

    public static int toInt(Integer value, int def) {
        return value == null ? def : value;
    }

    public static long toLong(Long value, long def) {
        return value == null ? def : value;
    }

    public static long toLong(String text, long def) {
        return parseLong(text, def);
    }

    /**
     * Numbers are truncated by longValue(), so 2.9 gives 2. Anything else is parsed from its
     * toString(), and null or unparseable text gives 0.
     */
    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0L : parseLong(value.toString(), 0L);
    }

    public static List<String> split(String text, String separator) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        // Pattern.quote makes the separator literal, so "." splits on dots. Limit -1 keeps
        // trailing empty parts: "a,,b," with "," gives [a, , b, ]. Empty text gives an empty list
        // rather than one empty element.
        for (String part : text.split(java.util.regex.Pattern.quote(separator), -1)) {
            result.add(part);
        }
        return result;
    }

    /**
     * @return null when the buffer holds data, otherwise why it does not
     */
    public static String checkBytes(byte[] buffer) {
        if (buffer == null) {
            return "buffer is null";
        }
        if (buffer.length == 0) {
            return "buffer is empty";
        }
        return null;
    }

    /**
     * Whether a time in seconds has passed, measured against the server time in seconds (the
     * device clock when the server time is unknown).
     */
    public static boolean isTimePassed(long timeSeconds, Long serverTimeSeconds) {
        // A missing or non-positive server time falls back to the device clock, and a time equal
        // to now counts as passed.
        long now = serverTimeSeconds != null && serverTimeSeconds > 0
                ? serverTimeSeconds : System.currentTimeMillis() / 1000L;
        return timeSeconds <= now;
    }

    /**
     * Start of the next day, in milliseconds.
     */
    public static long getNextShowTime() {
        // Truncates to today's local midnight before adding a day. Calendar rolls the month and
        // year, so the last day of a month yields the first of the next.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Style 0: "yyyy-MM-dd"; style 1: "yyyy-MM-dd HH:mm".
     */
    public static String formatDate(long timeMillis, int style) {
        String pattern = style == 1 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        // A new formatter per call keeps SimpleDateFormat, which holds mutable state, unshared
        // between threads. Any style other than 1 gives the date-only pattern.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    public static String formatDate(Long timeMillis) {
        // Null becomes 0, the epoch, shown in the device's time zone.
        return formatDate(timeMillis == null ? 0L : timeMillis, 0);
    }

    /**
     * Style 0: "yyyy年MM月dd日"; style 1: "yyyy年MM月dd日 HH:mm".
     */
    public static String formatTime(long timeMillis, int style) {
        String pattern = style == 1 ? "yyyy年MM月dd日 HH:mm" : "yyyy年MM月dd日";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 9999 -> "9999", 12345 -> "1.2万", 123456789 -> "1.2亿".
     */
    public static String formatCount(long count) {
        // "0.#" keeps at most one decimal with DecimalFormat's default half-even rounding, so
        // 99,999 gives "10万" rather than "9.9万". Negative counts come back as plain digits.
        if (count >= 100000000L) {
            return new DecimalFormat("0.#").format(count / 100000000.0) + "亿";
        }
        if (count >= 10000L) {
            return new DecimalFormat("0.#").format(count / 10000.0) + "万";
        }
        return String.valueOf(count);
    }

    public static String formatCount(int count) {
        return formatCount((long) count);
    }

    public static String formatNumber(long number) {
        return formatCount(number);
    }

    public static String formatNumber(int number) {
        return formatCount((long) number);
    }

    /**
     * Byte count as "512B", "1.5K", "12.3M" or "1.2G".
     */
    public static String formatFileSize(long bytes) {
        DecimalFormat df = new DecimalFormat("0.#");
        // Thresholds are powers of 1024: 1536 gives "1.5K" and 1023 gives "1023B".
        if (bytes >= 1024L * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024 * 1024)) + "G";
        }
        if (bytes >= 1024L * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "M";
        }
        if (bytes >= 1024L) {
            return df.format(bytes / 1024.0) + "K";
        }
        return bytes + "B";
    }

    public static String formatFileSize(int bytes) {
        return formatFileSize((long) bytes);
    }

    public static String formatSize(Long bytes) {
        return formatFileSize(bytes == null ? 0L : bytes);
    }

    /**
     * A count as display text, like formatCount.
     */
    public static String toDurationText(long value) {
        return formatCount(value);
    }

    /**
     * Splits "1.2万" into {"1.2", "万"}; text without a unit gives {text, ""}.
     */
    public static String[] splitDurationText(String text) {
        if (TextUtils.isEmpty(text)) {
            return new String[]{"", ""};
        }
        int end = text.length();
        // Walks back over trailing non-digits, so the split falls just after the last digit. Text
        // with no digit at all gives {"", text}.
        while (end > 0 && !Character.isDigit(text.charAt(end - 1))) {
            end--;
        }
        return new String[]{text.substring(0, end), text.substring(end)};
    }
}
