package com.melsavio.downloader.File;

import com.melsavio.downloader.DownloadException;
import com.melsavio.downloader.thread.BufferedRandomAccessFile;
import com.melsavio.downloader.thread.ByteArrayBuffer;
import com.melsavio.utils.ULog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Helper class which does all the file access. 
 */
public class FileAccess {
    /** The tag used to log to adb console. **/
    private static String TAG = FileAccess.class.getSimpleName();
    /** Buffer size used to read/write the file */
    private static int BUFFER_SIZE = 32 * 1024;
    /**
     * Buffer size for the random access file the data is written through.
     */
    private static int WRITE_BUFFER_SIZE = 32 * 1024;
    /** Set once writing should stop. */
    private volatile boolean stopped = false;
    /** The download file. **/
    private File file = null;
    /**
     * Receives the byte count of each written chunk, not a running total.
     */
    public interface ProgressListener {
        void onProgress(long size);
    }
    /**
     * File access that will be used to access the specified file.
     * 
     * @param file A File object that represents the download file/resource.
     */
    public FileAccess(File file) throws DownloadException {
        this.file = file;
    }

    /**
     * Writes a chunk of data to the download file 
     * 
     * @param writeChannel A FileChannel which used to write to the file.
     * @param buffer A byte[] which represents the chunk of data to write to the file.
     * @param offset The offset if write to the file.
     * @param size The size of the chunk of data. 
     * @return The size of the chunk of data that was written to the file.
     * @throws IOException
     */
    private int writeChunk(FileChannel writeChannel, 
            byte[] buffer, int offset, int size, ProgressListener progressListener) 
                    throws IOException {
        // A channel write may take fewer bytes than offered, and the count actually written is
        // returned. The listener is only told about positive counts.
        int count = writeChannel.write(ByteBuffer.wrap(buffer, offset, size));
        if (progressListener != null && count > 0) {
            progressListener.onProgress(count);
        }
        return count;
    }
    
    /**
     * Reads an InputStream into the given buffer and, once exactly totalLength bytes
     * were read, writes them to the file at the given offset.
     * 
     * @param inputStream The InputStream.
     * @param offset The offset in file.
     * @param progressListener The ProgressListener used to listen for the progress
     * @param totalLength The expected size of the data.
     * @param byteArrayBuffer The buffer collecting the data read.
     * @return The count of bytes written, the count read if nothing was written,
     *         -1 on failure or too much data, -2 if stopped.
     */
	public int writeStream(InputStream inputStream, Long offset, 
	    ProgressListener progressListener, long totalLength, ByteArrayBuffer byteArrayBuffer) {
		BufferedInputStream in = null;
		int returnCount = 0;
		BufferedRandomAccessFile raf = null;
		FileChannel writeChannel = null;
		try {
			in = new BufferedInputStream(inputStream, BUFFER_SIZE);
			raf = new BufferedRandomAccessFile(file, "rw", WRITE_BUFFER_SIZE);
			writeChannel = raf.getChannel();

			// offset is unboxed here, so a null offset throws inside the try and ends up in the
			// catch below.
			writeChannel.position(offset);
			
			byte[] buffer = new byte[BUFFER_SIZE];
			int size = 0; // size of the data read
			
			// Nothing reaches the file while reading. The whole body collects in byteArrayBuffer
			// and is written once the stream ends.
			while ((size = in.read(buffer)) != -1) {
				returnCount += size;
				byteArrayBuffer.append(buffer, 0, size);
				// The size check runs before the stop check. For example, totalLength 1000 with
				// 1024 bytes read clears the buffer and returns -1.
				if(byteArrayBuffer.length() > totalLength){
					byteArrayBuffer.clear();
					return -1;
				}
				// A stop returns -2 without clearing byteArrayBuffer, so it still holds what was
				// read so far.
				if (stopped)
					return -2;
			}
			
			byte[] data = byteArrayBuffer.toByteArray();
			byteArrayBuffer.clear();
			// A short body writes nothing and returns the count read. For example, 800 bytes of
			// 1000 returns 800 with the file untouched, so callers must compare the result with
			// totalLength.
			if (data != null && data.length == totalLength) {
				// got a total buffer of image successfully
				// write the data to sdcard
				returnCount = writeChunk(writeChannel, data, 0, data.length, progressListener);
			}
		}catch (Exception e) {
			// any failure while opening, reading or writing is reported as an error
			ULog.log(TAG + " writeTo", "now write have an exception:" + e.getLocalizedMessage());
			returnCount = -1;
		} finally {
			// close streams
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					ULog.log(TAG + " writeTo", "now write have an exception:" + e.getLocalizedMessage());
				}
			}

			// The channel is closed before the file it came from, and each close failure is only
			// logged.
			if (writeChannel != null) {
				try {
					writeChannel.close();
				} catch (Exception e) {
					ULog.log(TAG + " close filechannel", "now write have an exception:" + e.getLocalizedMessage());
				}
			}

			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
					ULog.log(TAG + " close file", "now write have an exception:" + e.getLocalizedMessage());
				}
			}
		}	
        return returnCount;
    }

    /**
     * Makes a running writeStream stop after its current read.
     */
    public void stop() {
        // There is no reset, so once stopped this instance returns -2 from every later writeStream
        // that reads at least one chunk without overflowing.
        this.stopped = true;
    }
}
