/*
 * Holds one comic's detail and a cache of per-chapter details for the reading screen, and starts
 * and tracks the background loaders that fill them. Each started loader is stored in loaderMap
 * under a key built from a comic id, a chapter id or a fixed batch key. A present key makes a
 * repeat request skip or cancel the old loader, and the completion callback removes the key again.
 * The internal callbacks first update comicDetail or chapterDetails, then forward to the screen's
 * listeners, which are held only through weak references. Chapter loads need a comic detail first:
 * most chapter methods return early while comicDetail is null, and init must supply the Context
 * before loaders are built.
 */
package com.melsavio.phone.read.core.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.downloader.DownloadManager;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.phone.read.core.model.Chapter;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.phone.read.core.model.WrappedChapterDetail;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A shared instance comes from getInstance, but the public constructor also allows separate
 * instances, each with its own cache and loader map.
 */
public class ComicPreLoadManager {
    /**
     * 提前加载的章节详情，在章节列表中的距离.
     */
    private static int PRELOAD_RANGE = 5;

    /**
     * 每一侧最多加载几个.
     */
    private static int MAX_SIDE_LOAD_COUNT = 2;

    private static int MAX_CACHE_SIZE = 50;
    /**
     * Values stored in loadMode; the code here sets NORMAL, BACKGROUND and SINGLE itself and
     * accepts any value through loadComicDetailWithMode.
     */
    public static int MODE_NORMAL = 0;
    /**
     * 后台自动预加载.
     **/
    public static int MODE_BACKGROUND = 1;
    public static int MODE_SINGLE = 2;
    public static int MODE_FORCED = 3;
    /**
     * 刷新实时数据后合并更新.
     */
    public static int MODE_UPDATE = 4;
    /**
     * 离线切换到在线阅读.
     */
    public static int MODE_SWITCH_ONLINE = 5;
    /**
     * Listeners are held weakly so this long-lived object does not keep a screen alive; each
     * getter returns null once a reference is unset or collected, and every forwarder checks for
     * that.
     */
    private WeakReference<ComicDetailLoadListener> comicDetailListener;
    private WeakReference<ChapterDetailLoadListener> chapterDetailListener;
    private WeakReference<SingleChapterDetailLoadListener> singleChapterDetailListener;
    private WeakReference<AutoBuyLoadListener> autoBuyListener;
    private Context context;
    private static ComicPreLoadManager sInstance = null;
    private DownloadManager downloadManager;
    private ComicDetail comicDetail;
    private static String TAG = ComicPreLoadManager.class.getSimpleName();
    /**
     * 阅读页的chapter详情缓存.
     */
    protected SparseArray<WrappedChapterDetail> chapterDetails = new SparseArray<WrappedChapterDetail>();
    public int loadMode = MODE_NORMAL;
    private static final boolean ENABLE_LOG = false;
    /**
     * Running loaders by key. The keys are one per comic detail load, one per chapter detail load,
     * and ALL_CHAPTER_TASKS_KEY for the batch load. A key stays until its callback or a cancel
     * removes it.
     */
    private HashMap<String, BaseReadBeanLoader> loaderMap = new HashMap<String, BaseReadBeanLoader>();
    private boolean initialized = false;
    /**
     * Position in the sorted list after which the detail with id -5 is placed; 0 means it has not
     * been computed yet, and resetInsertIndex sets it back to that.
     */
    private int chapterInsertIndex;

    private static final String ALL_CHAPTER_TASKS_KEY = "allchaptertasks";

    /**
     * Created lazily on the first call and kept for the life of the process.
     */
    public static ComicPreLoadManager getInstance() {
        if (sInstance == null) {
            sInstance = new ComicPreLoadManager();
        }
        return sInstance;
    }

    public ComicPreLoadManager() {
        initialized = false;
    }

    /**
     * Orders details by comicDetail.getChapterIndex of their chapter ids, returning 1 when the
     * first index is greater and -1 otherwise; with no comic detail every pair compares as 0.
     */
    private class WrappedChapterDetailComparator implements Comparator<WrappedChapterDetail> {

        public WrappedChapterDetailComparator() {
            super();
        }

        @Override
        public int compare(WrappedChapterDetail arg0, WrappedChapterDetail arg1) {
            return comicDetail == null ? 0
                    : comicDetail.getChapterIndex(arg0.getChapterId()) > comicDetail.getChapterIndex(arg1.getChapterId()) ? 1 : -1;
        }

    }

    /**
     * The manager's own implementation in startComicDetailLoad filters callbacks by comic id
     * before forwarding them to the registered listener.
     */
    public interface ComicDetailLoadListener {
        public void onComicDetailStart(int comicId);

        public void onComicStaticDataLoaded(int comicId, ComicStaticReturnData returnData);

        public void onComicDetailError(int comicId, int errorCode, String errorMessage, boolean shouldClearCachedData, boolean shouldCancelAll);

        public void onComicDetailLoaded(int comicId, ComicDetail comicDetail, boolean cached);
    }

    public interface ChapterDetailLoadListener {
        public void onChapterDetailsLoaded(List<WrappedChapterDetail> chapterDetails, boolean cached);

        public void onChapterDetailError(int i, String message);
    }

    public interface SingleChapterDetailLoadListener {
        public void onSingleChapterDetailLoaded(WrappedChapterDetail chapterDetail);
    }

    public interface AutoBuyLoadListener {
        public void onAutoBuyResult(int comicId, int tagChapterId, List<Integer> list);
    }

    /**
     * 预加载.
     */
    private void preloadChapters(final Handler handler, List<Chapter> targetChapters) {
        // For each target chapter with no loader in flight, starts a single-chapter loader whose
        // callback removes its key and forwards the result. Returns without work when there is no
        // comic, no chapters or no targets; comicDetail is tested first because getComicChapters
        // dereferences it.
        if (comicDetail == null || DataTypeUtils.isEmpty(getComicChapters()) || DataTypeUtils
                .isEmpty(targetChapters)) {
            return;
        }
        int loadCount = targetChapters.size();

        for (int i = 0; i < loadCount; i++) {
            final Chapter chapter = targetChapters.get(i);
            int chapterId = chapter.getChapterId();
            if (!loaderMap.containsKey(chapterDetailLoaderKey(chapterId))) {
                SingleChapterDetailLoadListener loadListener = new SingleChapterDetailLoadListener() {

                    @Override
                    public void onSingleChapterDetailLoaded(final WrappedChapterDetail chapterDetail) {
                        if (!DataTypeUtils.isEmpty(loaderMap)) {
                            loaderMap.remove(chapterDetailLoaderKey(chapter.getChapterId()));
                        }
                        SingleChapterDetailLoadListener listener = getSingleChapterDetailListener();
                        if (listener != null) {
                            listener.onSingleChapterDetailLoaded(chapterDetail);
                        }
                    }
                };
                GetSingleChapterDetailLoader readBeanLoader = new GetSingleChapterDetailLoader(
                        context, handler, loadListener, comicDetail.getComicId(), chapter, false);
                readBeanLoader.start();
                // The key is stored so later calls skip this chapter; the callback removes it, so
                // the chapter can be loaded again afterwards.
                loaderMap.put(chapterDetailLoaderKey(chapterId), readBeanLoader);
            }
        }
    }

    /**
     * 判断是否需要预加载.
     */
    private boolean shouldPreloadChapter(Chapter targetChapter,
                                         WrappedChapterDetail wrappedChapterDetail) {
        // An in-flight loader takes precedence over the detail's own flag, so a chapter is not
        // queued twice.
        if (loaderMap.containsKey(chapterDetailLoaderKey(targetChapter.getChapterId()))) {
            return false;
        }
        return wrappedChapterDetail.isPreloadNeeded();
    }

    /**
     * Returns null when the comic has no chapters or the index falls outside 0 to size minus 1.
     */
    private Chapter getChapter(int chapterStartIndex) {
        SparseArray<Chapter> chapters = comicDetail.getChapters();
        if (chapters == null || chapters.size() <= 0) {
            return null;
        } else {
            if (chapterStartIndex >= 0 && chapterStartIndex < chapters.size()) {
                return chapters.get(chapterStartIndex);
            } else {
                return null;
            }

        }

    }

    /**
     * The two prefixes differ so cancelChapterLoaders can select chapter loaders by prefix; comic
     * 7 gives ID_COMICDETTAIL_LOADER_7.
     */
    private String comicDetailLoaderKey(int comicId) {
        return "ID_COMICDETTAIL_LOADER_" + comicId;
    }

    private String chapterDetailLoaderKey(int chapterId) {
        return "ID_CHAPTERDETTAIL_LOADER_" + chapterId;
    }

    public ComicDetail loadComicDetail(final Handler handler, boolean beginComic, int comicId, boolean updateMaxOffset, boolean isMobileAccess) {
        return loadComicDetailWithOffset(handler, beginComic, comicId, updateMaxOffset, isMobileAccess, 0);
    }

    /**
     * Returns the held detail at once only when not beginning a comic, the held comic has the same
     * id, a listener is alive, and either updateMaxOffset is true or the load status is not 200.
     * In that case the listener first gets the static data and then the detail. In every other
     * case a load is started, null is returned, and the result arrives through the listener.
     */
    public ComicDetail loadComicDetailWithOffset(final Handler handler, boolean beginComic, int comicId, boolean updateMaxOffset, boolean isMobileAccess, int maxOffset) {
        if (!beginComic && comicDetail != null && comicDetail.getComicId() != -1) {
            if (comicDetail.getComicId() == comicId) {
                ComicDetailLoadListener listener = this.getComicDetailListener();
                loadMode = MODE_NORMAL;
                // With updateMaxOffset false and status 200, the held data is dropped and a fresh
                // load follows below.
                if (!updateMaxOffset && comicDetail.getLoadStatus() == 200) {
                    reset();
                } else {
                    if (listener != null) {
                        listener.onComicStaticDataLoaded(comicId, comicDetail.getComicStaticReturnData());
                        listener.onComicDetailLoaded(comicId, comicDetail, false);
                        return comicDetail;
                    }
                }
            }
        }
        // In background mode true is passed as uiUpdate, so startComicDetailLoad keeps
        // chapterDetails and cancels only chapter loaders; in normal mode false makes it reset
        // everything.
        boolean replaceComicDetail = true;
        // 后台预加载
        if (beginComic) {
            loadMode = MODE_BACKGROUND;
            startComicDetailLoad(comicId, replaceComicDetail, handler, updateMaxOffset, loadMode, isMobileAccess, maxOffset);
        } else {
            loadMode = MODE_NORMAL;
            startComicDetailLoad(comicId, false, handler, updateMaxOffset, loadMode, isMobileAccess, maxOffset);
        }
        return null;
    }

    public WrappedChapterDetail getChapterDetail(int chapterId) {
        return DataTypeUtils.isEmpty(chapterDetails) ? null : chapterDetails.get(chapterId);
    }

    /**
     * Picks up to three chapters on each side of currentChapter, which must not be null, within
     * PRELOAD_RANGE of its order. A candidate is taken only if a detail for it is already cached
     * and that detail asks for preloading, so uncached chapters are never chosen here. Returns
     * null when there is no comic or no chapters, otherwise a list that may be empty.
     */
    public List<Chapter> getPreloadChapters(Chapter currentChapter, boolean loadNextFirst) {
        if (comicDetail != null) {
            SparseArray<Chapter> sublist = comicDetail.getChapters();
            if (!DataTypeUtils.isEmpty(sublist)) {
                List<Chapter> result = new ArrayList<Chapter>();
                List<Chapter> nextChapters = new ArrayList<Chapter>();
                List<Chapter> preChapters = new ArrayList<Chapter>();
                int currentChapterOrder = currentChapter.getOrder();
                int start = Math.max(0, currentChapterOrder - PRELOAD_RANGE);
                int loadCount = 0;
                // The scan starts at the current order itself, which the equals check skips; with
                // order 1, start is max(0, -4) = 0, so only orders 1 and 0 are visited.
                for (int i = currentChapterOrder; i >= start; i--) {
                    if (loadCount > MAX_SIDE_LOAD_COUNT) {
                        break;
                    }
                    Chapter preCandidate = comicDetail.getChapterAt(i);
                    if (preCandidate != null && !preCandidate.equals(currentChapter)) {
                        WrappedChapterDetail preDetail = chapterDetails.get(preCandidate.getChapterId());
                        if (preDetail != null && shouldPreloadChapter(preCandidate, preDetail)) {
                            loadCount++;
                            preChapters.add(preCandidate);
                        }

                    }
                }
                // With 10 chapters and current order 8, end is min(9, 13) = 9, so the forward scan
                // stops at the last chapter.
                int end = Math.min(Math.max(0, sublist.size() - 1), currentChapterOrder + PRELOAD_RANGE);
                loadCount = 0;
                for (int i = currentChapterOrder; i <= end; i++) {
                    if (loadCount > MAX_SIDE_LOAD_COUNT) {
                        break;
                    }
                    Chapter nextCandidate = comicDetail.getChapterAt(i);
                    if (nextCandidate != null && !nextCandidate.equals(currentChapter)) {
                        WrappedChapterDetail nextDetail = chapterDetails.get(nextCandidate.getChapterId());
                        if (nextDetail != null && shouldPreloadChapter(nextCandidate, nextDetail)) {
                            loadCount++;
                            nextChapters.add(nextCandidate);
                        }
                    }
                }

                // loadNextFirst decides which side is started first when the list is handed to
                // preloadChapters.
                if (loadNextFirst) {
                    result.addAll(nextChapters);
                    result.addAll(preChapters);
                } else {
                    result.addAll(preChapters);
                    result.addAll(nextChapters);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Starts only when tagChapterId is not -1, a listener is given and the comic id matches the
     * held comic; otherwise nothing happens and no callback fires. The loader is not stored in
     * loaderMap, so cancelAllLoaders does not stop it.
     */
    public void autoBuyChapter(int comicId, int tagChapterId, Handler handler, AutoBuyLoadListener listener) {
        if (tagChapterId != -1 && listener != null && comicDetail != null && comicId == comicDetail.getComicId()) {
            AutoBuyChapterLoader loader = new AutoBuyChapterLoader(context, handler, listener, comicId, tagChapterId, comicDetail);
            loader.start();
        }
    }

    /**
     * Replaces the held comic only when one is already held, the new one is non-null and the ids
     * differ; the new detail is stored directly, without the empty-chapter check in
     * setComicDetail.
     */
    public void updateComicDetail(int comicId, ComicDetail comicDetail, SparseArray<WrappedChapterDetail> chapterDetails) {
        if (this.comicDetail != null && comicDetail != null && comicId != this
                .comicDetail.getComicId()) {
            reset();
            this.comicDetail = comicDetail;
            if (!DataTypeUtils.isEmpty(chapterDetails)) {
                replaceChapterDetails(chapterDetails);
            }
        }
    }

    /**
     * Same guards as autoBuyChapter, with an empty or null id list in place of the -1 check.
     */
    public void autoBuyChapters(int comicId, List<Integer> chapterIdList, Handler handler, AutoBuyLoadListener listener) {
        if (!DataTypeUtils.isEmpty(chapterIdList) && listener != null
                && comicDetail != null && comicId == comicDetail.getComicId()) {
            AutoBuyChapterLoader loader = new AutoBuyChapterLoader(
                    context, handler, listener, comicId, chapterIdList, comicDetail);
            loader.start();
        }
    }

    public  void loadComicDetailWithMode(int comicId, boolean uiUpdate, Handler handler, boolean updateMaxOffset, int loadMode, boolean isMobileAccess) {
        startComicDetailLoad(comicId, uiUpdate, handler, updateMaxOffset, loadMode, isMobileAccess, 0);
    }

    /**
     * Starts a comic detail load and wraps the screen listener so callbacks for any other comic id
     * are dropped.
     */
    public void startComicDetailLoad(final int comicId, final boolean uiUpdate, final Handler handler, boolean updateMaxOffset,
                                     final int loadMode, boolean isMobileAccess,
                                     int maxOffset) {
        // Every running loader is stopped first; with uiUpdate false, reset also drops comicDetail
        // and the chapter cache, while with uiUpdate true both are kept.
        cancelAllLoaders();
        if (!uiUpdate) {
            reset();
        } else {
            cancelChapterLoaders();
        }
        this.loadMode = loadMode;
        ComicDetailLoadListener listener = new ComicDetailLoadListener() {

            @Override
            public void onComicStaticDataLoaded(int watchingId, ComicStaticReturnData returnData) {
                if (watchingId == comicId) {
                    ComicDetailLoadListener loadListener = getComicDetailListener();

                    if (loadListener != null) {
                        loadListener.onComicStaticDataLoaded(watchingId, returnData);
                    }
                }
            }

            @Override
            public void onComicDetailStart(int watchingId) {
                if (watchingId == comicId) {
                    ComicDetailLoadListener loadListener = getComicDetailListener();

                    if (loadListener != null) {
                        loadListener.onComicDetailStart(watchingId);
                    }
                }
            }

            @Override
            public void onComicDetailError(int watchingId, int errorCode, String errorMsg
                    , boolean isCancelRequsest, boolean isNeedUpdate) {
                // The loader key is removed only when the fourth argument is true; otherwise it
                // stays until the next cancel.
                if (watchingId == comicId && comicDetailListener != null) {
                    ComicDetailLoadListener loadListener = getComicDetailListener();
                    if (isCancelRequsest) {
                        loaderMap.remove(comicDetailLoaderKey(watchingId));
                    }
                    if (loadListener != null) {
                        loadListener.onComicDetailError(watchingId, errorCode, errorMsg, isCancelRequsest, isNeedUpdate);
                    }
                }
            }

            @Override
            public void onComicDetailLoaded(int watchingId, ComicDetail result, boolean compareable) {
                // Matches on the result's own comic id, not on watchingId. A non-comparable result
                // replaces the detail through setComicDetail, which sets null when it has no
                // chapters, and then the listener is not called. A comparable result only merges
                // realtime data into the held detail and refreshes it, and is dropped when no
                // detail is held.
                if (result.getComicId() == comicId) {
                    loaderMap.remove(comicDetailLoaderKey(comicId));
                    ComicDetailLoadListener loadListener = getComicDetailListener();

                    if (!compareable) {
                        ComicPreLoadManager.this.setComicDetail(result);
                    } else {
                        if (comicDetail == null) {
                            return;
                        }
                        comicDetail.setRealtimeData(result.getRealtimeData());
                        comicDetail.refreshData();
                    }
                    if (loadListener != null && comicDetail != null) {
                        loadListener.onComicDetailLoaded(watchingId, comicDetail, compareable);
                    }
                }
            }
        };
        // Stored under the comic key so the success callback, or a later cancel, can find it.
        GetComicDetailLoader loader = new GetComicDetailLoader(context, listener, handler
                , comicId, uiUpdate, updateMaxOffset, isMobileAccess, maxOffset);
        loader.start();
        loaderMap.put(comicDetailLoaderKey(comicId), loader);
    }

    /**
     * The first call wins; later calls keep the original Context and DownloadManager.
     */
    public void init(Context context) {
        if (!initialized) {
            this.context = context;
            downloadManager = DownloadManager.getInstance();
            initialized = true;
        }
    }

    /**
     * Built with the application context rather than the one from init, and not tracked in
     * loaderMap.
     */
    public void checkAutoBuyLocalChanged(Handler handler, int pullUserId, int balance) {
        CheckAutoBuyLocalChangedLoader changedLoader = new CheckAutoBuyLocalChangedLoader(U17AppCfg.getAppContext(), handler, pullUserId, balance);
        changedLoader.start();
    }

    /**
     * Unlike loadChapterDetailAndPreload, an in-flight loader for this chapter is cancelled and
     * replaced, so an explicit request always starts a fresh load.
     */
    public void loadChapterDetail(final Handler handler, final Chapter chapter) {
        if (comicDetail == null || chapter == null) {
            return;
        }
        String key = chapterDetailLoaderKey(chapter.getChapterId());
        if (loaderMap.containsKey(key)) {
            BaseReadBeanLoader loader = loaderMap.remove(key);
            if (loader != null) {
                loader.cancel(true);
            }
        }
        SingleChapterDetailLoadListener loadListener = new SingleChapterDetailLoadListener() {

            @Override
            public void onSingleChapterDetailLoaded(final WrappedChapterDetail chapterDetail) {
                if (!DataTypeUtils.isEmpty(loaderMap)) {
                    loaderMap.remove(chapterDetailLoaderKey(chapter.getChapterId()));
                }
                SingleChapterDetailLoadListener listener = getSingleChapterDetailListener();
                if (listener != null) {
                    listener.onSingleChapterDetailLoaded(chapterDetail);
                }
            }
        };
        GetSingleChapterDetailLoader readBeanLoader = new GetSingleChapterDetailLoader(
                context, handler, loadListener, comicDetail.getComicId(), chapter, false);
        readBeanLoader.start();
        loaderMap.put(chapterDetailLoaderKey(chapter.getChapterId()), readBeanLoader);
    }

    /**
     * Skips entirely when this chapter is already loading. The preload list is started only from
     * this loader's callback, so preloads begin after the chapter being opened has arrived, and
     * never if its callback does not fire.
     */
    public void loadChapterDetailAndPreload(final Handler handler, final Chapter chapter, final List<Chapter> preloadChapters) {
        if (comicDetail == null || chapter == null) {
            return;
        }
        if (loaderMap.containsKey(chapterDetailLoaderKey(chapter.getChapterId()))) {
            return;
        }

        SingleChapterDetailLoadListener loadListener = new SingleChapterDetailLoadListener() {

            @Override
            public void onSingleChapterDetailLoaded(final WrappedChapterDetail chapterDetail) {
                if (!DataTypeUtils.isEmpty(loaderMap)) {
                    loaderMap.remove(chapterDetailLoaderKey(chapter.getChapterId()));
                }
                SingleChapterDetailLoadListener listener = getSingleChapterDetailListener();
                if (listener != null) {
                    listener.onSingleChapterDetailLoaded(chapterDetail);
                }
                preloadChapters(handler, preloadChapters);
            }
        };
        GetSingleChapterDetailLoader readBeanLoader = new GetSingleChapterDetailLoader(
                context, handler, loadListener, comicDetail.getComicId(), chapter, false);
        readBeanLoader.start();
        loaderMap.put(chapterDetailLoaderKey(chapter.getChapterId()), readBeanLoader);
    }

    /**
     * Only one batch load runs at a time: a previous one is cancelled first. The update loader is
     * chosen when uiUpdate is set and details are cached; otherwise the full loader runs with
     * liveId. comicDetail is passed as held and may be null.
     */
    public void loadAllChapterDetails(Handler handler, boolean uiUpdate, int liveId) {
        BaseReadBeanLoader task = loaderMap.get(ALL_CHAPTER_TASKS_KEY);
        if (task != null) {
            task.cancel(true);
            loaderMap.remove(ALL_CHAPTER_TASKS_KEY);
        }
        ChapterDetailLoadListener loadListener = new ChapterDetailLoadListener() {

            @Override
            public void onChapterDetailError(int watchingId, String errorMsg) {
                loaderMap.remove(ALL_CHAPTER_TASKS_KEY);
                ChapterDetailLoadListener listener = getChapterDetailListener();
                if (listener != null) {
                    listener.onChapterDetailError(watchingId, errorMsg);
                }
            }

            @Override
            public void onChapterDetailsLoaded(List<WrappedChapterDetail> chapterDetailList, boolean compareable) {
                loaderMap.remove(ALL_CHAPTER_TASKS_KEY);
                ChapterDetailLoadListener listener = getChapterDetailListener();

                // A non-comparable result replaces the whole cache and must be a non-null list. A
                // comparable one is merged by chapter id, overwriting equal ids and keeping the
                // rest. The listener gets a fresh snapshot from getChapterDetailList, which is
                // null when the cache is empty.
                if (!compareable) {
                    replaceChapterDetailList(chapterDetailList);
                } else if (!DataTypeUtils.isEmpty(chapterDetailList)) {
                    for (WrappedChapterDetail wrappedChapterDetail : chapterDetailList) {
                        chapterDetails.put(wrappedChapterDetail.getChapterId(), wrappedChapterDetail);
                    }
                }
                if (listener != null) {
                    listener.onChapterDetailsLoaded(getChapterDetailList(), compareable);
                }
            }
        };
        if (uiUpdate && !DataTypeUtils.isEmpty(chapterDetails)) {
            BaseReadBeanLoader loader = new UpdateChapterDetailsLoader(context, handler, this, loadListener, comicDetail);
            loader.start();
            loaderMap.put(ALL_CHAPTER_TASKS_KEY, loader);
        } else {
            BaseReadBeanLoader loader = new GetChapterDetailsLoader(context
                    , handler, liveId,
                    loadListener, comicDetail);
            loader.start();
            loaderMap.put(ALL_CHAPTER_TASKS_KEY, loader);
        }
    }

    /**
     * Clears first, then keys each entry by its own chapter id rather than by the source array's
     * keys.
     */
    public void replaceChapterDetails(
            SparseArray<WrappedChapterDetail> newChapterDetailList) {
        chapterDetails.clear();
        int size = newChapterDetailList.size();
        for (int i = 0; i < size; i++) {
            WrappedChapterDetail detail = newChapterDetailList.valueAt(i);
            chapterDetails.put(detail.getChapterId(), detail);
        }
    }

    /**
     * Each setter wraps a new weak reference; passing null makes the getter return null.
     */
    public void setAutoBuyLoadListener(AutoBuyLoadListener listener) {
        this.autoBuyListener = new WeakReference<AutoBuyLoadListener>(listener);
    }

    public void setChapterDetailLoadListener(
            ChapterDetailLoadListener chapterDetailListener) {
        this.chapterDetailListener = new WeakReference<ChapterDetailLoadListener>(chapterDetailListener);
    }

    public void setComicDetailLoadListener(ComicDetailLoadListener comicDetailListener) {
        this.comicDetailListener = new WeakReference<>(comicDetailListener);
    }

    public void setSingleChapterDetailLoadListener(SingleChapterDetailLoadListener listener) {
        singleChapterDetailListener = new WeakReference<SingleChapterDetailLoadListener>(listener);
    }

    /**
     * 供异步回调调用.
     */
    public void setComicDetail(ComicDetail comicDetail) {
        //空对象不被接受
        if (comicDetail == null || comicDetail.getChapters() == null ||
                comicDetail.getChapters().size() == 0) {
            // Reporting happens only when enabled and an older detail was held, and the message
            // carries the old comic id.
            if (U17AppCfg.reportErrorEnabled && this.comicDetail != null) {
                String errorLog = "found comic chapters null,"
                        + "comicId:" + this.comicDetail.getComicId();
                MobclickAgent.reportError(context, errorLog);
            }
            // A rejected detail clears the held one rather than keeping the old one, so callers
            // see null afterwards.
            this.comicDetail = null;
        } else {
            this.comicDetail = comicDetail;
        }
    }

    public void putChapterDetail(
            WrappedChapterDetail wrappedChapterDetail) {
        if (wrappedChapterDetail != null) {
            chapterDetails.put(wrappedChapterDetail.getChapterId(),
                    wrappedChapterDetail);
        }
    }

    /**
     * Clears first; an empty list leaves the cache empty, while a null list throws on size.
     */
    public void replaceChapterDetailList(
            List<WrappedChapterDetail> newChapterDetailList) {
        chapterDetails.clear();
        int size = newChapterDetailList.size();
        for (int i = 0; i < size; i++) {
            WrappedChapterDetail detail = newChapterDetailList.get(i);
            chapterDetails.put(detail.getChapterId(), detail);
        }
    }

    /**
     * 获取已排序的chapters.
     *
     * @param targetChapterId 因为直接加锁的第一页图片的处理,目标章节号
     */
    public List<WrappedChapterDetail> getSortedChapterDetails(int targetChapterId) {
        // Copies every cached detail, remembers the one for targetChapterId and the one with id
        // -5, and sorts by chapter index. The -5 detail is then taken out and re-added right after
        // the target. Example: sorted [A, T, B, X] with target T and X as the -5 detail; removing
        // X gives [A, T, B], T is at 1, 1 < 2, so X goes to index 2, giving [A, T, X, B].
        WrappedChapterDetail insertedDetail = null;
        List<WrappedChapterDetail> details = new ArrayList<WrappedChapterDetail>();
        if (!DataTypeUtils.isEmpty(chapterDetails)) {
            int size = chapterDetails.size();
            WrappedChapterDetail targetDetail = null;
            for (int i = 0; i < size; i++) {
                WrappedChapterDetail detail = chapterDetails.valueAt(i);
                details.add(detail);
                if (detail.getChapterId() == targetChapterId) {
                    targetDetail = detail;
                } else if (detail.getChapterId() == -5) {
                    insertedDetail = detail;
                }
            }
            Collections.sort(details, new WrappedChapterDetailComparator());
            if (insertedDetail != null) {
                details.remove(insertedDetail);
                // The index is computed only while it is 0, so later calls reuse the first
                // position even if the list has grown; when the target is absent, indexOf gives -1
                // and neither branch below adds the -5 detail.
                if (chapterInsertIndex == 0) {
                    //只需要插入无锁图片一次
                    chapterInsertIndex = details.indexOf(targetDetail);
                }
                if (chapterInsertIndex >= 0 && chapterInsertIndex < details.size() - 1) {
                    details.add(chapterInsertIndex + 1, insertedDetail);
                } else if (chapterInsertIndex >= 0 && chapterInsertIndex == details.size() - 1) {
                    details.add(insertedDetail);
                }
            }
        }
        return details;
    }

    /**
     * Loaders are cancelled before the data is dropped; loadMode and chapterInsertIndex are left
     * unchanged.
     */
    public void reset() {
        cancelAllLoaders();
        comicDetail = null;
        if (!DataTypeUtils.isEmpty(chapterDetails)) {
            chapterDetails.clear();
        }
    }

    public void preloadSingleChapter(final Handler handler, final Chapter chapter) {
        // loadMode becomes single even when the method then returns early. The loader gets true as
        // its last argument, unlike the other chapter loads, and is skipped when one is already in
        // flight for this chapter.
        if (loadMode != MODE_SINGLE) {
            loadMode = MODE_SINGLE;
        }
        if (comicDetail == null || DataTypeUtils.isEmpty(getComicChapters()) || chapter == null) {
            return;
        }
        final int chapterId = chapter.getChapterId();
        if (!loaderMap.containsKey(chapterDetailLoaderKey(chapterId))) {
            SingleChapterDetailLoadListener listener = new SingleChapterDetailLoadListener() {

                @Override
                public void onSingleChapterDetailLoaded(WrappedChapterDetail chapterDetail) {
                    if (!DataTypeUtils.isEmpty(loaderMap)) {
                        loaderMap.remove(chapterDetailLoaderKey(chapterId));
                    }
                    SingleChapterDetailLoadListener singleChapterDetailListener = getSingleChapterDetailListener();
                    if (singleChapterDetailListener != null) {
                        singleChapterDetailListener.onSingleChapterDetailLoaded(chapterDetail);
                    }
                }
            };
            GetSingleChapterDetailLoader singleChapterDetailLoader = new GetSingleChapterDetailLoader(context, handler, listener, comicDetail.getComicId(), chapter, true);
            singleChapterDetailLoader.start();
            loaderMap.put(chapterDetailLoaderKey(chapterId), singleChapterDetailLoader);
        }
    }

    /**
     * 如果comicDetail不是阅读成功的状态，清除.
     */
    public void clearStaleComicDetail() {
        // Drops the held comic and cached chapters, and stops all loaders, when the detail reports
        // it is not readable.
        if (comicDetail != null) {
            if (!comicDetail.isReadable()) {
                reset();
            }
        }
    }

    public void clearChapterDetails() {
        if (!DataTypeUtils.isEmpty(chapterDetails)) {
            chapterDetails.clear();
        }
    }

    public void resetInsertIndex() {
        chapterInsertIndex = 0;
    }

    /**
     * Returns null, not an empty list, when nothing is cached; otherwise the details in ascending
     * chapter id order.
     */
    public List<WrappedChapterDetail> getChapterDetailList() {
        List<WrappedChapterDetail> detailList = null;
        if (!DataTypeUtils.isEmpty(chapterDetails)) {
            int size = chapterDetails.size();
            detailList = new ArrayList<WrappedChapterDetail>();
            for (int i = 0; i < size; i++) {
                detailList.add(chapterDetails.valueAt(i));
            }
        }
        return detailList;
    }

    /**
     * Removes through the iterator so the key set can shrink during the loop; entries whose loader
     * is null are left in the map.
     */
    public void cancelAllLoaders() {
        if (!DataTypeUtils.isEmpty(loaderMap)) {
            Set<String> keys = loaderMap.keySet();
            for (Iterator<String> iterator = keys.iterator(); iterator
                    .hasNext(); ) {
                String key = iterator.next();
                BaseReadBeanLoader loader = loaderMap.get(key);
                if (loader != null) {
                    loader.cancel(true);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Stops only loaders whose key has the chapter prefix, then the batch task separately; the
     * comic detail loader keeps running.
     */
    public void cancelChapterLoaders() {
        if (!DataTypeUtils.isEmpty(loaderMap)) {
            Set<String> keys = loaderMap.keySet();
            for (Iterator<String> iterator = keys.iterator(); iterator
                    .hasNext(); ) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key) && key.startsWith("ID_CHAPTERDETTAIL_LOADER")) {
                    BaseReadBeanLoader loader = loaderMap.get(key);
                    if (loader != null) {
                        loader.cancel(true);
                        iterator.remove();
                    }

                }
            }
        }
        BaseReadBeanLoader allChapterTask = loaderMap.get(ALL_CHAPTER_TASKS_KEY);
        if (allChapterTask != null) {
            allChapterTask.cancel(true);
            loaderMap.remove(ALL_CHAPTER_TASKS_KEY);
        }
    }

    public ComicDetail getComicDetail() {
        return comicDetail;
    }


    /**
     * Returns null both when no listener was set and when the weakly held one has been collected.
     */
    public ComicDetailLoadListener getComicDetailListener() {
        return comicDetailListener == null ? null : comicDetailListener.get();
    }

    public SingleChapterDetailLoadListener getSingleChapterDetailListener() {
        return singleChapterDetailListener == null ? null : singleChapterDetailListener.get();
    }

    public ChapterDetailLoadListener getChapterDetailListener() {
        return chapterDetailListener == null ? null : chapterDetailListener.get();
    }

    public AutoBuyLoadListener getAutoBuyListener() {
        return autoBuyListener == null ? null : autoBuyListener.get();
    }

    public void stopLoading() {
        cancelAllLoaders();
    }

    /**
     * 扩充章节详情缓存的lrucache.
     */
    class ChapterLruCache<K, V> extends LinkedHashMap<K, V> {

        private static final long serialVersionUID = 8129043197792251756L;
        private final int cacheSize;

        /**
         * The third constructor argument makes iteration follow access order, so removeEldestEntry
         * drops the least recently used entry once the size passes cacheSize; with 50, the 51st
         * distinct put evicts one.
         */
        public ChapterLruCache(int cacheSize) {
            super(16, 0.75f, true);
            this.cacheSize = cacheSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return this.size() > cacheSize;
        }
    }

    /**
     * Dereferences comicDetail, so callers must check it for null first.
     */
    public SparseArray<Chapter> getComicChapters() {
        return comicDetail.getChapters();
    }
}
