/*
 * Makes keys by MD5-hashing the seed after trimming surrounding whitespace.
 */
package com.melsavio.utils;

/**
 * 使用MD5作为算法的
 */
public class MD5KeyMaker implements KeyMaker {
    @Override
    public String makeKey(String seed) {
        return MD5.hash(seed.trim());
    }
}
