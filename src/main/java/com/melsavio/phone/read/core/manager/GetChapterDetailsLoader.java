/*
 * Builds the list of wrapped chapter details for one comic and passes it, or an error code, to a
 * listener through the inherited handler. onLoad first calls collectChapterDetails, which pairs
 * each chapter with cached chapter data, but only for chapters whose download zip task has status
 * 1. If that yields nothing, fillWithoutChapterInfo wraps every chapter with no chapter data
 * instead. A per-comic chapter ad from loadChapterAd is then appended, and deliverResult posts the
 * outcome. Cancellation is checked between steps, and onCancel aborts the list and ad requests if
 * they are in flight.
 */
package com.melsavio.phone.read.core.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbComicInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.Downloader;
import com.melsavio.loader.entitys.comic.ChapterAdEntity;
import com.melsavio.loader.entitys.comic.ChapterInfo;
import com.melsavio.loader.entitys.old.OChapterImageList;
import com.melsavio.models.BaseRespons;
import com.melsavio.phone.read.core.model.Chapter;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.phone.read.core.model.WrappedChapterDetail;
import com.melsavio.utils.ULog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 章节详情获取
 * -5：表示最后一话广告
 */
public class GetChapterDetailsLoader extends BaseChapterDetailLoader<List<WrappedChapterDetail>> {

    /**
     * Receives the posted results; when null, deliverResult returns without posting anything.
     */
    private ComicPreLoadManager.ChapterDetailLoadListener listener;
    private ComicDetail comicDetail;
    private ReadBeanJsonRequest<List<ChapterInfo>> chapterListRequest;
    private ReadBeanJsonRequest<ChapterAdEntity> adRequest;
    /**
     * Only used by onLoad, which stores it on comicDetail as the start index of the loaded
     * chapters.
     */
    private int chapterIndex;

    private static final String TAG = GetChapterDetailsLoader.class.getSimpleName();
    private static final boolean DEBUG = false;


    public GetChapterDetailsLoader(Context applicationContext, Handler runOnWorkThreadHandler, int chapterIndex,
                                   ComicPreLoadManager.ChapterDetailLoadListener listener, ComicDetail comicDetail) {
        super(applicationContext, runOnWorkThreadHandler);
        this.comicDetail = comicDetail;
        this.chapterIndex = chapterIndex;
        // Sets the inherited comicId field, which fetchChapterInfo and loadChapterList use to
        // build their request URLs.
        this.comicId = comicDetail.getComicId();
        this.listener = listener;
    }

    /**
     * 获取单前章节信息
     *
     * @param chapterId 章节Id
     * @return 章节信息
     */
    private ChapterInfo fetchChapterInfo(int chapterId) {
        // Downloads one chapter's data synchronously; returns null if the request gives no result
        // or the loader was cancelled meanwhile.
        ChapterInfo chapterInfo = null;
        String url = U17NetCfg.getChapterDetailUrl(Downloader.getInstance().getContext(), this.comicId, (long) chapterId);
        TypeToken<BaseRespons<ChapterInfo>> typeToken = new TypeToken<BaseRespons<ChapterInfo>>() {
        };
        ReadBeanJsonRequest request = new ReadBeanJsonRequest<ChapterInfo>(Downloader.getInstance().getContext(), url, typeToken);
        BaseResult<ChapterInfo> result = request.download2();
        if (!isCancelled() && result != null) {
            chapterInfo = result.data;
        }
        return chapterInfo;
    }

    /**
     * A null result or a negative code goes to onChapterDetailError; any other code, 0 included,
     * goes to onChapterDetailsLoaded with the data and a false flag.
     */
    private void deliverResult(final BaseResult<List<WrappedChapterDetail>> result) {
        if (listener == null || isCancelled()) {
            return;
        }

        if (result == null || result.code < 0) {
            // A null result has no code or message of its own, so it is reported as -30004 with an
            // empty message.
            final int code = result == null ? -30004 : result.code;
            final String message = result == null ? "" : result.message;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onChapterDetailError(code, message);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onChapterDetailsLoaded(result.data, false);
                }
            });
        }

    }

    /**
     * 按章节列表封装章节详情
     *
     * @param task    章节信息，可为空
     * @param details 章节列表
     * @param result  返回的结果
     */
    private void fillChapterDetails(List<ChapterInfo> task, SparseArray<Chapter> details, BaseResult<List<WrappedChapterDetail>> result) {
        // With no chapters, data is set to null and result.code is left as it was. Otherwise the
        // chapter data is indexed by chapter id, and a later entry with the same id replaces an
        // earlier one.
        if (DataTypeUtils.isEmpty(details)) {
            result.data = null;
        } else {
            SparseArray<ChapterInfo> cache = new SparseArray<>();
            if (!DataTypeUtils.isEmpty(task)) {
                for (ChapterInfo chapterInfo : task) {
                    cache.put(chapterInfo.getChapterId(), chapterInfo);
                }
            }

            List<WrappedChapterDetail> chapterDetails = new ArrayList<>();
            // SparseArray iterates in ascending key order, so the output follows the chapter keys.
            // A chapter with no matching entry is wrapped with null data.
            for (int i = 0; i < details.size(); i++) {
                Chapter chapterDetail = details.valueAt(i);
                ChapterInfo cachedInfo = cache.get(chapterDetail.getChapterId());
                WrappedChapterDetail detail = wrapChapter(cachedInfo, chapterDetail, false, false);
                chapterDetails.add(detail);
            }

            // Any non-empty chapter list counts as success here, even when no chapter data
            // matched.
            result.code = 1;
            result.data = chapterDetails;
        }
    }

    /**
     * Deprecated
     * 返回一个章节列表
     *
     * @param result 返回的结果
     */
    @Deprecated
    private void loadChapterList(BaseResult<List<WrappedChapterDetail>> result) {
        // Fetches the full chapter list. A code of 0 or below copies its code and message into
        // result. A positive code sets code 1 and fills details only when data is present, so null
        // data is still posted as success.
        String url = U17NetCfg.getChapterListUrl(Downloader.getInstance().getContext(), comicId);
        TypeToken<BaseRespons<List<ChapterInfo>>> typeToken = new TypeToken<BaseRespons<List<ChapterInfo>>>() {
        };
        chapterListRequest = new ReadBeanJsonRequest<List<ChapterInfo>>(Downloader.getInstance().getContext(), url, typeToken);

        BaseResult<List<ChapterInfo>> listBaseResult = chapterListRequest.download2();
        // Delivery is skipped entirely once cancelled.
        if (!isCancelled()) {
            if (listBaseResult.code <= 0) {
                result.code = listBaseResult.code;
                result.message = listBaseResult.message;
            } else {
                result.code = 1;
                if (listBaseResult.data != null){
                    fillChapterDetails(listBaseResult.data, comicDetail.getChapters(), result);
                }
            }
            deliverResult(result);
        }
    }

    /**
     * Fallback used by onLoad: wraps every chapter with null chapter data. When cancelled, result
     * is left untouched.
     */
    private void fillWithoutChapterInfo(BaseResult<List<WrappedChapterDetail>> result) {
        if (!isCancelled()) {
            fillChapterDetails((List<ChapterInfo>) null, comicDetail.getChapters(), result);
        }
    }

    /**
     * Returns null in several cases: there are no chapter tasks, no zip tasks with status 1, or no
     * comic info row; the comic has no chapters; or the loader is cancelled during the loop. A
     * chapter counts as downloaded only if its task's zip task is present and has status 1.
     */
    private List<WrappedChapterDetail> collectChapterDetails() {
        long comicId = comicDetail.getComicId();
        HashMap<Long, DbChapterTaskInfo> tasks = chapterTaskHelper.getChapterMapByChapterId(comicId);
        HashMap<String, DbZipTask> zipTasks = zipTaskHelper.getZipTaskMapByGroupAndStatus(comicId, new Integer[]{1});
        DbComicInfo comicInfo = comicInfoHelper.getComicInfo(comicId);
        List<WrappedChapterDetail> chapterDetails;
        if (DataTypeUtils.isEmpty(tasks) || DataTypeUtils.isEmpty(zipTasks) || comicInfo == null) {
            chapterDetails = null;
        } else {
            SparseArray<Chapter> details = comicDetail.getChapters();
            if (DataTypeUtils.isEmpty(details)) {
                chapterDetails = null;
            } else {
                chapterDetails = new ArrayList<>();
                for (int i = 0; i < details.size(); i++) {
                    Chapter chapterDetail = details.valueAt(i);
                    // Cancelling mid-loop discards the partly built list rather than returning it.
                    if (isCancelled()) {
                        return null;
                    }
                    long chapterId = chapterDetail.getChapterId();
                    DbChapterTaskInfo task = tasks.get(chapterId);
                    boolean isDownloaded = false;
                    if (task != null) {
                        DbZipTask zipTask = zipTasks.get(task.getTaskId());
                        isDownloaded = zipTask != null && zipTask.getStatus() == 1;
                    }

                    // First source: a ChapterInfo cached under the chapter id string. If found and
                    // the chapter is downloaded, it is wrapped with load type 300 and the chapter
                    // is done.
                    ChapterInfo info = cache.contains(chapterId + "", ChapterInfo.class) ? cache.get( chapterId + "", ChapterInfo.class) : null;
                    if ( info!= null && isDownloaded ) {
                        info.setFrom(0);
                        WrappedChapterDetail wrappedDetail = wrapChapter(info, chapterDetail, false, isDownloaded);
                        if (wrappedDetail != null) {
                            wrappedDetail.setLoadType(300);
                            chapterDetails.add(wrappedDetail);
                        }
                        continue;
                    }

                    // Second source: an image list cached under the same key. When present, it is
                    // converted and replaces any info found above.
                    OChapterImageList imageList = cache.contains(chapterId + "", OChapterImageList.class) ?
                            cache.get( chapterId + "", OChapterImageList.class) : null;
                    if(imageList != null){
                        info = imageList.convertChapterInfo();
                    }

                    // The converted data is used only for downloaded chapters and gets load type
                    // 200. A null wrap adds nothing, and fillEmpty below is then false.
                    if(info != null && isDownloaded){
                        info.setFrom(0);
                        WrappedChapterDetail wrappedDetail = wrapChapter(info, comicDetail.getChapter((int) chapterId), false, isDownloaded);
                        if (wrappedDetail != null) {
                            wrappedDetail.setLoadType(200);
                            chapterDetails.add(wrappedDetail);
                        }
                    }


                    // Exactly one of the branches at 209 and 219 runs, and the first lookup
                    // continues past both. So each chapter adds at most one entry, and a chapter
                    // with no data or no download is always added with null data.
                    boolean fillEmpty = ( info == null || !isDownloaded );
                    if(fillEmpty){
                        Chapter c = comicDetail.getChapter((int)chapterId);
                        prepareChapter(comicDetail, c);
                        chapterDetails.add(wrapChapter((ChapterInfo) null, c, false, false));
                    }
                }
            }
        }

        return chapterDetails;
    }

    @Override
    protected void onCancel() {
        if (chapterListRequest != null) {
            chapterListRequest.cancel();
        }
        if (adRequest != null) {
            adRequest.cancel();
        }
    }


    @Override
    protected void onLoad() {
        // Steps: collect local details, fall back to bare chapters, set the start index, append
        // the ad, then post.
        BaseResult<List<WrappedChapterDetail>> loadResult = new BaseResult<>();
        //1.根据当前的漫画信息获取章节列表
        if(comicDetail == null){
            loadResult.code = -30004;
            loadResult.message = "";
        }
        List<WrappedChapterDetail> details = collectChapterDetails();
        // A null list from collectChapterDetails counts as zero entries and triggers the fallback.
        int count = DataTypeUtils.isEmpty(details) ? 0 : details.size();
        if (count <= 0) {
            fillWithoutChapterInfo(loadResult);
        } else {
            loadResult.data = details;
            loadResult.code = 1; //章节信息读取成功
        }
        //刚载入的章节信息为从哪一话开始
        comicDetail.setStartIndex(chapterIndex);

        //章节广告
        ChapterAdEntity ads = loadChapterAd();
        // The ad is added only to a non-empty list, always as the last entry, with type 800021 and
        // position -5, which the class doc names the last-chapter ad.
        int size = DataTypeUtils.isEmpty(loadResult.data)? 0 : loadResult.data.size();
        if(size > 0 && ads != null){
            WrappedChapterDetail  chapterAdDetails = new WrappedChapterDetail(ads,1);
            chapterAdDetails.setType(800021);
            chapterAdDetails.setPosition(-5);
            (loadResult.data).add(chapterAdDetails);
        }

        // Posts the outcome; deliverResult returns without posting if the loader was cancelled or
        // there is no listener.
        deliverResult(loadResult);
    }

    /**
     * 每话广告
     * @return 章节广告，获取失败时为null
     */
    public ChapterAdEntity loadChapterAd(){
        // The ad is requested on every call. If the response carries an ad, the cached ad for that
        // comic is reused when its save date equals today's yyyyMMdd string. A cached ad with a
        // missing or different date is removed, and the fresh ad is stored stamped with today's
        // date.
        String url = U17NetCfg.getComicAdUrl(Downloader.getInstance().getContext(), String.valueOf(comicDetail.getComicId()));
        TypeToken<BaseRespons<ChapterAdEntity>> typeToken = new TypeToken<BaseRespons<ChapterAdEntity>>() {};
        adRequest = new ReadBeanJsonRequest<ChapterAdEntity>(Downloader.getInstance().getContext(), url, typeToken);
        BaseResult<ChapterAdEntity> response =  adRequest.download2();
        ChapterAdEntity adEntity = null;
        if(response.data != null){
            int comicId =  response.data.getComicId();
            int adId =  response.data.getAdsId();    //章节图
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");//表示不分时间的

            // The cache key is the comic id taken from the response, not from comicDetail.
            adEntity = cache.get(String.valueOf(comicId), ChapterAdEntity.class);
            if(adEntity != null){
                String AdF =  adEntity.getSaveDate();
                String AdN = sdf.format(new Date());//表示不分时间的
                //保存的时间不等于当前的时间,直接删除记录
                if(TextUtils.isEmpty(AdF) || !AdF.equals(AdN)){
                    cache.remove(ChapterAdEntity.class, String.valueOf(adEntity.getComicId()));
                }else{
                    // A same-day cached ad is returned, and the freshly downloaded one is
                    // discarded without being stored.
                    return adEntity;
                }
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            String date = simpleDateFormat.format(new Date());
            response.data.setSaveDate(date);
            cache.put(response.data, String.valueOf(comicId), System.currentTimeMillis());
        }else {
            ULog.d(TAG,"章节广告下载失败");
        }
        // Returns the downloaded ad, or null when the response had no data.
        adEntity = response.data;
        return adEntity;
    }



}
