/*
 * Buffers writes to a RandomAccessFile in memory. Pending bytes are pushed to the file when the
 * buffer would overflow and before any seek, length query or close. This ensures the file's real
 * position covers all earlier writes before it moves. getFilePointer adds the pending count, so
 * callers see the logical position as if every write had already reached disk.
 */
package com.melsavio.downloader.thread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile whose write calls are collected in a buffer of the given size and written out
 * when it fills, on seek and on close.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

    private final byte[] writeBuffer;
    /**
     * Number of pending bytes at the start of writeBuffer, always between 0 and the buffer length.
     */
    private int count;

    public BufferedRandomAccessFile(File file, String mode, int bufferSize) throws FileNotFoundException {
        super(file, mode);
        writeBuffer = new byte[Math.max(bufferSize, 1)];
    }

    private void flushBuffer() throws IOException {
        if (count > 0) {
            super.write(writeBuffer, 0, count);
            count = 0;
        }
    }

    @Override
    public void write(int b) throws IOException {
        if (count >= writeBuffer.length) {
            flushBuffer();
        }
        writeBuffer[count++] = (byte) b;
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // A write at least as large as the buffer first flushes the pending bytes, so file order
        // is kept, and then goes straight to the file.
        if (len >= writeBuffer.length) {
            flushBuffer();
            super.write(b, off, len);
            return;
        }
        // For example, with a buffer of 8, a count of 5 and a len of 4, the data would not fit, so
        // the 5 pending bytes are flushed and the 4 new bytes start at 0.
        if (len > writeBuffer.length - count) {
            flushBuffer();
        }
        System.arraycopy(b, off, writeBuffer, count, len);
        count += len;
    }

    public void flush() throws IOException {
        flushBuffer();
    }

    @Override
    public void seek(long pos) throws IOException {
        flushBuffer();
        super.seek(pos);
    }

    @Override
    public long getFilePointer() throws IOException {
        return super.getFilePointer() + count;
    }

    @Override
    public long length() throws IOException {
        flushBuffer();
        return super.length();
    }

    @Override
    public void close() throws IOException {
        try {
            flushBuffer();
        } finally {
            // The file is closed even if the final flush throws.
            super.close();
        }
    }
}
