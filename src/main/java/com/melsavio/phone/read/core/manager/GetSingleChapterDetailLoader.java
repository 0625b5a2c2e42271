/*
 * Loads the detail of one comic chapter for the reader and hands the wrapped result to a listener
 * through the notifier handler. It reads the cached data of a finished zip download when network
 * is not forced, and otherwise fetches the chapter over the network. start hands the loader to the
 * executor, and loadData checks access, tries the cache, falls back to requestChapterInfo, wraps
 * the outcome with wrapChapterDetail and calls deliverResult. The fetch is kept in chapterRequest
 * so cancelRequests can abort it, and cancellation both drops the network result and suppresses
 * delivery.
 */
package com.melsavio.phone.read.core.manager;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.Downloader;
import com.melsavio.loader.entitys.comic.ChapterImageInfo;
import com.melsavio.loader.entitys.comic.ChapterInfo;
import com.melsavio.loader.entitys.old.OChapterImageList;
import com.melsavio.models.BaseRespons;
import com.melsavio.phone.read.core.model.Chapter;
import com.melsavio.phone.read.core.model.WrappedChapterDetail;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class GetSingleChapterDetailLoader extends BaseChapterDetailLoader<WrappedChapterDetail> {

    private static final String TAG = GetChapterDetailsLoader.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Held so cancelRequests can abort the fetch in flight; each requestChapterInfo call replaces
     * it.
     */
    private ReadBeanJsonRequest<ChapterInfo> chapterRequest;
    private ComicPreLoadManager.SingleChapterDetailLoadListener listener;
    private Chapter chapter;
    private int chapterId;
    /**
     * When true, loadData skips the local zip cache lookup and goes straight to the network.
     */
    private boolean forceNetwork = false;

    public GetSingleChapterDetailLoader(Context context, Handler notifier, ComicPreLoadManager.SingleChapterDetailLoadListener listener, int comicId, com.melsavio.phone.read.core.model.Chapter chapter,boolean bForceNet) {
        super(context, notifier);
        this.listener = listener;
        this.comicId = comicId;
        this.chapter = chapter;
        // The chapter id is read once here and keys both the cache and the download-task lookups,
        // so chapter must not be null.
        chapterId = this.chapter .getChapterId();
        forceNetwork = bForceNet;
        initDownloader();
    }

    /**
     * Posts to the notifier handler so the listener runs on that handler's thread. Nothing is
     * posted when there is no listener, when the loader was cancelled or when detail is null, so a
     * cancelled load never calls back.
     */
    private void deliverResult(WrappedChapterDetail detail) {
        if (listener != null) {
            final WrappedChapterDetail dl = detail;
            if (!isCancelled() && detail != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSingleChapterDetailLoaded(dl);
                    }
                });
            }
        }
    }

    /**
     * Shares the downloader's task database helper, which loadData uses to find the chapter's
     * download task, so it is set in the constructor before any load.
     */
    private void initDownloader() {
        chapterTaskDao = Downloader.getInstance().getDownloadTaskDbHelper();
    }

    @Override
    protected void cancelRequests() {
        if (chapterRequest != null) {
            chapterRequest.cancel();
        }
    }

    @Override
    protected void loadData() {
        ChapterInfo info = null;
        WrappedChapterDetail detail = null;


        boolean ret = false;
        // A restricted chapter the user cannot access is wrapped with no ChapterInfo and ret
        // false, and is never fetched or read from the cache.
        if (chapter .isRestricted()
                && !chapter.hasAccess()) {
            detail = wrapChapterDetail(info, chapter, true, ret);
        } else {
            if (!forceNetwork) {
                info = null;
                detail = null;
                // Set to 300 when the new-interface ChapterInfo cache is hit, and to 200 when the
                // data is converted from the old OChapterImageList cache.
                int dataSource = 200;//默认是200，有可能被重置为300
                DbChapterTaskInfo task = chapterTaskDao.getChapterById(chapterId);
                if (task != null) {
                    DbZipTask zipTask = zipTaskDao.getZipTaskById(task.getTaskId());
                    // The cache is read only when the chapter belongs to a zip task whose status
                    // is 1; otherwise detail stays null and the network path below runs.
                    if (zipTask != null && zipTask.getStatus() == 1) {
                        //先读取章节对象缓存（新浏览接口），再读图片对象缓存（旧详情接口）
                        if (cache.contains(chapterId + "", ChapterInfo.class)) {
                            info = cache.get(chapterId + "", ChapterInfo.class);
                            dataSource = 300;
                        } else if (cache.contains(chapterId + "", OChapterImageList.class)) {
                            OChapterImageList chapterImageList = cache.get(chapterId + "", OChapterImageList.class);
                            if (chapterImageList != null){
                                info = chapterImageList.convertChapterInfo();
                                dataSource = 200;

                            }
                        }
                        if (info != null) {
                            // setFrom(0) here and setFrom(1) after a fetch let later code tell
                            // cached info from fetched info.
                            info.setFrom(0);
                            detail = wrapChapterDetail(info, chapter, true, true);
                            detail.setDataSource(dataSource);

                        }
                    }
                }
            }

            if (detail == null) {
                // This call blocks on the network. A null result means the load was cancelled,
                // which leaves info null and sets no error message.
                final BaseResult<ChapterInfo> result = requestChapterInfo();
                if (result != null) {
                    info = result.data;
                }

                if (info != null) {
                    info.setFrom(1);
                }

                // here, we default assume that from zip is updated
                if (cache.contains(chapterId + "", ChapterInfo.class)) {

                    // A cached ChapterInfo alone is not enough: the chapter's zip task must also
                    // exist with status 1. Otherwise each fallback branch wraps the fetched info
                    // with ret false and maps the error code.
                    DbChapterTaskInfo task = chapterTaskDao.getChapterById(chapterId);
                    if (task != null) {
                        DbZipTask zipTask = zipTaskDao.getZipTaskById(task.getTaskId());

                        if (zipTask != null) {
                            if (zipTask.getStatus() == 1) {
                                ChapterInfo json = cache.get(chapterId + "", ChapterInfo.class);
                                if (json != null) {
                                    // ret true marks the detail as backed by zip assets, even
                                    // though the wrapped info is the freshly fetched one, which is
                                    // null if the fetch failed or was cancelled.
                                    ret = true;
                                    // re-do what we use zip assets actually
                                    detail = wrapChapterDetail(info, chapter, true, ret);

                                    if (result != null) {
                                        if (!ret) {
                                            // -30001 comes from ReadBeanJsonRequest when no
                                            // network is connected, and -30002 comes from a failed
                                            // HTTP status or a socket error; other codes leave the
                                            // message unset.
                                            if (result.code == -30001) {
                                                detail.setErrorMessage("当前无网络，可能被外星人封印了！");
                                            } else if (result.code == -30002) {
                                                detail.setErrorMessage("连接超时，请点击重试");
                                            }
                                        }
                                    }

                                    if (info != null) {


                                        if (info != null) {
                                            if (detail != null && detail.isLocal()) {
                                                // The fetched info is written back under its own
                                                // chapter id only when the wrapped detail reports
                                                // isLocal.
                                                cache.put(info, String.valueOf(info.getChapterId()), System.currentTimeMillis());

                                            }
                                        }

                                        int size4ComicDetail = chapter.getImageTotal();
                                        int size4ChapterDetail = -1;
                                        List<ChapterImageInfo> imgInfos = info.getChapterImageInfoList();
                                        // The image count check runs only for status code 800021.
                                        // Example: getImageTotal of 20 with 18 image entries
                                        // reports 20 vs 18. An empty or null list keeps -1, so 20
                                        // vs -1 is reported too. Equal counts report nothing.
                                        if (detail.getStatusCode() == 800021) {
                                            if (!DataTypeUtils.isEmpty(imgInfos)) {
                                                size4ChapterDetail = imgInfos.size();
                                            }
                                            if (size4ComicDetail != size4ChapterDetail) {
                                                // In this branch reporting also depends on
                                                // U17AppCfg.reportErrorEnabled, while the same check
                                                // in the no-cache branch below reports
                                                // unconditionally.
                                                if (U17AppCfg.reportErrorEnabled) {
                                                    MobclickAgent.reportError(context, "found chapter size error,comicId:" + comicId
                                                            + ",chapterId:" + chapter.getChapterId() + ",size from comicDetail:" + size4ComicDetail
                                                            + ",size from chapterDetail:" + size4ChapterDetail + ",islocal:" + detail.isLocal());
                                                }
                                            }
                                        }
                                    }
                                } else {


                                    detail = wrapChapterDetail(info, chapter, true, ret);
                                    if (result != null) {
                                        if (result.code == -30001) {
                                            detail.setErrorMessage("当前无网络，可能被外星人封印了！");
                                        } else if (result.code == -30002) {
                                            detail.setErrorMessage("连接超时，请点击重试");
                                        }
                                    }
                                }
                            } else {
                                detail = wrapChapterDetail(info, chapter, true, ret);
                                if (result != null) {
                                    if (result.code == -30001) {
                                        detail.setErrorMessage("当前无网络，可能被外星人封印了！");
                                    } else if (result.code == -30002) {
                                        detail.setErrorMessage("连接超时，请点击重试");
                                    }
                                }
                            }
                        } else {
                            detail = wrapChapterDetail(info, chapter, true, ret);
                            if (result != null) {
                                if (result.code == -30001) {
                                    detail.setErrorMessage("当前无网络，可能被外星人封印了！");
                                } else if (result.code == -30002) {
                                    detail.setErrorMessage("连接超时，请点击重试");
                                }
                            }
                        }
                    } else {
                        detail = wrapChapterDetail(info, chapter, true, ret);
                        if (result != null) {
                            if (result.code == -30001) {
                                detail.setErrorMessage("当前无网络，可能被外星人封印了！");
                            } else if (result.code == -30002) {
                                detail.setErrorMessage("连接超时，请点击重试");
                            }
                        }

                    }
                } else {
                    // When there is no cached ChapterInfo, the fetched info is wrapped with ret
                    // false. When present, it is stored under its chapter id with the current
                    // time. A later non-forced load reads that entry only if a zip task with
                    // status 1 also exists.
                    detail = wrapChapterDetail(info, chapter, true, ret);
                    if (result != null) {
                        if (result.code == -30001) {
                            detail.setErrorMessage("当前无网络，可能被外星人封印了！");
                        } else if (result.code == -30002) {
                            detail.setErrorMessage("连接超时，请点击重试");
                        }
                    }
                    if (info != null) {
                        cache.put(info, String.valueOf(info.getChapterId()), System.currentTimeMillis());


                        int size4ComicDetail = chapter.getImageTotal();
                        int size4ChapterDetail = -1;
                        List<ChapterImageInfo> imgInfos = info.getChapterImageInfoList();
                        if (detail.getStatusCode() == 800021) {
                            if (!DataTypeUtils.isEmpty(imgInfos)) {
                                size4ChapterDetail = imgInfos.size();
                            }
                            if (size4ComicDetail != size4ChapterDetail) {
                                MobclickAgent.reportError(context, "found chapter size error,comicId:" + comicId
                                        + ",chapterId:" + chapter.getChapterId() + ",size from comicDetail:" + size4ComicDetail
                                        + ",size from chapterDetail:" + size4ChapterDetail + ",islocal:" + detail.isLocal());
                            }
                        }

                    }
                }
            }
        }
        // Every branch ends here; deliverResult drops a null detail or a cancelled load.
        deliverResult(detail);
    }

    private BaseResult<ChapterInfo> requestChapterInfo() {
        BaseResult<ChapterInfo> result;
        // The URL comes from comicId and chapterId, and the downloader's context is used for it
        // rather than this loader's context.
        final String url = U17NetCfg.getChapterDetailUrl(Downloader.getInstance().getContext(), comicId, chapterId);

        TypeToken<BaseRespons<ChapterInfo>> token = new TypeToken<BaseRespons<ChapterInfo>>() {
        };
        // The anonymous TypeToken subclass keeps the generic BaseRespons<ChapterInfo> type so Gson
        // can parse the nested data.
        chapterRequest = new ReadBeanJsonRequest<ChapterInfo>(Downloader.getInstance().getContext(), url, token);
        result = chapterRequest.download2();
        // This is checked after the blocking call returns, so a result that arrives after
        // cancellation is discarded.
        if (isCancelled()) {
            result = null;//已取消则返回null
        }
        return result;
    }

    @Override
    public void start() {
        // Hands this loader to executor instead of running the blocking load on the caller's
        // thread.
        executor.execute(this);
    }

}
