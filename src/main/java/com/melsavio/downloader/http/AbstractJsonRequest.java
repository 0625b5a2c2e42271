/*
 * Base contract for JSON requests: execute runs one, cancel stops it; timeout and retry constants
 * are shared.
 */
package com.melsavio.downloader.http;

/**
 * json请求基类
 */
public abstract class AbstractJsonRequest {

	public static final int CONNECT_TIMEOUT = 20 * 1000;

	public static final int READ_TIMEOUT = 20 * 1000;

	public static final int MAX_RETRY_COUNT = 3;

	public abstract void execute();

	public abstract void cancel();

}
