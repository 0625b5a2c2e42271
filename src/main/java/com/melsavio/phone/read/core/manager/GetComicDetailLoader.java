/*
 * Loads a comic's detail in two parts, static data and realtime chapter data, and posts progress,
 * data and errors to a listener through the inherited handler. onLoad checks the download
 * database. For a downloaded comic outside local-only mode, loadFromCache assembles a detail from
 * cached static and realtime data, or from an older single-file format, and posts it after a 100
 * ms delay. Unless skipRealtime stops it there, loadStaticInfo downloads static data and hands it
 * to deliverStatic. On success it calls loadRealtime, and deliverComicDetail merges both into a
 * ComicDetail, marks chapters the user has read, and refreshes caches for downloaded comics. In
 * local-only mode only the realtime part is fetched.
 */
package com.melsavio.phone.read.core.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.database.IChapterRecordItem;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbChapterRecord;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.db.ComicInfoDbHelper;
import com.melsavio.downloader.task.ChapterDownloader;
import com.melsavio.loader.ImageLoadHelper;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.ComicStaticEmotion;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.loader.entitys.old.OReturnData;
import com.melsavio.models.BaseRespons;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetComicDetailLoader extends BaseReadBeanLoader<ComicDetail> {

    private ComicPreLoadManager.ComicDetailLoadListener listener;
    /**
     * When true, onLoad skips the cache and the static request, and deliverComicDetail leaves the
     * detail unprepared.
     */
    private boolean localOnly;
    //数据库中是否有该漫画
    private boolean cached = false;
    /**
     * True only when the cache result code is -30005. deliverStatic then writes the fresh static
     * data to cache and deletes the old _v1 file.
     */
    private boolean needsUpdate = false;
    /**
     * Gates reading the older comicId_v1 file in loadFromCache.
     */
    private boolean useFileCache = false;
    private ReadBeanJsonRequest<ComicStaticReturnData> staticRequest;
    private ReadBeanJsonRequest<ComicRealtimeReturnData> realtimeRequest;
    /**
     * Taken from the static response's cacheable flag, but only when that response has code 1 and
     * data.
     */
    private boolean staticCacheable = false;
    /**
     * After a successful cache load, onLoad returns without any network requests. It also feeds
     * the canDeliver flag in loadStaticInfo.
     */
    private boolean skipRealtime = false;
    /**
     * A value above 0 selects the realtime URL that takes this chapter as a parameter; 0 or less
     * selects the plain realtime URL.
     */
    private int sinceChapter;

    private int comicId;
    private ComicInfoDbHelper dbHelper;
    private static final String TAG = GetComicDetailLoader.class.getSimpleName();
    private static final boolean DEBUG = false;

    private Gson gson;

    {
        localOnly = false;
    }

    public GetComicDetailLoader(Context applicationContext, ComicPreLoadManager.ComicDetailLoadListener listener,
                                Handler runOnWorkThreadHandler, int comicId, boolean localOnly, boolean useCache, boolean
                                        skipRealtime, int sinceChapter) {
        super(applicationContext, runOnWorkThreadHandler);
        this.comicId = comicId;
        this.sinceChapter = sinceChapter;
        this.localOnly = localOnly;
        this.useFileCache = useCache;
        this.listener = listener;
        dbHelper = Downloader.getInstance().getComicInfoDbHelper();
        this.skipRealtime = skipRealtime;

        // gson has no initializer, so this always creates the default instance used to parse the
        // old cache file.
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gson = gsonBuilder.create();
        }

    }

    /**
     * Loads the comic's chapter records and collects their ids. Any realtime chapter with read
     * state 0 whose id is among them is set to 1. The id list grows with each record and the scan
     * reruns, so the last pass covers every record id.
     */
    private void markReadChapters(ComicRealtimeReturnData returnData) {
        if (returnData == null) {
            return;
        }

        List<IChapterRecordItem> items = DatabaseManGreenDaoImp.getInstance(context).loadChapterRecordItems(context,comicId);
        if(DataTypeUtils.isEmpty(items)){
            return;
        }
        List<Long> details = new ArrayList<>();
        List<ComicRealtimeChapter> realtimeChapters = returnData.getChapterList();
        if (DataTypeUtils.isEmpty(realtimeChapters)) {
            return;
        }
        for (IChapterRecordItem detail : items) {
            DbChapterRecord dbChapterRecord= (DbChapterRecord) detail.getDaoInfo();
            //章节id
            details.add(dbChapterRecord.getId());
            if (DataTypeUtils.isEmpty(details)) {
                continue;
            }
            for (ComicRealtimeChapter chapter : realtimeChapters) {
                if (chapter.getReadState() == 0) {
                    long chapterId = chapter.getChapterId();
                    if (details.contains(chapterId)) {
                        chapter.setReadState(1);
                    }
                }
            }
        }
    }

    /**
     * Does nothing once cancelled. With canDeliver false, listener calls are skipped but the cache
     * writes at the end still run. The true argument in the error call marks a realtime failure,
     * while deliverStatic passes false.
     */
    private void deliverComicDetail(final ComicStaticReturnData staticReturnData, final BaseResult<ComicRealtimeReturnData> result,
                                    boolean canDeliver) {
        if (isCancelled()) {
            return;
        } else if (result == null || result.code <= 0) {

            // A null result is reported as code -1 with an empty message; a code of 0 or below
            // counts as failure.
            final int code = result == null ? -1 : result.code;
            final String message = result == null ? "" : result.message;
            if (canDeliver) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComicDetailError(comicId, code, message, true, localOnly);
                        }
                    }
                });
            }
        } else {
            ComicRealtimeReturnData returnData = result.data;
            //将已读过的章节标记为已读
            markReadChapters(returnData);
            // A new ComicDetail is built from the static part, which is null in local-only mode,
            // and the realtime part after read states are marked.
            final ComicDetail comicDetail = new ComicDetail(comicId);
            comicDetail.setStaticData(staticReturnData);
            comicDetail.setRealtimeData(returnData);

            if (!localOnly) {
                comicDetail.prepare();
            }


            if (canDeliver) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComicDetailLoaded(comicId, comicDetail, localOnly);
                        }
                    }
                });
            }

            // Only downloaded comics keep their realtime data in cache, stored with 0 as the third
            // argument. After storing, ChapterDownloader's realtime cache for the comic is
            // cleared.
            if (cached && returnData != null) {
                cache.put(returnData, "" + comicId, 0);
                ChapterDownloader.clearRealtimeCache((long) comicId);
            }
        }


    }

    /**
     * 交付漫画静态信息
     *
     * @param staticResult 漫画静态信息结果
     * @param canDeliver   是否通知监听者
     */
    private void deliverStatic(final BaseResult<ComicStaticReturnData> staticResult, boolean canDeliver) {
        //1.任务没有取消
        //2.传过来的listener不为空
        if (listener == null || isCancelled()) {
            return;
        } else if (staticResult == null || staticResult.code <= 0) {
            // A null result is reported as -1. The false argument tells the listener the static
            // part failed.
            final int code = staticResult == null ? -1 : staticResult.code;
            final String message = staticResult == null ? "" : staticResult.message;
            if (canDeliver) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComicDetailError(comicId, code, message, false, localOnly);
                    }
                });
            }
        } else {
            if (canDeliver) {
                //有漫画详情结果
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComicStaticDataLoaded(comicId, staticResult.data);
                    }
                });
            }
            // The comic's last update time, or 0 when absent, is passed as the third argument of
            // each static cache write.
            ComicStatic comicStatic = staticResult.data == null ? null : staticResult.data.getComicStatic();
            long lastUpdateTime = comicStatic == null ? 0 : comicStatic.getLastUpdateTime();
            // 漫画详情需要缓存，缓存到本地
            if (needsUpdate && staticResult.data != null) {
                cache.put(staticResult.data, "" + comicId, lastUpdateTime);
                // Once the new-format entry is written, the older comicId_v1 file in the same
                // directory is deleted.
                File oldFile = new File(new File(cache.getDirectory(ComicStaticReturnData.class)), comicId + "_v1");
                if (oldFile != null && oldFile.exists()) {
                    oldFile.delete();
                }
            }
            if (staticCacheable && cached) {
                // 可缓存且数据库中已有该漫画时，保存漫画详情
                cache.put(staticResult.data, "" + comicId, lastUpdateTime);
            }
        }
    }

    /**
     * Success means a non-null result with a positive code.
     */
    private boolean isSuccess(BaseResult result) {
        return result != null && result.code > 0;
    }

    private void loadStaticInfo(boolean hasCache) {
        // Converts the int comicId to long for the URL builder.
        String url = U17NetCfg.getComicDetailStaticNewUrl(Downloader.getInstance().getContext(), Long.parseLong(comicId + ""));
        TypeToken<BaseRespons<ComicStaticReturnData>> typeToken = new TypeToken<BaseRespons<ComicStaticReturnData>>() {
        };
        staticRequest = new ReadBeanJsonRequest<>(Downloader.getInstance().getContext(), url, typeToken);
        ComicStaticReturnData data = null; //封装好的漫画详情
        BaseResult<ComicStaticReturnData> staticResult = staticRequest.download2();
        if (!isCancelled()) {
            if (staticResult != null && staticResult.data != null) {
                data = staticResult.data;
                // onDataReady runs before the emotion pack update and before the data is posted.
                data.onDataReady(); //封装一些属性的详细地址
                ComicStaticEmotion emotionConfig = data.getEmotion();
                if (emotionConfig != null) {
                    ImageLoadHelper.updateEmotionPack(comicId, emotionConfig);
                }

                if (staticResult.code == 1 && staticResult.data != null) {
                    staticCacheable = staticResult.cacheable;
                }
            }
            // canDeliver is !hasCache || !skipRealtime, so it is false only when a cached detail
            // exists and skipRealtime is set. Example: hasCache true and skipRealtime false gives
            // true, so listeners are notified again after the cached post.
            deliverStatic(staticResult, !hasCache || !skipRealtime);
            final ComicStaticReturnData finalData = data;
            // Realtime data is fetched only after static data succeeds, so a static failure
            // reaches the listener as the static error alone.
            if (isSuccess(staticResult)) {
                BaseResult<ComicRealtimeReturnData> realtimeResult = loadRealtime();
                deliverComicDetail(finalData, realtimeResult, !hasCache || !skipRealtime);
            }
        }
    }

    /**
     * Tries sources in order. First, a new-format static cache, which is used only if a realtime
     * cache is also present; that yields load type 300, with realtime marked local. Otherwise, if
     * the cache directory is known and useFileCache is set, the old comicId_v1 file is parsed and
     * converted into both parts with load type 200. Every other path returns code -1.
     */
    private BaseResult<ComicDetail> loadFromCache() {

        BaseResult<ComicDetail> finalResult = new BaseResult<ComicDetail>();
        finalResult.code = -1;
        ComicStaticReturnData returnData = null;

        if (cache.contains("" + comicId, ComicStaticReturnData.class)) {
            returnData = cache.get("" + comicId, ComicStaticReturnData.class);
        } else {
            String path = cache.getDirectory(ComicStaticReturnData.class);
            if (TextUtils.isEmpty(path)) {
                return finalResult;
            }
            File oldFile = new File(new File(path), comicId + "_v1");
            // If the old file is missing or file caching is off, returnData stays null and the
            // method falls through to the -1 result.
            if (oldFile.exists() && useFileCache) {
                String oldJson = FileUtils.readFileToString(oldFile);
                BaseRespons result = null;
                try {
                    // Parse or conversion exceptions are swallowed, and both lead to the code -1
                    // result below.
                    result = gson.fromJson(oldJson, new
                            TypeToken<BaseRespons<OReturnData>>() {}.getType());
                } catch (Exception e) {

                }

                try {
                    if (result != null && result.data != null && result.data.returnData != null) {
                        ComicStaticReturnData returnadata = ((OReturnData) result.data.returnData).convertToComicStaticReturnData();
                        ComicRealtimeReturnData realtimeReturnData = ((OReturnData) result.data.returnData).convertToComicRealTimeReturnData();
                        ComicDetail detail = new ComicDetail(comicId);
                        detail.setStaticData(returnadata);
                        detail.setRealtimeData(realtimeReturnData);
                        detail.prepare();
                        detail.setLoadType(200);
                        finalResult.code = 1;
                        finalResult.data = detail;
                        return finalResult;
                    }
                } catch (Exception ex) {

                }
                finalResult.code = -1;
                return finalResult;
            }
        }
        if(returnData != null){
            returnData.onDataReady();
            if (cache.contains("" + comicId, ComicRealtimeReturnData.class)) {
                ComicRealtimeReturnData realtimeCache = cache.get("" + comicId, ComicRealtimeReturnData.class);
                if (realtimeCache != null) {
                    realtimeCache.setLocal(true);
                    ComicDetail detail = new ComicDetail(comicId);
                    detail.setStaticData(returnData);
                    detail.setRealtimeData(realtimeCache);

                    // Load type 300 marks a detail built from the new-format cache; 200 marks one
                    // built from the old file.
                    detail.setLoadType(300);
                    detail.prepare();
                    finalResult.code = 1;
                    finalResult.data = detail;
                    return finalResult;
                }
            }
        }

        finalResult.code = -1;
        return finalResult;
    }

    /**
     * Marks the data as not local only when the code is exactly 1 and data is present. A cancelled
     * load returns null, which deliverComicDetail would otherwise treat as failure.
     */
    private BaseResult<ComicRealtimeReturnData> loadRealtime() {
        //实时信息
        String url;
        if (sinceChapter > 0) {
            url = U17NetCfg.getComicDetailRealtimeUrl(Downloader.getInstance().getContext(), (long) comicId, sinceChapter);
        } else {
            url = U17NetCfg.getComicRealtimeUrl(Downloader.getInstance().getContext(), (long) comicId);
        }
        TypeToken<BaseRespons<ComicRealtimeReturnData>> typeToken = new TypeToken<BaseRespons<ComicRealtimeReturnData>>() {
        };
        realtimeRequest = new ReadBeanJsonRequest<>(Downloader.getInstance().getContext(), url, typeToken);
        BaseResult<ComicRealtimeReturnData> result = realtimeRequest.download2();
        if (result != null && result.code == 1 && result.data != null) {
            result.data.setLocal(false);
        }
        if (isCancelled()) {
            result = null;
        }
        return result;
    }

    @Override
    protected void onCancel() {
        if (realtimeRequest != null) {
            realtimeRequest.cancel();
        }
    }

    //加载任务
    @Override
    protected void onLoad() {
        // The fresh result stays as cacheResult when the comic is not downloaded or the loader is
        // in local-only mode.
        BaseResult<ComicDetail> result = new BaseResult();

        cached = dbHelper.isComicDownloaded(comicId);
        BaseResult<ComicDetail> cacheResult = result;
        if (!localOnly && (cached)) {
            cacheResult = loadFromCache();
        }

        if (!isCancelled()) {
            // Must be set before loadStaticInfo runs, since deliverStatic reads it.
            needsUpdate = cacheResult.code == -30005;
            final ComicDetail cachedDetail = isSuccess(cacheResult) ? cacheResult.data : null;
            final boolean hasCache = cachedDetail != null;
            if (hasCache) {
                // The cached detail reaches the listener 100 ms later, as onComicDetailStart
                // followed by onComicDetailLoaded.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComicDetailStart(comicId);
                            listener.onComicDetailLoaded(comicId, cachedDetail, localOnly);
                        }
                    }
                }, 100L);
            }

            if (isSuccess(cacheResult) && skipRealtime) {
                //跳过加载实时数据
                return;
            }
            if (!localOnly) {
                loadStaticInfo(hasCache);
            } else {
                // Local-only mode fetches realtime data alone, passes null static data, and always
                // notifies the listener.
                deliverComicDetail(null, loadRealtime(), true);
            }
        }
    }

}
