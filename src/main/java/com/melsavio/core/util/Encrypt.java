package com.melsavio.core.util;

/**
 * Symmetric cipher for stored files. Both methods work in place on the given array and return
 * that same array.
 */
public interface Encrypt {
    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
