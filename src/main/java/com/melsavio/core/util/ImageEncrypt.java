package com.melsavio.core.util;

/**
 * Cipher of downloaded images: the first headLength bytes are XORed with a key stream made from
 * the two key halves (xorshift), so encrypting and decrypting are the same operation. Image
 * decoders cannot read a file whose header is scrambled.
 */
public class ImageEncrypt implements Encrypt {
    private final int headLength;
    private final int key0;
    private final int key1;

    public ImageEncrypt(int headLength, int key0, int key1) {
        this.headLength = headLength;
        this.key0 = key0;
        this.key1 = key1;
    }

    @Override
    public byte[] encrypt(byte[] data) {
        return xorHead(data);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return xorHead(data);
    }

    private byte[] xorHead(byte[] data) {
        if (data == null) {
            return null;
        }
        long state = ((long) key0 << 32) | (key1 & 0xFFFFFFFFL);
        if (state == 0) {
            state = 0x9E3779B97F4A7C15L;
        }
        int count = Math.min(headLength, data.length);
        for (int i = 0; i < count; i++) {
            state ^= state << 13;
            state ^= state >>> 7;
            state ^= state << 17;
            data[i] ^= (byte) state;
        }
        return data;
    }
}
