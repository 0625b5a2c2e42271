/*
 * Static helpers that check and format text the user types: checks for account fields, full-width
 * and half-width conversion, URL tidying and a seconds-to-date formatter. The check methods share
 * one rule: they return the literal string "true" when the input passes, and otherwise a Chinese
 * message to show the user. Callers therefore compare the result with "true" instead of testing
 * for null or a boolean.
 */
package com.melsavio.utils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.melsavio.configs.DataTypeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    public static String letterStartPattern = "[A-Za-z]{1}[A-Za-z0-9]+";
    /**
     * Five to sixteen letters, digits or underscores; both checkPassword and checkPasswordWithHint
     * use it.
     */
    public static String passwordPattern = "^[0-9a-zA-Z_]{5,16}$";
    /**
     * Letters, digits, underscore and CJK ideographs from U+4E00 to U+9FA5.
     */
    public static String nicknamePattern = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
    /**
     * A 1 followed by ten digits, eleven in all; isPhoneNumber applies a narrower list of
     * prefixes.
     */
    public static String phonePattern = "^(1)\\d{10}$";
    /**
     * The character class is a union, so word characters, dot and hyphen are allowed on both sides
     * of the @.
     */
    public static String emailPattern = "[\\w[.-]]+@[\\w[.-]]+\\.[\\w]+";
    public static String verifyCodePattern = "^\\d{6}$";

    /**
     * Strings of only whitespace count as blank, as null does.
     */
    public static boolean isBlank(String param) {
        return ((param == null) || (param.trim().length() == 0));
    }

    public static String ensureHttpPrefix(String origin) {
        String result = "";
        if (origin == null) {
            result = "";
        } else if (origin.startsWith("http://") || origin.startsWith("https://")) {
            result = origin;
        } else {
            result = "http://" + origin;
        }
        return result;
    }

    /**
     * The url with surrounding blanks removed; null gives "".
     */
    public static String formatUrl(String url) {
        return url == null ? "" : url.trim();
    }

    /**
     * Needs digits on both sides of a single dot: 3.14 matches, while 3 and .5 do not.
     */
    public static boolean isDecimal(String param) {
        String regex = "[0-9]+\\.[0-9]+";
        return Pattern.matches(regex, param);
    }

    /**
     * One to five ASCII digits, so 0 to 99999, with leading zeros allowed.
     */
    public static boolean isNumericUpTo5Digits(String param) {
        String regex = "[0-9]{1,5}";
        return Pattern.matches(regex, param);
    }

    /**
     * Turns epoch seconds into month-day hour:minute in the default time zone; empty input or a
     * value of 0 or less yields a single space.
     */
    public static String formatDateFromSeconds(String time) {
        String mDate = " ";
        if (TextUtils.isEmpty(time)) {
            return mDate;
        }
        SimpleDateFormat formater = new SimpleDateFormat("MM-dd HH:mm");
        // 转成long类型数据
        long timeMillis = DataTypeUtils.toLong(time, 0);
        //把10位数字的秒转换成13位数字的毫秒
        if (timeMillis > 0) {
            // The multiplication is done in long, so 1700000000 seconds becomes 1700000000000 ms
            // without int overflow.
            Date date = new Date(timeMillis * 1000);
            mDate = formater.format(date);
        }
        return mDate;
    }

    public static String checkUsername(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return "请填写用户名~";
        } else if (userName.length() > 40) {
            return "用户名不能超过40个字符";
        } else {
            return "true";
        }
    }

    public static String checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return "请填写密码~";
        } else if (!Pattern.matches(passwordPattern, password)) {
            return "密码只能为5-16位数字字母或下划线组成";
        }
        return "true";
    }

    /**
     * Applies the same rules and messages as checkPassword.
     */
    public static String validatePassword(String password) {
        return checkPassword(password);
    }

    public static String checkExchangeCode(String password) {
        if (TextUtils.isEmpty(password)) {
            return "请填写兑换码~";
        } else if (password.length() != 8) {
            return "兑换码为8个字符哟";
        }
        return "true";
    }

    public static String checkPasswordWithHint(String password) {
        if (TextUtils.isEmpty(password)) {
            return "人家不会偷看啦，请填写密码吧~";
        } else if (!Pattern.matches(passwordPattern, password)) {
            return "密码只能为5-16位数字字母或下划线组成";
        }
        return "true";
    }

    public static String checkNickname(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            return "昵称不能为空";
        } else if (!Pattern.matches(nicknamePattern, nickname)) {
            return "昵称只能使用字母、数字、下划线以及中文";
        } else if (getDisplayLength(nickname) > 12 || getDisplayLength(nickname) < 4) {
            return "昵称长度必须在4-12个字符之间，汉字算两个字符";
        }
        return "true";
    }

    /**
     * @param s 需要得到长度的字符串
     * @return int 得到的字符串长度
     */
    public static int getDisplayLength(String s) {
        // Counts each CJK ideograph as two and any other char as one; for example, two ideographs
        // plus "ab" give 2+2+1+1 = 6. Null or empty gives 0.
        if (!TextUtils.isEmpty(s)) {
            int length = 0;
            for (int i = 0; i < s.length(); i++) {
                String temp = s.substring(i, i + 1);
                if (temp.matches("[\u4E00-\u9FA5]")) {
                    length += 2;
                } else {
                    length++;
                }
            }
            return length;
        }
        return 0;
    }

    public static String checkPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "手机号不能为空";
        } else if (!Pattern.matches(phonePattern, phoneNumber)) {
            return "请输入正确的手机号";
        }
        return "true";
    }

    public static String checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return "邮箱不能为空";
        } else if (!Pattern.matches(emailPattern, email)) {
            return "请输入正确的邮箱";
        }
        return "true";
    }

    public static String checkVerifyCode(String verifyCode) {
        if (TextUtils.isEmpty(verifyCode)) {
            return "请输入验证码~";
        } else if (!Pattern.matches(verifyCodePattern, verifyCode)) {
            return "请输入正确的验证码";
        }
        return "true";
    }


    /**
     * 字符串全角化
     * 全角空格为12288，半角空格为32
     * 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
     * 半角和全角在unicode中，半角和全角是两回事 ,是有区别的。
     * 全角半角的空格也不同
     */
    public static String toFullWidth(String str) {
        //把字符串转化成字符数组
        char[] chars = str.toCharArray();
        // Only the ASCII space and the printable range 33-126 change; for example, 'A' (65)
        // becomes 65313, the full-width A. Every other char is left as it is.
        for (int i = 0; i < chars.length; i++) {
            //处理空格
            if (chars[i] == ' ') {
                //全角空格为12288，半角空格为32
                chars[i] = (char) 12288;
            } else if (chars[i] > 32 && chars[i] < 127) {
                chars[i] = (char) (chars[i] + 65248);
            }
        }
        return new String(chars);
    }

    /**
     * 全角字符串转半角字符
     */
    public static String toHalfWidth(String str) {
          //把字符串转化成字符数组
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            //全角空格为12288,半角空格为32
            if (chars[i] == (char) 12288) {
                chars[i] = ' ';
            } else if (chars[i] > 65280 && chars[i] < 65375) {
                // This reverses toFullWidth: 65313 minus 65248 gives 65, 'A'.
                chars[i] = (char) (chars[i] - 65248);
            }
        }
        return new String(chars);
    }

    public static final boolean isPhoneNumber(String phoneNo) {
        if (TextUtils.isEmpty(phoneNo)) {
            return false;
        }

        // The length and digit checks reject input early, before the regex runs.
        if (phoneNo.length() != 11) {
            return false;
        }

        for (int i = 0; i < 11; i++) {
            char c = phoneNo.charAt(i);
            if (!PhoneNumberUtils.isISODigit(c)) {
                return false;
            }
        }

        // Accepted prefixes include 13 plus any digit but 4, 134 when its next digit is not 9, 145,
        // 147, 15 plus any digit but 4, 173, 176-178 and 18x, each followed by eight digits.
        Pattern p = Pattern.compile("^((13[^4,\\D])|(134(?=[^9,\\D]))|(14[5,7])|(15[^4,\\D])|(17[3,6-8])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(phoneNo);
        boolean isMatch = m.matches();

        return isMatch;
    }

    public static final boolean isValidInviteCode(String inviteCode) {
        // The two lookaheads reject codes made only of digits or only of letters, so a code needs
        // at least one letter and one digit among its 8 to 16 letters or digits.
        Pattern p = Pattern.compile("^(?![^a-zA-Z]+$)(?!\\D+$)[0-9a-zA-Z]{8,16}$");
        Matcher m = p.matcher(inviteCode);
        return m.matches();
    }


}
