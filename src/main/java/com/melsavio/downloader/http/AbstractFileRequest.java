/*
 * Base contract for file downloads: download returns an int result, cancel stops it, and
 * RequestListener reports completion, progress and errors.
 */
package com.melsavio.downloader.http;

/**
 * 下载文件的基类
 *
 */
public abstract class AbstractFileRequest {

	public static final int CONNECT_TIMEOUT = 20 * 1000;

	public static final int READ_TIMEOUT = 20 * 1000;

	public static final int MAX_RETRY_COUNT = 3;

	public abstract int download();

	public abstract void cancel();

	public interface RequestListener {

		void onComplete();

		void onProgress(int increasedBytes, int totalBytes);

		void onError(int errorNo, String message);

	}
}
