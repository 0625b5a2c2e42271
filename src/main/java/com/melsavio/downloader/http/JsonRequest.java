/*
 * Fetches one JSON document over OkHttp and unwraps it. execute checks the URL, type token and
 * network, sends a GET with caching disabled, parses the body with Gson into BaseRespons<T> and
 * keeps its data.returnData as the result. Each failure becomes a negative error code passed to
 * the owning AbstractDownloader's handleErrorCode, without the message text. cancel may come from
 * another thread and stops both the pending call and any later error report.
 */
package com.melsavio.downloader.http;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.downloader.task.AbstractDownloader;
import com.melsavio.models.BaseRespons;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.HttpExceptionHandler;
import com.melsavio.utils.OkHttpUtils;

import java.net.SocketException;
import java.net.SocketTimeoutException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JsonRequest<T> extends AbstractJsonRequest {

    private static final String TAG = JsonRequest.class.getSimpleName();

    private static final boolean DEBUG = false;

    private Context context;

    private String url = "";

    private Gson gson;

    private TypeToken<BaseRespons<T>> typeToken;

    private Request request;

    /**
     * Volatile so cancel on another thread sees the call created in execute.
     */
    private volatile Call call;

    private T result;

    private AbstractDownloader downloader;

    /**
     * Once set, notifyFailure drops every report.
     */
    public volatile boolean cancelled = false;

    public JsonRequest(Context context, String url, TypeToken<BaseRespons<T>> typeToken,
                       AbstractDownloader downloader) {
        this.context = context;
        this.url = url;
        gson = new Gson();
        this.typeToken = typeToken;
        this.downloader = downloader;
    }

    /**
     * 添加请求头
     */
    private Request.Builder addHeaders(Request.Builder requestBuilder) {
        return requestBuilder
                .header("Accept", "***/*//*//**//*")
                .header("Accept-Language", "zh-CN")
                .header("Charset","UTF-8")
                .header(
                        "User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; "
                                + ".NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR "
                                + "3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)")
                .header("Connection", "Keep-Alive");
    }

    /**
     * Only the error number reaches the downloader; message is ignored, and nothing happens once
     * cancelled or without a downloader.
     */
    private void notifyFailure(int errorNo, String message) {
        if(cancelled)return;
        if (downloader != null) {
            downloader.handleErrorCode(errorNo);
        }
    }

    /**
     * A missing URL or type token gives -10 and no network gives -101; each path reports once and
     * returns false.
     */
    private boolean checkPreconditions() {
        if (TextUtils.isEmpty(url) || typeToken == null) {
            notifyFailure(-10, "参数为null");
            return false;
        }
        if (!ContextUtil.isNetworkConnected(context)) {
            notifyFailure(-101, "网络已经断开");
            return false;
        }
        return true;
    }

    @Override
    public void execute() {
        if (!checkPreconditions()) {
            return;
        }
        Response response = null;
        long timeBegin = 0;
        if (U17AppCfg.DEBUG) {
            timeBegin = SystemClock.elapsedRealtime();
        }
            request = buildRequest();
            OkHttpClient client = OkHttpUtils.getInstance().getClient();
            call = client.newCall(request);
            // A cancel that arrived before the call object existed could not cancel it, so this
            // check keeps the request from being sent.
            if (cancelled) {
                return;
            }
        try {
            response = call.execute();

            if (response != null && response.isSuccessful()) {
                String jsonData = response.body().string();
                Object object = this.gson.fromJson(jsonData, typeToken.getType()
                );
                // An empty body parses to null and fails this check, so no error is reported and
                // result keeps its old value.
                if (object instanceof BaseRespons) {
                    BaseRespons<T> responseData = (BaseRespons<T>) object;
                    // A response code of 0 or below gives -103 and a negative data.stateCode gives
                    // -100; result is not set in either case.
                    if (responseData.code <= 0) {
                        notifyFailure(-103, "");
                        response.body().close();
                        return;
                    }
                    if (responseData.data.stateCode < 0) {
                        notifyFailure(-100, "");
                        response.body().close();
                        return;
                    }
                    result = responseData.data.returnData;
                }
                if (null != response) {
                    response.body().close();
                }
            } else {
                notifyFailure(-103, "response error");
                if (null != response) {
                    response.body().close();
                }
            }
        } catch (Exception e) {
            // Any exception, including the one OkHttp throws for a cancelled call, reports -103,
            // which notifyFailure drops after cancel. Only when U17AppCfg.DEBUG is set is it also
            // sent to HttpExceptionHandler and a timeout reported again as -102, so the downloader
            // can receive two codes.
            notifyFailure(-103, "response error");
            if (U17AppCfg.DEBUG) {
                if (response != null) {
                    long timeEnd = SystemClock.elapsedRealtime();
                    HttpExceptionHandler.getInstance(null).reportHttpException(e, response.code(), request.url().toString(), timeEnd - timeBegin, ContextUtil.getCurrentDateTime());
                }
                if (e instanceof SocketTimeoutException) {
                    notifyFailure(-102, "time out exception");
                    if (null != response) {
                        response.body().close();
                    }
                }
            }
        }
    }

    @Override
    public void cancel() {
        this.cancelled = true;
        if (call!=null) {
            call.cancel();
        }
    }

    /**
     * Null until a successful execute stores data.returnData.
     */
    public T getResult() {
        return result;
    }

    /**
     * noStore keeps OkHttp from caching the response, and Connection: close asks the server not to
     * keep the socket open.
     */
    protected Request buildRequest() {
        Request.Builder builder = new Request.Builder().cacheControl(new CacheControl.Builder().noStore().build()).url(url);
            builder.header("Connection", "close");
        Request request = builder.get().build();
        return request;
    }

}
