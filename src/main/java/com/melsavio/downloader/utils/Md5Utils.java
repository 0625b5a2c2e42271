/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or null if
 * anything throws, including a null input.
 */
package com.melsavio.downloader.utils;

import java.security.MessageDigest;

public class Md5Utils {

    public static String md5(String src) {
        try {
            // Without a charset argument, getBytes uses the platform default encoding.
            byte[] buff = src.getBytes();
            char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buff);
            byte[] output = md.digest();
            // 转换为十六进制字符
            char[] chars = new char[output.length * 2];
            int k = 0;
            for (int j : output) {
                // Each byte is sign-extended to an int and >>> binds tighter than &; for 0xAB (int
                // 0xFFFFFFAB) the two nibbles are 0xA and 0xB, giving "ab".
                chars[k++] = HEX_DIGITS[j >>> 4 & 0xf];
                chars[k++] = HEX_DIGITS[j & 0xf];
            }

            return new String(chars);
        } catch (Exception e) {
            return null;
        }
    }
}
