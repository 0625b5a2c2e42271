/*
 * Date helpers for profile data: they parse and format yyyy-MM-dd strings, work out an age, and
 * map a birthday to a star-sign name written in Chinese. The UserEntity methods parse the birthday
 * with parseDate and read month and day from a Calendar. They then look the sign up through
 * constellationIndex, which reads two parallel tables.
 */
package com.melsavio.utils;

import android.text.TextUtils;

import com.melsavio.models.UserEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class U17TimeFormater {
    /**
     * Thirteen entries, with Capricorn both first and last. Index month-1 is the sign before that
     * month's boundary day, and index month is the sign from that day on, so late December maps to
     * index 12.
     */
    private static final String[] CONSTELLATION_NAMES = {
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座",
            "摩羯座"
    };
    /**
     * The day each month on which the next sign begins, January to December; for example, 20 means
     * January 20 onward is Aquarius.
     */
    private static final int[] DAYS_BOUNDARY =
            {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    public static int getConstellationIndex(UserEntity userEntity) {
        if (userEntity != null) {
            String birthday = userEntity.getBirthday();
            // A birthday starting with 0 returns -1 without being parsed.
            if (!TextUtils.isEmpty(birthday) && !birthday.startsWith("0")) {
                Date date = parseDate(birthday);
                if (date != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    return constellationIndex(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                }
            }
        }
        return -1;
    }

    public static String getConstellationName(int month, int date) {
        return CONSTELLATION_NAMES[constellationIndex(month, date)];
    }

    /**
     * The CONSTELLATION_NAMES index for a day; month must be 1-12, or the array index is out of
     * bounds.
     */
    private static int constellationIndex(int month, int day) {
        // Example: month 3, day 20 gives 20 < 21, so index 2, Pisces; day 21 gives index 3, Aries;
        // December 22 gives index 12, the second Capricorn.
        return day < DAYS_BOUNDARY[month - 1] ? month - 1 : month;
    }

    /**
     * Formats the moment of the call as a 14-digit yyyyMMddHHmmss string.
     */
    public static String getCurrentTimeString(long t) {
        SimpleDateFormat curSdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return curSdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 格式化日期
     */
    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * 解析日期
     */
    public static Date parseDate(String dateStr) {
        // Each call makes a new formatter, since SimpleDateFormat keeps mutable state.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        // Not lenient: a date that does not exist, such as "0000-00-00", gives null.
        sf.setLenient(false);
        try {
            date = sf.parse(dateStr);
        } catch (ParseException e) {
            // A failed parse leaves date null, and both callers in this class check for that.
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 根据用户生日计算年龄
     */
    public static int getAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        int age = 0;
        // A null birthday gives 0, as a future birthday does.
        if (birthDay != null) {
            today.setTime(new Date());
            cal.setTime(birthDay);
            // A birthday later than now gives 0 instead of a negative age.
            if (cal.after(today)) {
                return age;
            } else {
                age = today.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
                // Subtracts one while this year's birthday (month and day) is still ahead, e.g. born
                // in June and checked in May.
                int monthDiff = today.get(Calendar.MONTH) - cal.get(Calendar.MONTH);
                if (monthDiff < 0 || (monthDiff == 0
                        && today.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH))) {
                    age--;
                }
                return age;
            }
        }
        return 0;
    }

    /**
     * 根据生日获取星座
     */
    public static String getConstellation(UserEntity userEntity) {
        // No user, no birthday, or a birthday that does not parse all return the same placeholder
        // text.
        if (userEntity == null) {
            return "暂无";
        }

        String birthday = userEntity.getBirthday();
        if (TextUtils.isEmpty(birthday)) {
            return "暂无";
        }
        // 获取日期
        Date date = parseDate(birthday);
        if (date == null) {
            return "暂无";
        }
        // 按照出生日期获取转换为星座
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // 星座名称
        String constellationName = getConstellationName(month, day);
        return constellationName;
    }

    /**
     * Does the same month-and-day lookup as getConstellation, for a Date already at hand and with
     * no placeholder case.
     */
    public static String constellation(Date dayTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dayTime);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // 星座名称
        String constellationName = getConstellationName(month, day);
        return constellationName;
    }
}
