/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as lowercase hex. If the
 * algorithm or the encoding is unavailable, it prints the error and returns the input unchanged.
 */
package com.melsavio.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ＭＤ５算法
 */
public class MD5 {

    public static final String hash(String src) {
        char hexDigits[] = new char[] {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'
        };
        try {
            byte[] strTemp = src.getBytes("UTF-8");
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            // An MD5 digest is 16 bytes, so the result has 32 hex characters.
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The mask is needed because the byte is sign-extended first. For 0xAB (-85), >>>
                // 4 gives 0x0FFFFFFA, and & 0xf leaves 0xA, so 'a' is emitted, then 'b' from the
                // low nibble.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return String.valueOf(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return src;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return src;
        }
    }
}
