/*
 * Downloads one thread's byte range of a file with OkHttp and writes it into place through
 * FileAccess. download validates the DbThreadInfo, sends a GET with a Range header, requires the
 * reported length to match the range exactly, then streams the body to the file from startBytes.
 * The ChildDownloader is told of start, finish or error. Errors go through handleError, which
 * re-runs download after a timeout while the ChildDownloader allows retries. cancel can come from
 * another thread: it cancels the call, stops FileAccess and silences later errors.
 */
package com.melsavio.downloader.http;

import android.content.Context;
import android.os.SystemClock;

import com.melsavio.configs.U17AppCfg;
import com.melsavio.downloader.File.FileAccess;
import com.melsavio.downloader.thread.ByteArrayBuffer;
import com.melsavio.downloader.thread.ChildDownloader;
import com.melsavio.downloader.thread.DbThreadInfo;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.HttpExceptionHandler;
import com.melsavio.utils.OkHttpUtils;

import java.net.SocketException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载文件的请求类
 *
 */
public class OKHttpFileBreakPointRequest extends AbstractFileRequest {

	private static final String TAG = OKHttpFileBreakPointRequest.class.getSimpleName();

	private static final boolean DEBUG = false;

	private Context context;

	private DbThreadInfo threadInfo;

	private ChildDownloader childDownloader;

	private FileAccess fileAccess;

	/**
	 * Volatile so the flag set by cancel is seen by the downloading thread.
	 */
	private volatile boolean cancelled = false;

	private Request request;

	private volatile Call call;

	private FileAccess.ProgressListener progressListener;

	private ByteArrayBuffer buffer;

	public OKHttpFileBreakPointRequest(Context context,
									   DbThreadInfo dbThreadInfo, FileAccess fileAccess,
									   ChildDownloader childDownloader, FileAccess.ProgressListener progressListener,ByteArrayBuffer byteArrayBuffer) {
		this.context = context;
		this.threadInfo = dbThreadInfo;
		this.fileAccess = fileAccess;
		this.progressListener = progressListener;
		this.childDownloader = childDownloader;
		this.buffer = byteArrayBuffer;
	}


	/**
	 * Returns the builder unchanged; buildRequest passes through it before adding the Range and
	 * Connection headers.
	 */
	private Request.Builder configureRequest(Request.Builder requestBuilder) {
		return requestBuilder;
	}

	/**
	 * Each failed check reports through handleError and returns false: -6 for a null info, a
	 * negative start or a start past the end, -101 when offline.
	 */
	private boolean checkThreadInfo(DbThreadInfo dbThreadInfo) {
		if (dbThreadInfo == null) {
			handleError(-6, "DbThreadInfo:null ");
		} else if (dbThreadInfo.getStartBytes() < 0) {
			handleError(-6, "DbThreadInfo:startBytes < 0 ");
		} else if (dbThreadInfo.getStartBytes() > dbThreadInfo.getEndBytes()) {
			handleError(-6, "DbThreadInfo:startBytes > 0 ");
		} else if (!ContextUtil.isNetworkConnected(context)) {
			handleError(-101, "网络已经断开");
		} else {
			return true;
		}

		return false;
	}

	/**
	 * Inclusive byte range: start 100 and end 199 give "bytes=100-199". When end is before
	 * start, the range is left open, as in "bytes=100-".
	 */
	private String getRangeHeader() {
		String range = "bytes=" + threadInfo.getStartBytes() + "-";
		String result = range;
		if (threadInfo.getEndBytes() >= threadInfo.getStartBytes()) {
			result = range + threadInfo.getEndBytes();
		}
		return result;
	}

	@Override
	public int download() {

		// Returns -1 only for a rejected DbThreadInfo or a length mismatch; every other outcome,
		// errors included, returns 0 and is reported through childDownloader.
		if (!checkThreadInfo(threadInfo)) {
			return -1;
		}

		long timeBegin = 0;
		if (U17AppCfg.DEBUG) {
			timeBegin = SystemClock.elapsedRealtime();
		}

		request = buildRequest();

		OkHttpClient client = OkHttpUtils.getInstance().getClient();

		call = client.newCall(request);
		// A cancel before the call object existed could not reach it, so this check keeps the
		// request from being sent.
		if (cancelled) {
			return 0;
		}

		Response response = null;
		try {
			response = call.execute();
			if (response != null && response.isSuccessful()) {

				 long totalBytes = response.body().contentLength();

				// The range is inclusive, so start 100 and end 199 must bring exactly 100 bytes;
				// an unknown length, which OkHttp gives as -1, also fails here.
				if (totalBytes != threadInfo.getEndBytes()-threadInfo.getStartBytes() +1) {

					handleError(-9, "data error");
					if(response!=null){
						try {
							response.body().close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return -1;
				}
				childDownloader.onStart();

				// The return is compared with totalBytes: -1 becomes error -201, -2 passes with no
				// report, the full count finishes the thread and any other count is error -9.
				int isReceiveData = this.fileAccess.writeStream(
						response.body().byteStream(), threadInfo.getStartBytes(), progressListener,
						totalBytes, this.buffer);
				if (isReceiveData == -1) {
					handleError(-201, "receive data failed");
				} else if (isReceiveData == -2) {
				} else if (isReceiveData == totalBytes) {
					childDownloader.onFinished();
				} else {
					handleError(-9, "data");
				}

				if(response!=null){
					try {
						response.body().close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return 0;

			} else {

				handleError(-103, "response error");
				if(null != response) {
					response.body().close();
				}
				return 0;
			}

		} catch (Exception e) {


			if (U17AppCfg.DEBUG) {

				int code = -1;
				if(response!=null){
					code = response.code();
				}
				long timeEnd = SystemClock.elapsedRealtime();
				HttpExceptionHandler.getInstance(null).reportHttpException(e, code, request.url().toString(), timeEnd-timeBegin, ContextUtil.getCurrentDateTime());
			}

			// an exception before a response is received is reported as a timeout
			if (response != null) {
				// Once a response has arrived, socket timeouts and socket errors still count as
				// timeouts and so may be retried; other exceptions end with -100 and the exception
				// message.
				if (e instanceof SocketTimeoutException || e instanceof SocketException) {
					handleError(-102, "time out exception");
				} else {
					handleError(-100, e.getMessage());
				}
			} else {
				handleError(-102, "time out exception");
			}

			if(null != response) {
				try {
					response.body().close();
				} catch (Exception closeException) {
					closeException.printStackTrace();
				}
			}

		}


		return 0;
	}

	/**
	 * -102 retries by calling download again on this thread while canRetry allows. Once retries
	 * run out, the timeout goes to childDownloader.onError like all other codes, and
	 * nothing is reported after cancel.
	 */
	void handleError(int errorNo, String message) {

		if(cancelled)return;
		switch (errorNo) {

		// The retry runs download inside this call, so each retry nests one level deeper on the
		// stack until an attempt ends without a timeout or canRetry refuses.
		case -102: {
			// 如果是网络超时，不结束当前线程，继续进行下载
			if (this.childDownloader.canRetry()) {
				// retry immediately
				download();
			} else {
				childDownloader.onError(errorNo);
			}
			break;

		}
		default: {
			childDownloader.onError(errorNo);
			break;
		}

		}
	}

	@Override
	public void cancel() {
		// The flag is set first so that an error raised by the cancelled call or the stopped write
		// is dropped by handleError.
		this.cancelled = true;
		if (call != null) {
			call.cancel();
		}

		if(fileAccess!=null) {
			fileAccess.stop();
		}
	}

	/**
	 * The Range header comes from getRangeHeader, and Connection: close asks the server not to
	 * keep the socket open.
	 */
	protected Request buildRequest(){
		Request.Builder builder = new Request.Builder().url(threadInfo.getUrl());
		builder = configureRequest(builder);
		builder = builder.addHeader(
				"Range",
				getRangeHeader()).addHeader("Connection","close");
		return builder.build();
	}
}
