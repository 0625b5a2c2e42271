/*
 * Performs one blocking HTTP GET for a JSON endpoint and turns the reply into a BaseResult holding
 * a numeric code, a message and the parsed data. The constructor prepares a Gson with a custom
 * ChapterImageInfo deserializer, together with the generic response type. download2 checks
 * connectivity and arguments, builds the request, runs it on the shared cached OkHttp client and
 * maps each outcome to a code, catching exceptions and out-of-memory errors. cancel works both
 * before the call exists, through the flag, and while it runs.
 */
package com.melsavio.phone.read.core.manager;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.downloader.ChapterImageInfoDeserializer;
import com.melsavio.loader.entitys.comic.ChapterImageInfo;
import com.melsavio.models.BaseRespons;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.HttpExceptionHandler;
import com.melsavio.utils.OkHttpUtils;
import com.melsavio.utils.ULog;

import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ReadBeanJsonRequest<T> {
    public static final int RETRY_COUNT = 3;
    public static final int CONNECT_TIMEOUT = 20000;
    public static final int READ_TIMEOUT = 20000;
    private static final boolean DEBUG = true;
    private static final String TAG = ReadBeanJsonRequest.class.getSimpleName();
    private TypeToken<BaseRespons<T>> tToken;
    private boolean cancelled = false;
    private String url = "";
    private Context context;
    private GsonBuilder gsonBuilder;
    private Gson gson;
    private Call call;
    private Request request;

    public ReadBeanJsonRequest(Context context, String url, TypeToken<BaseRespons<T>> tToken) {
        this.context = context;
        this.url = url;
        gsonBuilder = new GsonBuilder();
        // Every ChapterImageInfo in a response is parsed through ChapterImageInfoDeserializer
        // instead of Gson's default reflection.
        gsonBuilder.registerTypeAdapter(ChapterImageInfo.class, new ChapterImageInfoDeserializer());
        gson = gsonBuilder.create();
        this.tToken = tToken;
    }

    private Request.Builder addHeaders(Request.Builder builder) {
        return builder.addHeader("Accept", "***/*//*//**//*").addHeader("Accept-Language", "zh-CN").addHeader("Charset", "UTF-8")
                .addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; " + ".NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR " + "" +
                        "3.0.4506" +
                        ".2152; .NET CLR 3.5.30729)").addHeader("Connection", "Keep-Alive");
    }

    /**
     * Result codes are 1 for success, -30001 for no network, -30002 for a non-2xx reply or a
     * socket timeout or error, and -30004 for bad arguments, a server code <= 0, out of memory or
     * any other exception. A negative server stateCode is passed through with its message and
     * data.
     */
    public BaseResult<T> download2() {
        BaseResult<T> result = new BaseResult<T>();
        if (!ContextUtil.isNetworkConnected(context)) {
            result.code = -30001;
            result.message = "连网失败，请重试";
        } else if (TextUtils.isEmpty(url) || tToken == null) {
            result.code = -30004;
            result.message = "参数异常";
        } else {
            long ts = 0;
            long ts1 = System.currentTimeMillis();
            ULog.debug(TAG, "download:" + url);
            if (U17AppCfg.netMonitorEnabled) {
                ts = SystemClock.elapsedRealtime();
            }

            request = buildRequest();
            call = OkHttpUtils.getInstance().getCachedClient().newCall(request);
            // This covers a cancel that arrived before the call existed. OkHttp then makes execute
            // throw an IOException, which the generic catch turns into -30004.
            if (cancelled) {
                call.cancel();
            }
            Response response = null;
            try {
                response = call.execute();
                // response exists
                if (response != null && response.isSuccessful()) {
                    String content = response.body().string();
                    Type type = tToken.getType();
                    // A body that does not parse to a BaseRespons leaves code and data unset. A
                    // response with null data throws a NullPointerException below, which is caught
                    // as -30004.
                    Object obj = gson.fromJson(content, type);
                    if (obj instanceof BaseRespons) {

                        BaseRespons<T> bt = (BaseRespons<T>) obj;
                        if (bt.code <= 0) { // 远程服务器（java）异常等
                            result.code = -30004;
                        } else { // code > 0
                            if (bt.data.stateCode < 0) {
                                result.code = bt.data.stateCode;
                                result.message = bt.message;
                                result.data = bt.data.returnData;//
                            } else {
                                result.code = 1;
                                result.data = bt.data.returnData;
                                // fromNetwork is set only when the reply actually went over the
                                // network with status 200; a reply served wholly from the client's
                                // cache has no network response.
                                Response nr = response.networkResponse();
                                if (nr != null && nr.code() == 200) {
                                    result.fromNetwork = true;
                                }
                            }
                        }
                    }
                    ULog.debug(TAG + " download()", "normal response:" + String.valueOf(response));
                } else {
                    result.code = -30002;
                    ULog.debug(TAG + " download()", "error response:" + String.valueOf(response));
                }

            } catch (OutOfMemoryError e2) {
                result.code = -30004;
            } catch (Exception e) {
                if (U17AppCfg.netMonitorEnabled) {
                    // The elapsed time relies on ts, which is set only when netMonitorEnabled is
                    // true, matching this guard.
                    HttpExceptionHandler.getInstance(null).reportHttpException(e, response == null ? -1 : response.code(), request.url().toString(),
                            SystemClock.elapsedRealtime() - ts, ContextUtil.getCurrentDateTime());
                }
                e.printStackTrace();
                if (e instanceof SocketTimeoutException || e instanceof SocketException) {
                    result.code = -30002;
                    result.message = "网络超时，请重试";
                } else {
                    result.code = -30004;
                }
            } finally {
                // The body is closed on every path that got a response, including after string()
                // consumed it, so the connection is released.
                if (response != null) {
                    response.body().close();
                }
            }
            ULog.debug(TAG, "download:" + url + ",use time:" + (System.currentTimeMillis() - ts1));
        }

        return result;
    }

    public void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }

    }

    protected Request buildRequest() {
        // An empty CacheControl adds no directives, so the cached client follows the server's
        // caching headers. Connection: close asks for the socket not to be kept open. The method
        // is protected so a subclass can change the request.
        return new Request.Builder().cacheControl(new CacheControl.Builder().build()).url(url).header("Connection", "close").get().build();
    }

}
