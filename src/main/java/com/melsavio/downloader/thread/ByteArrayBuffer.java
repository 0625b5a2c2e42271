/*
 * Collects bytes in an array that grows as needed. append copies slices in, growing to double the
 * capacity or to the exact size needed, whichever is larger. clear resets the length but keeps the
 * array, and toByteArray copies out only the filled part.
 */
package com.melsavio.downloader.thread;

/**
 * A growable byte buffer that collects one block of downloaded data before it is written.
 */
public class ByteArrayBuffer {
    private byte[] buffer;
    private int len;

    public ByteArrayBuffer(int capacity) {
        buffer = new byte[Math.max(capacity, 0)];
    }

    public void append(byte[] b, int off, int count) {
        // A null array or a non-positive count is ignored rather than rejected.
        if (b == null || count <= 0) {
            return;
        }
        if (off < 0 || off + count > b.length) {
            throw new IndexOutOfBoundsException("off: " + off + " count: " + count + " length: " + b.length);
        }
        int newLen = len + count;
        if (newLen > buffer.length) {
            // For example, a capacity of 4, a length of 3 and a count of 6 gives max(8, 9) = 9. A
            // capacity of 0 grows to exactly the size needed.
            byte[] grown = new byte[Math.max(buffer.length << 1, newLen)];
            System.arraycopy(buffer, 0, grown, 0, len);
            buffer = grown;
        }
        System.arraycopy(b, off, buffer, len, count);
        len = newLen;
    }

    public int length() {
        return len;
    }

    public void clear() {
        // Old bytes remain in the array but are overwritten by later appends and are never
        // returned.
        len = 0;
    }

    public byte[] toByteArray() {
        byte[] data = new byte[len];
        System.arraycopy(buffer, 0, data, 0, len);
        return data;
    }
}
