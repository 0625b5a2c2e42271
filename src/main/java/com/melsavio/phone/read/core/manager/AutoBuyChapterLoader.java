/*
 * Buys a list of chapters for one comic on a worker thread and reports a result code on the
 * handler's thread. loadData calls buy, which posts the chapter ids as a JSON array and copies the
 * new coin and reading-ticket balances into the stored user. After a successful buy it fetches the
 * comic's realtime data with a ReadBeanJsonRequest. A runnable posted to the handler then applies
 * that data to the shared ComicDetail, checks the lock on each requested chapter and calls the
 * listener.
 */
package com.melsavio.phone.read.core.manager;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.downloader.task.ChapterDownloader;
import com.melsavio.loader.entitys.SubscribeComicReturnData;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.models.BaseRespons;
import com.melsavio.models.UserEntity;
import com.melsavio.phone.read.core.model.Chapter;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.OkHttpUtils;
import com.melsavio.utils.event.SubscribeEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Buys chapters of a comic with auto-buy on, with coins (buyChapter/buy, act 2), then reloads the
 * comic's realtime data. The listener gets result 1 only when the server now lets the user read
 * every requested chapter; otherwise a negative code.
 */
public class AutoBuyChapterLoader extends BaseReadBeanLoader<List<Integer>> {

    private ComicPreLoadManager.AutoBuyLoadListener listener;
    private int comicId;
    private List<Integer> chapterIds;
    private ComicDetail comicDetail;
    /**
     * Written on the worker thread and read by cancelRequests from another thread, so each request
     * in flight can be aborted.
     */
    private volatile Call call;
    private volatile ReadBeanJsonRequest<ComicRealtimeReturnData> realtimeRequest;

    public AutoBuyChapterLoader(Context context, Handler handler, ComicPreLoadManager.AutoBuyLoadListener listener,
                                int comicId, int chapterId, ComicDetail comicDetail) {
        this(context, handler, listener, comicId, singleList(chapterId), comicDetail);
    }

    public AutoBuyChapterLoader(Context context, Handler handler, ComicPreLoadManager.AutoBuyLoadListener listener,
                                int comicId, List<Integer> chapterIds, ComicDetail comicDetail) {
        super(context, handler);
        this.listener = listener;
        this.comicId = comicId;
        // A private copy, so later changes to the caller's list affect neither the posted ids nor
        // the final lock check.
        this.chapterIds = new ArrayList<Integer>(chapterIds);
        this.comicDetail = comicDetail;
    }

    private static List<Integer> singleList(int chapterId) {
        List<Integer> list = new ArrayList<Integer>();
        list.add(chapterId);
        return list;
    }

    /**
     * Posts the purchase; returns 1 on success or a negative code.
     */
    private int buy() {
        if (U17UserCfg.getUser() == null) {
            // Returns before any network use when nobody is logged in.
            return -30004;
        }
        if (!ContextUtil.isNetworkConnected(context)) {
            return -30001;
        }
        Gson gson = new Gson();
        FormBody body = new FormBody.Builder()
                .add("comicId", String.valueOf(comicId))
                .add("chapter", gson.toJson(chapterIds))
                .build();
        Request request = new Request.Builder().url(U17NetCfg.getBuyChapterUrl(context, "2")).post(body).build();
        Response response = null;
        try {
            // Stored before the blocking execute so cancelRequests can abort it; the cancelled
            // call then throws, and the catch turns that into -30002.
            call = OkHttpUtils.getInstance().getClient().newCall(request);
            response = call.execute();
            if (response == null || !response.isSuccessful()) {
                return -30002;
            }
            BaseRespons<SubscribeComicReturnData> result = gson.fromJson(response.body().string(),
                    new TypeToken<BaseRespons<SubscribeComicReturnData>>() {
                    }.getType());
            if (result == null || result.code <= 0 || result.data == null) {
                return -30004;
            }
            // A negative stateCode from the server is passed on unchanged, so the listener sees
            // the server's own code rather than a generic one.
            if (result.data.stateCode < 0) {
                return result.data.stateCode;
            }
            SubscribeComicReturnData data = result.data.returnData;
            UserEntity user = U17UserCfg.getUser();
            // The stored user is fetched again because it may have changed during the request;
            // balances are updated only when the reply carries returnData.
            if (data != null && user != null) {
                user.setCoin(data.coin);
                user.setReadingTicket(data.reading_ticket);
                U17UserCfg.saveUser(user);
            }
            return 1;
        } catch (Exception e) {
            return -30002;
        } finally {
            // response is still null when newCall or execute threw, so only a received body is
            // closed.
            if (response != null) {
                response.body().close();
            }
        }
    }

    @Override
    protected void loadData() {
        int code = buy();
        ComicRealtimeReturnData realtimeData = null;
        // The realtime data is reloaded only after a successful buy; otherwise realtimeData stays
        // null and the code from buy is reported as it is.
        if (code == 1 && !isCancelled()) {
            realtimeRequest = new ReadBeanJsonRequest<ComicRealtimeReturnData>(context,
                    U17NetCfg.getComicRealtimeUrl(context, (long) comicId),
                    new TypeToken<BaseRespons<ComicRealtimeReturnData>>() {
                    });
            BaseResult<ComicRealtimeReturnData> result = realtimeRequest.download2();
            if (result.code == 1 && result.data != null) {
                realtimeData = result.data;
                realtimeData.setLocal(false);
            } else {
                // A failed reload replaces the code 1 with the request's negative code, or -30004,
                // even though the purchase itself went through.
                code = result.code < 0 ? result.code : -30004;
            }
        }
        // After a cancel nothing is posted, so the listener gets no callback.
        if (isCancelled()) {
            return;
        }
        final int buyCode = code;
        final ComicRealtimeReturnData newRealtime = realtimeData;
        // The ComicDetail is changed only inside this runnable, on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int resultCode = buyCode;
                if (newRealtime != null) {
                    ChapterDownloader.clearRealtimeCache(comicId);
                    if (comicDetail != null) {
                        comicDetail.setRealtimeData(newRealtime);
                        comicDetail.refreshData();
                        // For example, if buy returned 1 for chapters [101, 102] but 102 is still
                        // locked after the refresh, the result becomes -30004 and no
                        // SubscribeEvent is posted. Ids missing from the detail are skipped.
                        for (Integer chapterId : chapterIds) {
                            Chapter chapter = comicDetail.getChapterById(chapterId);
                            if (chapter != null && chapter.isLocked()) {
                                resultCode = -30004;
                                break;
                            }
                        }
                    }
                    if (resultCode == 1) {
                        EventBus.getDefault().post(new SubscribeEvent());
                    }
                }
                // Checked again because cancel can happen after the post but before this runs.
                if (!isCancelled() && listener != null) {
                    listener.onAutoBuyResult(comicId, resultCode, chapterIds);
                }
            }
        });
    }

    @Override
    protected void cancelRequests() {
        // Read into a local once, so the null check and cancel use the same reference.
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        ReadBeanJsonRequest<ComicRealtimeReturnData> r = realtimeRequest;
        if (r != null) {
            r.cancel();
        }
    }
}
