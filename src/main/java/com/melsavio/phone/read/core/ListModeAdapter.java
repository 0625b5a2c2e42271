/*
 * Keeps the reading list as one flat list of page helpers that spans every chapter, and maps each
 * chapter id (or AD_CHAPTER_KEY for the ad chapter) to the inclusive flat index range of its
 * pages. bindData must run first, because it sets comicDetail and the URL getter and fills the
 * list through insertChapterPages and buildPages. Later content changes come in through
 * postRefresh or refreshChapter. These rebind helpers in place, or splice real pages over a
 * placeholder and shift later ranges with shiftPositions. Image loads go through ImageFetcher and
 * end in updateSingleImage or updateChildImage, while activeHelpers caches attached pages and the
 * observable notifies registered observers.
 */
package com.melsavio.phone.read.core;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.File.DownloadEntityHandler;
import com.melsavio.loader.entitys.comic.ChapterAdEntity;
import com.melsavio.loader.entitys.comic.ChapterImageInfo;
import com.melsavio.loader.entitys.comic.ChapterInfo;
import com.melsavio.loader.entitys.comic.ChildChapterImageInfo;
import com.melsavio.loader.entitys.comic.ComicRealtime;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.loader.imageloader.ImageFetcher;
import com.melsavio.phone.read.core.book.ChapterPosition;
import com.melsavio.phone.read.core.book.ReadPosition;
import com.melsavio.phone.read.core.model.Chapter;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.phone.read.core.model.WrappedChapterDetail;
import com.melsavio.phone.read.core.render.AbsPageHelper;
import com.melsavio.phone.read.core.render.AdsPageHelper;
import com.melsavio.phone.read.core.render.ChildImageHelper;
import com.melsavio.phone.read.core.render.GeneralPageHelper;
import com.melsavio.phone.read.core.render.ImageDrawableHolder;
import com.melsavio.phone.read.core.render.ListImageView;
import com.melsavio.phone.read.core.render.LockedPageHelper;
import com.melsavio.phone.read.core.render.PlaceHolderPageHelper;
import com.melsavio.phone.read.core.render.SingleImageHelper;
import com.melsavio.utils.ULog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ListModeAdapter {

    /**
     * Item type codes kept on page helpers and returned by getPageType. This class creates ad
     * pages as TYPE_AD_PAGE, locked pages as TYPE_LOCKED and placeholders as TYPE_PLACEHOLDER, and
     * resetPages turns any helper whose type is 3 back into 0.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CHAPTER = 1;
    public static final int TYPE_ADS = 2;
    public static final int TYPE_ADS_OR_PLAIN = 3;
    public static final int TYPE_AD_PAGE = 4;
    public static final int TYPE_LOCKED = 5;
    public static final int TYPE_PLACEHOLDER = 6;
    /**
     * Also the value getPageCount and getPageType return when there is nothing, so callers test
     * for a negative count rather than zero.
     */
    public static final int INVALID_INDEX = -1;     // 无效下标

    /**
     * Key under which bindData stores the ad chapter's range in chapterPositions instead of a
     * chapter id; shiftPositions looks the ad range up by this key.
     */
    public static final int AD_CHAPTER_KEY = -5;

    private static final int DEFAULT_WINDOW = 1;

    private static final boolean DEBUG = false;

    private static String TAG = ListModeAdapter.class.getSimpleName();

    private Context context;
    /**
     * Receives posted refresh runnables and image failure updates, plus the message codes sent
     * after decode failures.
     */
    private Handler handler;
    private ImageFetcher imageFetcher;
    /**
     * Pages of type TYPE_LOCKED load through this shared instance; every other page uses the
     * fetcher passed to the constructor.
     */
    private ImageFetcher lockedImageFetcher;
    private ListImageView listView = null;
    private ImageUrlGetter urlGetter;
    private ChapterAdEntity adEntity;
    private DownloadEntityHandler downloadHandler = null;
    private ComicDetail comicDetail;
    private boolean unusedFlag = false;
    private boolean adVisible = false;
    /**
     * One helper per displayed page, and a helper's list index is its flat position. Every insert
     * or removal therefore moves the pages after it, and the ranges in chapterPositions must be
     * moved to match.
     */
    private LinkedList<AbsPageHelper> pageHelpers;
    /**
     * Flat index of the last ad page inserted by insertChapterPages; returned by getAdPosition.
     */
    private int adPosition;
    /**
     * Chapter id to inclusive range: chapterIndex is the chapter's first flat index and pageIndex
     * its last. Example: a chapter with 4 pages starting at 6 holds 6 and 9.
     */
    protected SparseArray<ChapterPosition> chapterPositions = new SparseArray<ChapterPosition>();
    /**
     * The adapter's own copy; bindData and saveReadPosition copy values into it instead of keeping
     * the caller's object.
     */
    private ReadPosition readPosition = new ReadPosition();
    private final DataSetObservable observable = new DataSetObservable();
    private String simpleName = ListModeAdapter.class.getSimpleName();
    /**
     * Last state reported by the scroll listener; 0 is idle, and postRefresh runs work at once
     * only in that state.
     */
    private int scrollState = 0;
    /**
     * Flat position to the helper that preloadPage attached; releasePage and clearActivePages
     * detach these and remove them again.
     */
    private SparseArray<AbsPageHelper> activeHelpers = new SparseArray<AbsPageHelper>();
    private int sourceType = 0;
    /**
     * Read from the realtime comic data in bindData; together with the pending flag and isFinished
     * it decides isAutoSubscribeActive.
     */
    private boolean autoSubscribe = false;
    private boolean autoSubscribePending = false;
    private boolean isFinished = false;
    /**
     * Refresh runnables that postRefresh queues while the list is scrolling. The scroll listener
     * posts them in order and empties the list once scrolling stops.
     */
    private List<Runnable> pendingTasks = new ArrayList<Runnable>();
    /**
     * Key to flat index for the bitmaps held by ListModeLruCache; a key whose index is still
     * inside the visible range is kept from eviction.
     */
    private HashMap<String, Integer> indexByKey = new HashMap<String, Integer>();

    public static final int LOAD_MODE_NORMAL = 0;
    public static final int LOAD_MODE_SECOND = 1;
    public static final int LOAD_MODE_THIRD = 2;

    /**
     * Stores the collaborators, then clears state through initPages and installs the scroll
     * listener. reset tolerates the page list still being null, and initPages creates it
     * afterwards.
     */
    public ListModeAdapter(Context context, ListImageView listView, Handler handler, ImageFetcher imageFetcher) {
        super();
        this.context = context;
        this.listView = listView;
        this.handler = handler;
        this.imageFetcher = imageFetcher;
        lockedImageFetcher = ImageFetcher.getInstance();
        downloadHandler = Downloader.getInstance().getDownloadManager().getEntityHandler();
        initPages();
        initScrollListener();
    }

    /**
     * Registers a listener that tracks scroll state. State 0 is idle and states 1, 2 and 3 are
     * moving, but only 2 and 3 clear scrollIdle. On SDK 19 and below the fetcher is paused while
     * moving and resumed at idle.
     */
    private void initScrollListener() {

        listView.setOnScrollListener(new ListImageView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ListImageView view, int newState, int firstVisiblePosition, int deltaScroll) {
                if (newState == 0) {
                    scrollIdle = true;
                    // 快速滚动跳过超过2页时取消所有加载任务
                    if (scrollState == 2 && Math.abs(deltaScroll) > 2) {
                        imageFetcher.cancelAllWorkers();
                    }
                    // Deferred refreshes run only now, once the list is idle, in the order
                    // postRefresh queued them; clearing afterwards keeps them from running twice.
                    if (!DataTypeUtils.isEmpty(pendingTasks)) {
                        Iterator<Runnable> iterator = pendingTasks.iterator();
                        while (iterator.hasNext()) {
                            Runnable runnable = iterator.next();
                            handler.post(runnable);
                        }
                        pendingTasks.clear();
                    }
                    if (Build.VERSION.SDK_INT <= 19) {
                        imageFetcher.setPaused(false);
                    }
                } else if (newState == 2 || newState == 3 || newState == 1) {
                    if (newState != 1) {
                        scrollIdle = false;
                    }
                    if (Build.VERSION.SDK_INT <= 19) {
                        imageFetcher.setPaused(true);
                    }
                }
                // Stored after the checks above so that they can compare the new state with the
                // previous one.
                scrollState = newState;
            }
        });
    }

    /**
     * Moves the range of every chapter that follows the chapter at order index currentIndex by
     * shiftStep pages. The ad range also moves when it starts at or after startPropertyIndex.
     * Callers change pageHelpers first, so the helpers already sit at the shifted indices and only
     * their stored positions and the range bounds change here. Example: a one-page placeholder
     * replaced by five pages gives shiftStep 4, so a following chapter at 11..20 becomes 15..24.
     */
    private void shiftPositions(int currentIndex, int startPropertyIndex, int shiftStep) {
        int size = comicDetail.getChapterCount();
        ChapterPosition adPosition = chapterPositions.get(AD_CHAPTER_KEY);
        int position = 0;
        if (adPosition != null && adPosition.chapterIndex >= startPropertyIndex) {
            adPosition.chapterIndex += shiftStep;
            adPosition.pageIndex += shiftStep;
            // The ad page is read at its shifted index, where the earlier list change has already
            // moved it.
            AbsPageHelper helper = getPage(adPosition.chapterIndex);
            if (helper != null) {
                position = helper.getPosition();
                helper.setPosition(position + shiftStep);
            }
        }
        if (currentIndex < size - 1) {
            // Walks chapters in comic order. The order index is not a flat index; getChapterIdAt
            // turns it into the chapter id used as the range key.
            for (int i = currentIndex + 1; i < size; i++) {
                int sequence = comicDetail.getChapterIdAt(i);
                // Chapters without an id, or without an entry in chapterPositions (skipped by
                // bindData), are skipped.
                if (sequence == INVALID_INDEX) {
                    continue;
                }
                ChapterPosition chapterPosition = chapterPositions.get(sequence);
                if (chapterPosition == null) {
                    continue;
                }
                chapterPosition.chapterIndex += shiftStep;
                chapterPosition.pageIndex += shiftStep;
                // Each helper in the new range moves its stored position by the same step, so a
                // helper now at 15 that stored 11 stores 15.
                for (int j = chapterPosition.chapterIndex; j <= chapterPosition.pageIndex; j++) {
                    AbsPageHelper helper = getPage(j);
                    if (helper != null) {
                        position = helper.getPosition();
                    }
                    helper.setPosition(position + shiftStep);
                }
            }
        }
    }

    /**
     * Rebinds the locked pages at the end of a chapter whose last flat index is chapterIndex. It
     * walks backwards over getSealCount pages while j walks the seal pictures from last to first.
     * Example: last index 30 with 3 seals pairs indices 30, 29 and 28 with pictures 2, 1 and 0.
     * Pages that are not LockedPageHelper are skipped without stopping the walk.
     */
    private void updateLockedPages(WrappedChapterDetail entity, int chapterIndex) {
        ChapterInfo chapterInfo = entity.getChapterInfo();
        List<SealPictureEntity> pictureEntities = chapterInfo == null ? null : chapterInfo.getSealPictureEntitys();
        SealPictureEntity entity2 = null;

        int seals = entity.getSealCount();
        for (int i = chapterIndex, j = seals - 1; i >= chapterIndex - seals + 1; i--, j--) {
            AbsPageHelper helper2 = getPage(i);
            if ((null == helper2) || !(helper2 instanceof LockedPageHelper)) {
                continue;
            }
            if (pictureEntities != null && pictureEntities.size() > 0) {
                entity2 = pictureEntities.get(j);
            }
            int childState;
            // A page's state comes from its seal picture only when the lock state is 800021 and
            // pictures exist. Picture state 0 gives 8000022 and any other gives 8000023, and an
            // offline chapter not from the network turns 8000022 into 8000026. Otherwise every
            // page takes the chapter's lock state.
            if (entity.getLockState() == 800021 && !DataTypeUtils.isEmpty(pictureEntities)) {
                childState = (entity2.getState() == 0) ? 8000022 : 8000023;
                if (entity.isOffline() && chapterInfo != null && !chapterInfo.isFromNet()) {
                    if (childState == 8000022) {
                        childState = 8000026;
                    }
                }
            } else {
                childState = entity.getLockState();
            }
            LockedPageHelper helper = (LockedPageHelper) helper2;
            // The last argument is 2 for offline chapters and 1 otherwise, matching buildPages.
            helper.bindEntity(entity2, childState, "", entity.isOffline() ? 2 : 1);
            // Attached pages are told they are visible again so the new binding is drawn at once;
            // detached ones pick it up when next attached.
            if (helper.isAttached()) {
                helper.onVisibilityChanged(helper.getBounds(), true, true);
            }
        }
    }

    /**
     * Gives a loaded drawable to the holder only while the holder is held; otherwise the child is
     * invalidated so it redraws its status. Status 800019, which loadChildImage sets on each
     * progress callback, always invalidates so the progress text stays current.
     */
    private void updateChildImage(ChildImageHelper childImageHelper, BitmapDrawable drawable) {
        ImageDrawableHolder imageDrawableHolder = childImageHelper.getDrawableHolder();
        if (null != imageDrawableHolder && imageDrawableHolder.isHeld()) {
            if (null != drawable) {
                imageDrawableHolder.setDrawable(drawable, childImageHelper.getBounds());
            } else {
                listView.invalidateChildImage(childImageHelper);
            }
        }

        if (childImageHelper.getStatus() == 800019) {
            listView.invalidateChildImage(childImageHelper);
        }
    }

    /**
     * Same pattern as updateChildImage for whole pages. A drawable goes to a held holder, and
     * state 800008, set by loadSingleImage on progress, forces a redraw of the page at position.
     */
    private void updateSingleImage(SingleImageHelper singleImageHelper, int position, BitmapDrawable drawable) {
        ImageDrawableHolder drawableHolder = singleImageHelper.getDrawableHolder();
        if (null != drawableHolder && drawableHolder.isHeld()) {
            if (null != drawable) {
                drawableHolder.setDrawable(drawable, singleImageHelper.getBounds());
            } else {
                listView.invalidateSingleImage(singleImageHelper, position);
            }
        }

        if (singleImageHelper.getStateCode() == 800008) {
            listView.invalidateSingleImage(singleImageHelper, position);
        }
    }

    /**
     * Appends one chapter's helpers to the given list, numbering flat indices from fromIndex, and
     * returns false only when a chapter in state 800021 has no image info. Content pages come
     * first. When locking is enabled and normal is false, one LockedPageHelper per locked image
     * follows. Example: a chapter not in state 800021 with 10 images and 3 seals gives general
     * pages at fromIndex..fromIndex+6 and locked pages at fromIndex+7..fromIndex+9.
     */
    private boolean buildPages(WrappedChapterDetail entity, int fromIndex, List<AbsPageHelper> pageHelpers, boolean normal) {
        ChapterInfo chapterInfo = entity.getChapterInfo();
        final List<SealPictureEntity> pictureEntities = chapterInfo == null ? null : chapterInfo.getSealPictureEntitys();
        int addCount = 0;
        int toIndex = fromIndex;
        // In state 800021 each ChapterImageInfo becomes a bound GeneralPageHelper with a 1-based
        // page number from addCount. The checks above stop this path when the info list is missing
        // or empty.
        if (entity.getState() == 800021) {
            if (entity.getChapterInfo() == null) {
                return false;
            }
            if (DataTypeUtils.isEmpty(entity.getChapterInfo().getChapterImageInfoList())) {
                return false;
            }

            if (entity.getChapterInfo().getChapterImageInfoList() != null && entity.getChapterInfo().getChapterImageInfoList().size() == 0) {
                return false;
            }

            for (ChapterImageInfo info : entity.getChapterInfo().getChapterImageInfoList()) {
                addCount++;
                GeneralPageHelper helper = new GeneralPageHelper(this.listView, entity.getState(), comicDetail.getComicId(), addCount, comicDetail.getChapterIndex(entity.getChapterId()), entity.getStateMessage(),
                    0, entity.getChapterId(), toIndex, entity.getDisplayMode());
                helper.bindImageInfo(info, entity.getState(), entity.getStateMessage(), entity.isOffline() ? 2 : 1);
                if (!DataTypeUtils.isEmpty(info.getChildChapterImages())) {
                }
                helper.setLastShowEnabled(entity.isLastShowEnabled());
                pageHelpers.add(helper);
                toIndex++;
            }

        } else {
            // In other states, pages are created without image info when the content is known.
            // When it is not known, a single placeholder stands for the whole chapter until
            // refreshChapter replaces it.
            if (!entity.isContentEmpty()) {
                int size = entity.getImageCount();
                int sealSize = entity.getSealCount();
                // 内容已经获取,添加除锁定图片以外的内容
                for (int i = 1; i <= size - sealSize; i++) {
                    addCount++;
                    GeneralPageHelper h = new GeneralPageHelper(this.listView, entity.getState(), comicDetail.getComicId(), addCount, comicDetail.getChapterIndex(entity.getChapterId()), entity.getStateMessage(),
                        0, entity.getChapterId(), toIndex, entity.getDisplayMode());
                    h.setLastShowEnabled(entity.isLastShowEnabled());
                    pageHelpers.add(h);
                    toIndex++;
                }
            } else {
                // 内容尚未获取时添加占位符
                PlaceHolderPageHelper placeHolderPageHelper = new PlaceHolderPageHelper(this.listView, entity.getChapterId(), comicDetail.getComicId(), comicDetail.getChapterName(entity.getChapterId()), "", 1,
                    comicDetail.getChapterIndex(entity.getChapterId()), 800021, fromIndex, TYPE_PLACEHOLDER);
                placeHolderPageHelper.bindChapterDetail(entity, entity.getState(), entity.getStateMessage(), 1);
                Chapter chapter = comicDetail.getChapter(entity.getChapterId());
                if (chapter != null) {
                    placeHolderPageHelper.setSubtitle(chapter.getSubtitle());
                }
                pageHelpers.add(placeHolderPageHelper);
                toIndex++;
            }
        }
        // With locking off the chapter gets no locked pages at all, whatever its seal count.
        if (!entity.isLockEnabled()) { // disable lock chapter
            return true;
        }
        // refreshChapter passes true because the locked pages built at bind time are still in the
        // list behind the placeholder.
        if (normal) {
            return true;
        }

        // 添加锁定图片
        int imageCount = addCount;
        // With lock state 800021 and seal pictures, states are chosen per picture as in
        // updateLockedPages. Otherwise getSealCount unbound pages carry the chapter's lock state
        // and lock message.
        if (entity.getLockState() == 800021 && !DataTypeUtils.isEmpty(pictureEntities)) {
            int total = pictureEntities.size();
            for (int k = 0; k < total; k++) {
                SealPictureEntity entity2 = pictureEntities.get(k);
                int childState = (entity2.getState() == 0) ? 8000022 : 8000023;
                if (null != chapterInfo && !chapterInfo.isFromNet()) {
                    if (entity.isOffline() && childState == 8000022) {
                        childState = 8000026;
                    }
                }
                LockedPageHelper h = new LockedPageHelper(this.listView, comicDetail.getComicId(), imageCount, comicDetail.getChapterIndex(entity.getChapterId()), entity.getChapterId(), TYPE_LOCKED,
                    toIndex, comicDetail.getLockInfo());
                h.bindEntity(entity2, childState, "", entity.isOffline() ? 2 : 1);
                pageHelpers.add(h);
                imageCount++;
                toIndex++;
            }
        } else {
            int sealSize = entity.getSealCount(); // 锁定内容图片数量
            for (int k = 0; k < sealSize; k++) {
                LockedPageHelper h = new LockedPageHelper(this.listView, comicDetail.getComicId(), imageCount, comicDetail.getChapterIndex(entity.getChapterId()), entity.getChapterId(), TYPE_LOCKED,
                    toIndex, comicDetail.getLockInfo());
                h.bindEntity((SealPictureEntity) null, entity.getLockState(), entity.getLockMessage(), 1);
                pageHelpers.add(h);
                imageCount++;
                toIndex++;
            }
        }
        return true;
    }

    /**
     * Clears any previous state and creates the page list on first use; the constructor relies on
     * reset accepting a null list.
     */
    private void initPages() {
        this.reset();
        if (null == pageHelpers) {
            pageHelpers = new LinkedList<AbsPageHelper>();
        }
    }

    /**
     * Returns the end position of the placeholder right after sequence when isVisibleCurrent is
     * true, or right before it otherwise. Returns -1 when that page is missing or is not a
     * placeholder.
     */
    public int findAdjacentChapter(int sequence, boolean isVisibleCurrent) {
        AbsPageHelper pageHelper = getPage(isVisibleCurrent ? sequence + 1 : sequence - 1);
        if (null == pageHelper || !(pageHelper instanceof PlaceHolderPageHelper)) {
            return -1;
        }
        return ((PlaceHolderPageHelper) pageHelper).getEndPosition();
    }

    /**
     * Builds one chapter's helpers in a temporary list, splices them into pageHelpers at position
     * and returns how many were added. It returns 0, changing nothing, for a null entity, a failed
     * build or an ad that is not shown. fromIndex is the flat index stored in the new helpers, so
     * callers pass the same value for both. Ranges in chapterPositions are left for the callers to
     * adjust.
     */
    public int insertChapterPages(WrappedChapterDetail entity, int position, int fromIndex, boolean normal) {
        if (null == entity) {
            return 0;
        }
        List<AbsPageHelper> pageHelpers = new ArrayList<AbsPageHelper>();
        switch (entity.getChapterType()) {
        case 0:
            if (!buildPages(entity, fromIndex, pageHelpers, normal)) {
                return 0;
            }
            break;
        // Chapter type 1 is one ad page. It is shown while the ad entity reports itself available
        // at the current time, or whenever the reading activity is not active; otherwise adVisible
        // is cleared and nothing is inserted.
        case 1:
            adEntity = entity.getAdEntity();
            boolean activeAd = true;
            if (context instanceof ComicReadActivity) {
                activeAd = ((ComicReadActivity) context).isActive();
            }
            if (adEntity != null && (adEntity.isAvailable(System.currentTimeMillis()) || !activeAd)) {
                adVisible = true;
                AdsPageHelper helper = new AdsPageHelper(this.listView, entity.getAdEntity(), entity.getState(), entity.getStateMessage(), TYPE_AD_PAGE, fromIndex);
                // Evaluates to fromIndex, the flat index of the single ad page.
                adPosition = fromIndex + 1 - 1;
                helper.setData(entity.getAdEntity(), entity.getState(), entity.getStateMessage(), 1);
                pageHelpers.add(helper);
            } else {
                adVisible = false;
                return 0;
            }
            break;
        default:
            break;
        }
        if (null != pageHelpers && 0 != pageHelpers.size()) {
            this.pageHelpers.addAll(position, pageHelpers);
            return pageHelpers.size();
        }
        return 0;
    }

    /**
     * Sets the pending flag only when auto-subscribe is on; while it is pending,
     * isAutoSubscribeActive returns false until markAutoSubscribeDone clears it.
     */
    public void markAutoSubscribePending() {
        if (this.autoSubscribe) {
            this.autoSubscribePending = true;
        }
    }

    /**
     * Resets the helpers within count plus 2 pages on each side of startIndex. The window is
     * clamped so the first and last pages are never touched, and its upper bound is exclusive.
     * Example: 20 pages, startIndex 5 and count 1 give head 2 and tail 8, resetting 2..7;
     * startIndex 18 gives tail 18, resetting 16 and 17. An out-of-range startIndex does nothing.
     */
    public void preloadPages(int startIndex, int count) {
        if (pageHelpers == null || pageHelpers.size() == 0) {
            return;
        }
        int pageCount = pageHelpers.size();
        if (startIndex < 0 || startIndex > pageCount - 1) {
            return;
        }
        int head = startIndex - 2 - count;
        if (head < 1) {
            head = 1;
        }
        int tail = startIndex + 2 + count;
        if (tail >= pageCount - 1) {
            tail = pageCount - 2;
        }
        for (int i = head; i < tail; i++) {
            pageHelpers.get(i).reset();
        }
    }

    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    /**
     * Updates the pages of entity's chapter after its content state changed from oldState.
     * statement picks the strategy: 0 for loading progress and placeholder replacement, 1 to
     * rebind locked pages only, 2 to rebind content pages from image info. position is the
     * chapter's order index, used when later ranges must shift. Nothing happens for a chapter with
     * no recorded range or whose first page is gone.
     */
    public void refreshChapter(final WrappedChapterDetail entity, final int position, final int oldState, final int statement) {
        if (getPageCount() < 0) {
            return;
        }
        if (null == entity || entity.getState() == 800020) {
            return;
        }

        ChapterPosition chapter = chapterPositions.get(entity.getChapterId());
        if (null == chapter) {
            return;
        }

        if (getPage(chapter.chapterIndex) == null) {
            return;
        }
        int startIndex = chapter.chapterIndex;
        int endIndex = chapter.pageIndex;
        int newState = entity.getState();
        switch (statement) {
        case 0:
            // The first visible flat index and its top edge are captured before any change, so a
            // visible chapter can be restored to the same scroll offset afterwards. Example: last
            // visible 12 with 4 children gives 9.
            int firstIndex = listView.getLastVisiablePosition() - listView.getChildCount() + 1;
            AbsPageHelper firstHelper = getPage(firstIndex);
            if (null == firstHelper) {
                break;
            }
            int firstHelperTop = 0;
            Rect rect = firstHelper.getBounds();
            if (null != rect) {
                firstHelperTop = rect.top;
            }
            updateLockedPages(entity, endIndex);
            // While content is still missing, only the placeholder is rebound to the new state,
            // with a redraw when it is on screen.
            if (entity.isContentEmpty()) {
                for (int i = startIndex; i <= endIndex; i++) {
                    AbsPageHelper helper = getPage(i);
                    if (helper == null) {
                        continue;
                    }
                    if (helper instanceof PlaceHolderPageHelper) {
                        PlaceHolderPageHelper realHelper = (PlaceHolderPageHelper) helper;
                        realHelper.bindChapterDetail(entity, entity.getState(), entity.getStateMessage(), 1);
                        if (realHelper.isAttached()) {
                            listView.invalidate();
                        }
                    } else {
                        continue;
                    }
                }
            } else {
                // From 800006 to 800007 the existing content pages are rebound without image info,
                // and the list is redrawn once if any of them is attached.
                if (oldState == 800006 && newState == 800007) {
                    boolean attached = false;
                    for (int i = startIndex; i <= endIndex; i++) {
                        AbsPageHelper helper = getPage(i);
                        if (helper == null) {
                            continue;
                        }
                        if (helper instanceof GeneralPageHelper) {
                            ((GeneralPageHelper) helper).bindImageInfo((ChapterImageInfo) null, newState, entity.getStateMessage(), 1);
                            if (!attached && helper.isAttached()) {
                                attached = true;
                            }
                        }
                    }
                    if (attached) {
                        listView.invalidate();
                    }
                } else if (oldState >= 800002 && oldState <= 800005 && newState == 800007) {
                    AbsPageHelper helper = getPage(startIndex);
                    boolean vistible = listView.isVisiblePosition(startIndex);
                    boolean refresh = false;
                    int newTotal = 0;
                    if (null != helper && helper instanceof PlaceHolderPageHelper) {
                        PlaceHolderPageHelper realHelper = (PlaceHolderPageHelper) helper;
                        // normal is true, so only content pages are inserted; the locked pages
                        // from bind time stay behind the placeholder.
                        int addCount = insertChapterPages(entity, startIndex, startIndex, true);
                        int sealSize = entity.getSealCount();
                        // Worked example: a range 10..12 holding one placeholder and 2 locked
                        // pages gets 5 new content pages, so newTotal is 7 and the range becomes
                        // 10..16. The placeholder now sits at 10+7-2 = 15 and is removed, leaving
                        // content at 10..14 and locked pages at 15..16.
                        newTotal = addCount + sealSize;
                        chapter.pageIndex = chapter.chapterIndex + newTotal - 1;
                        if (newTotal > 0) {
                            pageHelpers.remove(chapter.chapterIndex + newTotal - sealSize);
                            refresh = true;
                            // The chapter grew from one placeholder plus seals to content plus
                            // seals, so later pages move by the content count minus one: 4 in the
                            // example above.
                            int shiftStep = newTotal - 1 - sealSize; // 实际影响后面内容的计算
                            shiftPositions(position, startIndex, shiftStep);
                        }
                        // Locked pages moved inside the chapter, so each one stores its new flat
                        // index.
                        if (sealSize > 0) {
                            int newStartIndex = chapter.chapterIndex;
                            int newEndIndex = chapter.pageIndex;
                            for (int i = newStartIndex + newTotal - sealSize; i <= newEndIndex; i++) {
                                helper = getPage(i);
                                if ((null != helper) && (helper instanceof LockedPageHelper)) {
                                    helper.setPosition(i);
                                }
                            }
                        }
                    }

                    // A change off screen needs only new item counts and a redraw. An on-screen
                    // change invalidates observers and restores the captured first item and top so
                    // the view does not jump.
                    if (refresh) {
                        if (!vistible) {
                            listView.refreshItemCounts();
                            listView.invalidate();
                        } else {
                            notifyInvalidated();
                            listView.setSelection(firstIndex, firstHelperTop);
                        }
                    }
                }
            }
            break;
        case 1:
            // Rebinds the locked pages and redraws, leaving content pages as they are.
            updateLockedPages(entity, endIndex);
            listView.invalidate();
            break;
        case 2:
            // Locked pages are rebound only when locking is on, since buildPages creates none
            // otherwise.
            if (entity.isLockEnabled()) {
                updateLockedPages(entity, endIndex);
            }
            boolean refresh = false;
            // Only these three states rebind content pages. The image count comes from the info
            // list when present and from getImageCount otherwise, and content pages are taken to
            // start at the range's first index.
            if (newState == 800006 || newState == 800007 || newState == 800021) {
                refresh = true;
                // directly refresh corresponding chapter images
                ChapterInfo chapterInfo = entity.getChapterInfo();
                List<ChapterImageInfo> list = chapterInfo == null ? null : chapterInfo.getChapterImageInfoList();
                List<SealPictureEntity> pictureEntities = chapterInfo == null ? null : chapterInfo.getSealPictureEntitys();
                int imageSize = 0;
                if (DataTypeUtils.isEmpty(list)) {
                    imageSize = entity.getImageCount(); // 内容图片数量
                } else {
                    imageSize = list.size(); // 内容图片数量
                }
                int size = 0;
                if (DataTypeUtils.isEmpty(pictureEntities)) {
                    size = entity.getSealCount();
                } else {
                    size = pictureEntities.size();
                }
                int totalSize = size + imageSize;
                int pageSize = comicDetail.getChapterPageCount(entity.getChapterId());
                if (totalSize != pageSize) {
                }
                boolean visible = false;
                for (int i = startIndex, j = 0; i <= startIndex + imageSize - 1; i++, j++) {
                    AbsPageHelper helper = getPage(i);
                    if (helper == null) {
                        continue;
                    }
                    if (helper instanceof GeneralPageHelper) {
                        GeneralPageHelper realHelper = (GeneralPageHelper) helper;
                        if (DataTypeUtils.isEmpty(list)) {
                            // 服务器返回错误内容数据时，更新图片状态
                            realHelper.bindImageInfo((ChapterImageInfo) null, newState, entity.getStateMessage(), 1);
                        } else {
                            // The j-th info goes to the j-th content page, with source 2 for
                            // offline chapters and 1 otherwise.
                            ChapterImageInfo imageInfo = list.get(j);
                            realHelper.bindImageInfo(imageInfo, entity.getState(), entity.getStateMessage(), entity.isOffline() ? 2 : 1);
                        }
                    }

                    if (!visible && helper != null && helper.isAttached()) {
                        visible = true;
                    }
                }

            }
            // Observers are notified only when the list currently holds this chapter and a rebind
            // happened.
            if (listView.containsParagraph(entity.getChapterId()) && refresh) {
                notifyDataChanged();
                listView.invalidate();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Loads a page's bitmap when the page reports isPlaceholder, has a valid position, and its
     * image is in state 800021, 800009 or 800008. The URL comes from urlGetter with the comic's
     * image quality, and an empty URL just redraws the status. Locked pages load through
     * lockedImageFetcher and all others through imageFetcher, with results returned through the
     * listener below.
     */
    public void loadSingleImage(final AbsPageHelper pageHelper, final SingleImageHelper singleImageHelper) {
        if (null == pageHelper || !pageHelper.isPlaceholder() || null == singleImageHelper) {
            return;
        }
        final int position = pageHelper.getPosition();
        if (position == INVALID_INDEX) {
            return;
        }
        if (singleImageHelper.getStateCode() == 800021 || singleImageHelper.getStateCode() == 800009
            || singleImageHelper.getStateCode() == 800008) {
            final String url = urlGetter.getPageImageUrl(pageHelper, singleImageHelper, comicDetail.getImageQuality());
            if (DataTypeUtils.isEmpty(url)) {
                updateSingleImage(singleImageHelper, position, (BitmapDrawable) null);
                return;
            }

            boolean seal = false;
            if (pageHelper instanceof LockedPageHelper) {
                // The LockedPageHelper decides whether this image is selectable, and that flag is
                // passed on to the fetcher.
                seal = ((LockedPageHelper) pageHelper).canSelect(singleImageHelper);
            }

            // Save state 0 counts as local, which picks the local wording for the progress and
            // error texts.
            final boolean isLocal = (singleImageHelper.getSaveState() == 0) ? true : false;
            ImageDrawableHolder imageDrawableHolder = singleImageHelper.getDrawableHolder();

            ImageFetcher.BitmapLoadListener listener = new ImageFetcher.BitmapLoadListener() {
                @Override
                public void onComplete(String imageUrl, BitmapDrawable drawable, int stateCode, boolean isHit) {
                    // Callbacks for any other URL are ignored, so a holder reused for a different
                    // image is not overwritten by a late result.
                    if (TextUtils.isEmpty(imageUrl) || !imageUrl.equals(url)) {
                        return;
                    }
                    switch (stateCode) {
                    case 0: // 下载成功
                        // Code 0 is handled on the callback's own thread. A missing or recycled
                        // bitmap marks the image 800009 with a message, any other bitmap marks it
                        // 800021, and both cases pass the drawable on.
                        Bitmap bitmap = drawable.getBitmap();
                        if (null == bitmap || bitmap.isRecycled()) {
                            singleImageHelper.setStateCode(800009);
                            String tipInfo = isLocal ? "文件已经被回收，请重新下载" : "服务器忙，请稍候重试";
                            singleImageHelper.setImagePath(tipInfo);
                            singleImageHelper.setStateCode(800009);
                        } else {
                            singleImageHelper.setStateCode(800021);
                        }
                        // bind elements to view
                        updateSingleImage(singleImageHelper, position, drawable);
                        break;
                    case 1: // 下载失败
                        // Failure codes 1, 3 and 4 set state 800009 and a message on the handler
                        // thread; codes 3 and 4 also send 800010 and 800011 to the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                singleImageHelper.setStateCode(800009);
                                singleImageHelper.setImagePath("加载失败，请点击重试");
                                updateSingleImage(singleImageHelper, position, (BitmapDrawable) null);
                            }
                        });
                        break;
                    case 3:
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                singleImageHelper.setStateCode(800009);
                                String tips = isLocal ? "文件数据错误，请重新下载" : "解码图片失败";
                                singleImageHelper.setImagePath(tips);
                                updateSingleImage(singleImageHelper, position, (BitmapDrawable) null);
                            }
                        });
                        handler.sendEmptyMessage(800010);
                        break;
                    case 4: {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                singleImageHelper.setStateCode(800009);
                                singleImageHelper.setImagePath("手机内存不足，解码失败");
                                updateSingleImage(singleImageHelper, position, (BitmapDrawable) null);
                            }
                        });
                        handler.sendEmptyMessage(800011);
                    }
                        break;
                    default:
                        break;
                    }
                }

                @Override
                public void onProgress(int totalProgress, String imageUrl) {
                    if (TextUtils.isEmpty(imageUrl) || !imageUrl.equals(url)) {
                        return;
                    }
                    // Progress marks the image 800008 and stores the percentage; for a remote
                    // image with totalProgress 42 the text ends in 42%...
                    singleImageHelper.setStateCode(800008);
                    String info = isLocal ? "正从本地加载,请稍候" : "图片加载中:".concat("" + totalProgress).concat("%...");
                    singleImageHelper.setImagePath(info);
                    singleImageHelper.setProgressRatio(totalProgress);
                    updateSingleImage(singleImageHelper, position, (BitmapDrawable) null);
                }

                @Override
                public void onStart() {
                }
            };
            // Locked pages pass false as the last fetcher flag, and other pages pass true.
            if (pageHelper.getItemType() == TYPE_LOCKED) {
                lockedImageFetcher.loadReadListModeBitmap(url, listener, imageDrawableHolder, true, seal, false);
            } else {
                imageFetcher.loadReadListModeBitmap(url, listener, imageDrawableHolder, true, seal, true);
            }
        }
    }

    /**
     * Loads one segment image of a page. The page at the child's sequence must be a
     * GeneralPageHelper in state 800021 that reports isPlaceholder. The URL is built from the
     * page's child image info, view mode, save state and start and end positions.
     */
    public void loadChildImage(final ChildImageHelper childImageHelper) {
        if (null == childImageHelper) {
            return;
        }
        final AbsPageHelper helper = getPage(childImageHelper.getSequence());
        if ((null == helper) || !(helper instanceof GeneralPageHelper) || !helper.isPlaceholder()) {
            return;
        }
        final GeneralPageHelper realHelper = (GeneralPageHelper) helper;
        if (realHelper.getStateCode() != 800021) {
            return;
        }
        SingleImageHelper imageHelper = realHelper.getImageHelper();
        ChildChapterImageInfo info = realHelper.getChildChapterImage(childImageHelper.getPage());
        // 分段资源
        final String url = urlGetter.getChildImageUrl(info, childImageHelper, realHelper.getViewMode(), imageHelper.getSaveState(), realHelper.getEndPosition(), realHelper.getStartPosition());
        if (TextUtils.isEmpty(url)) {
            updateChildImage(childImageHelper, (BitmapDrawable) null);
            return;
        }
        // Status 800018 is the failure status set below, so a failed segment is only redrawn here
        // and not requested again.
        if (childImageHelper.getStatus() == 800018) {
            updateChildImage(childImageHelper, (BitmapDrawable) null);
            return;
        }
        final boolean isLocal = (imageHelper.getSaveState() == 0) ? true : false;
        ImageDrawableHolder imageDrawableHolder = childImageHelper.getDrawableHolder();
        imageFetcher.loadReadListModeBitmap(url, new ImageFetcher.BitmapLoadListener() {
            @Override
            public void onComplete(String imageUrl, BitmapDrawable drawable, int state, boolean isHit) {
                if (TextUtils.isEmpty(imageUrl) || !imageUrl.equals(url)) {
                    return;
                }
                // Code 0 marks the segment 800017 and hands over the drawable; every other code
                // posts the failure status and a message to the handler thread.
                switch (state) {
                case 0:
                    childImageHelper.setStatus(800017);
                    updateChildImage(childImageHelper, drawable);
                    break;
                default:
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            childImageHelper.setStatus(800018);
                            childImageHelper.setUrl("加载失败，请点击重试");
                            updateChildImage(childImageHelper, (BitmapDrawable) null);
                        }
                    });
                    break;
                }
            }

            @Override
            public void onProgress(int totalProgress, String imageUrl) {
                if (TextUtils.isEmpty(imageUrl) || !imageUrl.equals(url)) {
                    return;
                }
                childImageHelper.setStatus(800019);
                String info = isLocal ? "正从本地加载,请稍候" : "图片加载中:".concat("" + totalProgress).concat("%...");
                childImageHelper.setUrl(info);
                childImageHelper.setSubStatus(totalProgress);
                updateChildImage(childImageHelper, (BitmapDrawable) null);
            }

            @Override
            public void onStart() {
            }
        }, imageDrawableHolder, true, false, true);
    }

    /**
     * Rebuilds all pages from totalData: state is cleared, then each chapter is inserted at the
     * running flat index and its inclusive range is recorded. Throws IllegalArgumentException for
     * an empty list or a null readPosition. Chapters in state 800020 and chapters that add no
     * pages get no range. Example: a 4-page chapter followed by a placeholder chapter get 0..3 and
     * 4..4, and toIndex ends at 5.
     */
    public void bindData(List<WrappedChapterDetail> totalData, ComicDetail comicDetail, ReadPosition readPosition, int sourceType) {
        if (DataTypeUtils.isEmpty(totalData) || null == readPosition) {
            throw new IllegalArgumentException("the data occur to be error !");
        }
        this.sourceType = sourceType;
        this.comicDetail = comicDetail;
        if (null != comicDetail) {
            ComicRealtimeReturnData realtimeReturnData = comicDetail.getRealtimeData();
            if (null != realtimeReturnData) {
                ComicRealtime realtime = realtimeReturnData.getComic();
                // Auto-subscribe is on only when the realtime comic reports is_auto_subscription
                // 1; without realtime data the previous value stays.
                autoSubscribe = (null != realtime && realtime.getIs_auto_subscription() == 1) ? true : false;
            }
            isFinished = comicDetail.isFinished();
        }
        this.readPosition.copyFrom(readPosition);
        reset();
        // A new URL getter is made on each bind so that it uses the current source type.
        urlGetter = new ImageUrlGetter(downloadHandler, context, sourceType);
        int totalSize = totalData.size();
        int toIndex = 0;
        for (int i = 0; i < totalSize; i++) {
            WrappedChapterDetail entity = totalData.get(i);
            if (entity.getState() == 800020) {
                continue;
            }
            if (entity.getImageCount() == 0) {
            }
            int addCount = insertChapterPages(entity, toIndex, toIndex, false);
            if (addCount <= 0) {
                ULog.debug(TAG + "bindDataBatch", "found imageCount add 0:" + entity.getChapterId());
            } else {
                ChapterPosition chapter = new ChapterPosition();
                chapter.chapterIndex = toIndex;
                toIndex += addCount - 1;
                chapter.pageIndex = toIndex;
                // The ad chapter is keyed by AD_CHAPTER_KEY so shiftPositions can find it without
                // a chapter id.
                if (entity.getChapterType() == 1) {
                    chapter.offset = AD_CHAPTER_KEY;
                } else {
                    chapter.offset = entity.getChapterId();
                }

                chapterPositions.append(chapter.offset, chapter);
                toIndex++;
            }
        }
    }

    public void setAdVisible(boolean visible) {
        adVisible = visible;
    }

    /**
     * Both preload and notifyItemRange delegate to preloadPage, which does not use fling.
     */
    public void preload(boolean fling, int position) {
        preloadPage(fling, position);
    }

    public void notifyItemRange(boolean fling, int position) {
        preloadPage(fling, position);
    }

    /**
     * Attaches the page at position and caches it in activeHelpers, once per position. Pages not
     * in state 800021 are neither attached nor cached.
     */
    public void preloadPage(boolean fling, int position) {
        AbsPageHelper pageHelper = activeHelpers.get(position);
        if (pageHelper == null) {
            pageHelper = getPage(position);
            if (null == pageHelper || pageHelper.getStateCode() != 800021) {
                return;
            }
            activeHelpers.append(position, pageHelper); // 加入缓存
            pageHelper.attach(listView, listView.pageRender.renderParams, true);
        }
    }

    /**
     * True only when the next flat page is a placeholder in pay state.
     */
    public boolean isNextPlaceholderReady(int position) {
        AbsPageHelper pageHelper = getPage(position + 1);
        if (null != pageHelper && pageHelper instanceof PlaceHolderPageHelper) {
            return ((PlaceHolderPageHelper) pageHelper).isPayState();
        }
        return false;
    }

    public void markAutoSubscribeDone() {
        if (this.autoSubscribe && this.autoSubscribePending) {
            this.autoSubscribePending = false;
        }
    }

    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Runs refreshChapter on the handler when the list is idle. Otherwise it queues the work in
     * pendingTasks until the scroll listener sees state 0, so pages are not rebuilt under a moving
     * list.
     */
    public void postRefresh(final WrappedChapterDetail entity, final int position, final int oldState, final int state) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                refreshChapter(entity, position, oldState, state);
            }
        };
        if (scrollState == 0) {
            handler.post(runnable);
        } else {
            pendingTasks.add(runnable);
        }
    }

    /**
     * Detaches the page at position and drops it from activeHelpers when cached. An uncached page
     * within range is detached directly, and an out-of-range position does nothing.
     */
    public void releasePage(boolean fling, int position) {
        AbsPageHelper pageHelper = activeHelpers.get(position);
        if (pageHelper != null) {
            pageHelper.detach();
            activeHelpers.remove(position);
        } else {
            int sequence = position;
            int size = pageHelpers.size();
            if (sequence >= 0 && sequence <= size - 1) {
                pageHelper = pageHelpers.get(sequence);
            } else {
                return;
            }
            if (null != pageHelper) {
                pageHelper.detach();
            }
        }
    }

    /**
     * True only when the previous flat page is a placeholder in pay state.
     */
    public boolean isPrevPlaceholderReady(int position) {
        AbsPageHelper pageHelper = getPage(position - 1);
        if (null != pageHelper && pageHelper instanceof PlaceHolderPageHelper) {
            return ((PlaceHolderPageHelper) pageHelper).isPayState();
        }
        return false;
    }

    /**
     * True when auto-subscribe is on, no subscription is pending and the comic is not finished.
     */
    public boolean isAutoSubscribeActive() {
        return this.autoSubscribe && !this.autoSubscribePending && !this.isFinished;
    }

    public int getPageType(int position) {
        AbsPageHelper helper = getPage(position);
        if (null != helper) {
            return helper.getItemType();
        }
        return INVALID_INDEX;
    }

    /**
     * Returns the stored range object itself, so changing it changes the adapter's range; null
     * before any range exists.
     */
    public ChapterPosition getChapterPosition(int id) {
        if (readPosition != null && !DataTypeUtils.isEmpty(chapterPositions)) {
            return chapterPositions.get(id);
        }
        return null;
    }

    /**
     * Acts on the ad entity set by the last ad chapter insertion, so an ad chapter must have been
     * inserted first; reportAd has the same requirement.
     */
    public void disableAd() {
        adEntity.setAvailable(false);
    }

    public void reportAd() {
        long currentTime = System.currentTimeMillis();
        // The entity is saved under its comic id as a string, together with the current time.
        downloadHandler.saveEntity(adEntity, String.valueOf(adEntity.getComicId()), currentTime);
    }

    /**
     * Copies the read position of the page at firstVisiblePosition into the adapter's own copy.
     * Nothing changes before bindData or for a position outside the list.
     */
    public void saveReadPosition(int firstVisiblePosition) {
        if (comicDetail != null) {
            AbsPageHelper pageHelper = getPage(firstVisiblePosition);
            if (null != pageHelper) {
                ReadPosition tmpPosition = pageHelper.getReadPosition();
                readPosition.copyFrom(tmpPosition);
            }
        }
    }

    public AbsPageHelper getHelper(int position) {
        return getPage(position);
    }

    /**
     * Null for an empty list or an index outside it. pageHelpers is a LinkedList, so get walks
     * from the nearer end and costs time linear in the index.
     */
    public AbsPageHelper getPage(int firstVisiablePosition) {
        if (null == pageHelpers || 0 == pageHelpers.size()) {
            return null;
        }
        if (firstVisiablePosition >= 0 && firstVisiablePosition < pageHelpers.size()) {
            return pageHelpers.get(firstVisiablePosition);
        }
        return null;
    }

    public boolean canLoadMore() {
        return comicDetail != null && comicDetail.getLoadMoreState() == 1;
    }

    /**
     * notifyDataChanged and refreshData both tell observers the data changed. notifyInvalidated
     * tells them it is no longer valid, which refreshChapter uses after splicing in pages.
     */
    public void notifyDataChanged() {
        observable.notifyChanged();
    }

    public void refreshData() {
        observable.notifyChanged();
    }

    public void notifyInvalidated() {
        observable.notifyInvalidated();
    }

    /**
     * Clears pages, the bitmap key index and the chapter ranges, then detaches cached pages; the
     * read position and ad state are kept.
     */
    public void reset() {
        if (null != pageHelpers) {
            pageHelpers.clear();
        }
        if (!DataTypeUtils.isEmpty(indexByKey)) {
            indexByKey.clear();
        }

        if (!DataTypeUtils.isEmpty(chapterPositions)) {
            chapterPositions.clear();
        }

        clearActivePages();
    }

    /**
     * Set by the scroll listener and by the two methods below; true means the list is not moving.
     */
    private boolean scrollIdle = false;

    /**
     * resumeLoading pauses the image fetcher and marks the list as moving; pauseLoading unpauses
     * it and marks the list idle.
     */
    public void resumeLoading() {
        imageFetcher.setPaused(true);
        scrollIdle = false;
    }

    public void pauseLoading() {
        imageFetcher.setPaused(false);
        scrollIdle = true;
    }

    /**
     * Clears every page's bounds and scale for a new layout, turns type 3 into 0, and unpauses the
     * fetcher.
     */
    public void resetPages() {
        if (null != pageHelpers && pageHelpers.size() > 0) {
            for (AbsPageHelper pageHelper : pageHelpers) {
                pageHelper.resetBounds((Rect) null, listView);
                pageHelper.setScale(1.0f);
                if (pageHelper.getItemType() == 3) {
                    pageHelper.setItemType(0);
                }
            }
        }
        imageFetcher.setPaused(false);
    }

    /**
     * The result is readPosition.page plus the first flat index of the read chapter. It is -1
     * when that chapter has no range.
     */
    public int getCurrentPosition() {
        int result = -1;
        if (readPosition != null) {
            int id = readPosition.chapterId;
            ChapterPosition chapterPosition = chapterPositions.get(id);
            if (chapterPosition != null) {
                int first = readPosition.page;
                result = first + chapterPosition.chapterIndex;
            }
        }
        return result;
    }

    /**
     * Returns INVALID_INDEX, not 0, for an empty list; getCount and getItemCount return the same.
     */
    public int getPageCount() {
        if (null != pageHelpers && pageHelpers.size() >= 1) {
            return pageHelpers.size();
        }
        return INVALID_INDEX;
    }

    public int getCount() {
        return getPageCount();
    }

    public int getItemCount() {
        return getPageCount();
    }

    public boolean isEmpty() {
        return DataTypeUtils.isEmpty(pageHelpers);
    }

    public boolean isDataEmpty() {
        return isEmpty();
    }

    /**
     * Read from the chapter of the current read position; an unknown chapter counts as free.
     */
    public boolean isCurrentChapterFree() {
        int id = readPosition.chapterId;
        Chapter chapter = comicDetail.getChapter(id);
        if (chapter != null) {
            return chapter.isFree();
        }
        return true;
    }

    /**
     * Read from the chapter of the current read position; an unknown chapter counts as
     * commentable.
     */
    public boolean isCurrentChapterCommentable() {
        int id = readPosition.chapterId;
        Chapter chapter = comicDetail.getChapter(id);
        if (chapter != null) {
            return chapter.isCommentable();
        }
        return true;
    }

    /**
     * The sectionId of the read position is reported as the image index.
     */
    public int getCurrentImageIndex() {
        return readPosition.sectionId;
    }

    /**
     * The live object is returned, so callers see later saveReadPosition changes.
     */
    public ReadPosition getReadPosition() {
        return readPosition;
    }

    public void cancelLoading() {
        clearActivePages();
    }

    /**
     * Detaches every cached page and empties the cache. reloadActivePages attaches them again
     * without detaching, and refreshActivePages detaches and reattaches each one.
     */
    public void clearActivePages() {
        if (!DataTypeUtils.isEmpty(activeHelpers)) {
            int totalSize = activeHelpers.size();
            for (int i = 0; i < totalSize; i++) {
                AbsPageHelper pageHelper = activeHelpers.valueAt(i);
                pageHelper.detach();
            }
            activeHelpers.clear();
        }
    }

    public void reloadActivePages() { // 重新加载已经存在在activeHelpers集合中的实体
        if (!DataTypeUtils.isEmpty(activeHelpers)) {
            int totalSize = activeHelpers.size();
            for (int i = 0; i < totalSize; i++) {
                AbsPageHelper pageHelper = activeHelpers.valueAt(i);
                pageHelper.attach(listView, listView.pageRender.renderParams, true);
            }
        }
    }

    public void refreshActivePages() {
        if (!DataTypeUtils.isEmpty(activeHelpers)) {
            int totalSize = activeHelpers.size();
            for (int i = 0; i < totalSize; i++) {
                AbsPageHelper pageHelper = activeHelpers.valueAt(i);
                pageHelper.detach();
                pageHelper.attach(listView, listView.pageRender.renderParams, true);
            }
        }
    }

    /**
     * Reflects the last ad insertion attempt or setAdVisible call.
     */
    public boolean isAdShowing() {
        return adVisible;
    }

    public int getAdPosition() {
        return adPosition;
    }

    /**
     * Access-ordered map from String keys to Bitmap values. Its eviction also recycles bitmaps and
     * spares images of visible pages, and each key is looked up in indexByKey to find its flat
     * index.
     */
    class ListModeLruCache<K, V> extends LinkedHashMap<K, V> {

        private static final long serialVersionUID = 8129043197792251756L;

        private final int cacheSize;

        private Bitmap bitmap;

        public ListModeLruCache(int cacheSize) {
            // Initial capacity 16, load factor 0.75 and access order true, so the eldest entry is
            // the least recently used one.
            super(16, 0.75f, true);
            this.cacheSize = cacheSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            boolean result = false;
            String key = (String) eldest.getKey();
            if (DataTypeUtils.isEmpty(eldest) || null == listView) {
                result = size() > cacheSize;
            } else {
                if (TextUtils.isEmpty(key)) {
                    result = false;
                } else {
                    int value = (indexByKey.get(key) == null) ? INVALID_INDEX : indexByKey.get(key);
                    bitmap = (Bitmap) eldest.getValue();
                    result = size() > cacheSize && !listView.isInsideVisibleRange(value);
                }
            }
            if (result && !DataTypeUtils.isEmpty(indexByKey)) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                indexByKey.remove(key);
            }
            return result;
        }
    }

}
