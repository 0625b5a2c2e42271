/*
 * Drives online comic reading: it asks the shared ComicPreLoadManager for the comic detail,
 * receives that result and the chapter details through the listener callbacks it implements, and
 * hands them to the reader view. A normal load runs prepareReload, onDataReady or onError, then
 * onComicDetailLoaded and handleComicDetail, then loadAllChapterDetails, then
 * onChapterDetailsLoaded. That last step re-derives chapter states, preloads around the read
 * position and ends in saveReadPosition, which feeds the view once. The manager's loadMode
 * decides, at most steps, whether loading and errors show on the page state manager or in a hint
 * dialog. The loading flag, savedPosition and pendingChapterIds are shared across these callbacks;
 * pendingChapterIds collects read chapters, which onStart and onStop write to the favorite and
 * read-record tables on a background thread. Listeners are claimed in onAttach and dropped in
 * onPause, and onDestroy cancels loaders and clears the cached chapter details.
 */
package com.melsavio.phone.read.core.book;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Toast;

import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.dialog.U17DetailHintDialog;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.database.IFavoriteListItem;
import com.melsavio.database.dao4download.DbComicInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.database.greendao.ChapterRecordWrapper;
import com.melsavio.database.greendao.DbChapterRecord;
import com.melsavio.database.greendao.DbFavoriteListItem;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.database.greendao.FavoriteListItemWrapper;
import com.melsavio.database.greendao.ReadRecordItemWrapper;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.db.ComicInfoDbHelper;
import com.melsavio.loader.entitys.comic.ComicRealtime;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.models.UserEntity;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.phone.read.core.manager.UpdateChapterDetailloader;
import com.melsavio.phone.read.core.model.Chapter;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.phone.read.core.model.WrappedChapterDetail;
import com.melsavio.utils.ULog;
import com.melsavio.utils.event.RefreshComicRealTimeEvent;
import com.melsavio.utils.event.RefreshComicRecordEvent;
import com.melsavio.utils.event.RefreshShelfRecordEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OnlineBook extends AbsBook implements ComicPreLoadManager.AutoBuyLoadListener, ComicPreLoadManager.ChapterDetailLoadListener, ComicPreLoadManager.ComicDetailLoadListener, ComicPreLoadManager.SingleChapterDetailLoadListener{
    /**
     * Codes handled in onChapterSwitch: the three ERROR_PARAM codes share one parameter-error
     * toast, and ERROR_ALREADY_BOUGHT reloads the chapter through onPageChanged.
     */
    public static final int ERROR_PARAM_FIRST = -21901;
    public static final int ERROR_PARAM_SECOND = -21902;
    public static final int ERROR_ALREADY_BOUGHT = -21903;
    public static final int ERROR_PARAM_THIRD = -21904;
    private static final boolean DEBUG = false;
    private static final String TAG = OnlineBook.class.getSimpleName();
    /**
     * Chapter details keyed by chapter id, filled by onChapterDetailsLoaded and
     * onSingleChapterDetailLoaded, read by onZipTaskUpdate and cleared in onDestroy.
     */
    public SparseArray<WrappedChapterDetail> chapterDetails = new SparseArray<>();
    /**
     * Direction of the last page move, set in onPositionChanged. It picks which neighbours
     * getPreloadChapters returns and which neighbour findNearestChapterId falls back to. It starts
     * as forward.
     */
    private boolean preloadForward = true;
    private ComicInfoDbHelper comicInfoDbHelper;
    /**
     * Download record of this comic, read once in the constructor. When no record exists it is
     * null, localDownloadState stays 0 and handleComicDetail passes preloadRight as false.
     */
    private DbComicInfo comicInfo;
    private boolean isVipComic = false;

    /**
     * 1 when the download record's local dir value parses as "1", otherwise 0; handed to the
     * reader view in saveReadPosition.
     */
    private int localDownloadState = 0;

    public OnlineBook(){

    }
    /**
     * Needs position.comicId to be set, because the comic id is cast to long for the download
     * database lookup.
     */
    public OnlineBook(ReadContext readContext, ReadPosition position){
        super(readContext, position);
        comicInfoDbHelper = Downloader.getInstance().getComicInfoDbHelper();
        comicInfo = comicInfoDbHelper.getComicInfo((long)position.comicId);
        if (comicInfo != null) {
            localDownloadState = parseFlag(comicInfo.getLocalDir());
        }
    }

    /**
     * Claims the four preload manager callbacks unless the comic detail listener is already this
     * instance, so repeated onAttach calls do not redo the work. When loading is already true, the
     * view was fed before an onPause cancelled all loaders. In that case it pushes the current
     * comic detail and chapter details back into the manager and restarts preloading from
     * savedPosition, if there is one.
     */
    private void registerListeners(){
        if (readContext.getPreloadManager().getComicDetailListener() == null || !readContext.getPreloadManager().getComicDetailListener().equals(this)) {
            readContext.getPreloadManager().setChapterDetailLoadListener(this);
            readContext.getPreloadManager().setComicDetailLoadListener(this);
            readContext.getPreloadManager().setSingleChapterDetailLoadListener(this);
            readContext.getPreloadManager().setAutoBuyLoadListener(this);

            if (loading) {
                readContext.getPreloadManager().updateComicDetail(currentChapterIndex, comicDetail, chapterDetails);
                if (savedPosition != null) {
                    preloadSingleChapter(savedPosition);
                }
            }
        }
    }

    /**
     * Clears every listener slot without checking who holds it, unlike onDestroy, which compares
     * each slot with this before clearing it.
     */
    private void unregisterListeners(){
        readContext.getPreloadManager().setChapterDetailLoadListener(null);
        readContext.getPreloadManager().setComicDetailLoadListener(null);
        readContext.getPreloadManager().setSingleChapterDetailLoadListener(null);
        readContext.getPreloadManager().setAutoBuyLoadListener(null);
    }

    /**
     * In onChapterDetailsLoaded, chapterDetail has just been set by loadDetailForPosition;
     * onNetworkChanged calls this with whatever detail was last set.
     */
    private void refreshReadState(){
        if(chapterDetail == null){
            readContext.getPageStateManager().showEmpty();
        }else {
            saveReadPosition();
        }
    }

    /**
     * Re-derives the shown state of each cached chapter detail around readPosition.chapterId from
     * the chapter pay type and the login state. It runs after chapter details arrive, after a
     * purchase change and after a network switch. Details whose chapter id is not in comicDetail
     * are skipped, and comicDetail must be set whenever the list is non-empty.
     */
    private void updateChapterStates() {
        List<WrappedChapterDetail> chapterDetailList = readContext.getPreloadManager().getSortedChapterDetails(readPosition.chapterId);
        if (DataTypeUtils.isEmpty(chapterDetailList)) {
            return;
        }
        String tip = "";
        for (WrappedChapterDetail detail : chapterDetailList) {
            int statecode = detail.getState();
            // Default result; it is written back to the detail only when it differs from the
            // detail's current state.
            int realState = 800021;
            int chapterId = detail.getChapterId();
            Chapter chapter = comicDetail.getChapterById(chapterId);
            if (chapter == null) {
                continue;
            }
            // States 800002 to 800005 are recomputed because they depend on who is logged in. For
            // example, a detail stored at 800004 for a chapter with pay type 2 and a logged-in
            // user becomes 800005, and with pay type 0 it becomes 800007.
            if (statecode >= 800002
                    && statecode <= 800005) {
                // count holds the chapter pay type; 0, 2 and 3 are told apart below, and any other
                // value reaches the fallback branch.
                int count = chapter.getPayType();
                if (count == 0) {
                    realState = 800007;
                    tip = "章节加载中...";
                } else {
                    // The user is read once per detail; null means nobody is logged in.
                    UserEntity user = U17UserCfg.getUser();
                    if (user == null && count == 3) {
                        realState = 800002;
                        tip = "当前章节是VIP漫画，请先登录";
                    } else if (user == null && count == 2) {
                        realState = 800003;
                        tip = "当前章节需要付费，请先登录";
                    } else if (user != null && count == 3) {
                        realState = 800004;
                        tip = "当前章节是VIP漫画，请先成为VIP会员";
                    } else if (user != null && count == 2) {
                        realState = 800005;
                        tip = "前方付费章节出没，请求软妹币支援~";
                    } else {
                        // 其余情况沿用上一条提示
                        realState = 800021;
                    }
                }
            } else if (statecode == 800006) {
                // State 800006 is turned into 800007 with the please-wait tip.
                realState = 800007;
                tip = "章节加载中,请稍侯...";
            } else {
                // Any other state equals realState, so the check at the end of the loop writes
                // nothing for it.
                realState = statecode;
                tip = "";
            }
            /**
             * 如果是返回了VIP章节/付费章节, 检查是否有预览图
             */
            if(chapter != null && chapter.hasSealPictures() && !detail.isDownloaded()){
                // Only chapters with seal pictures that are not downloaded get here. Any seal
                // state other than 8000024 or 8000023 is reset to 8000024 with a loading message,
                // whatever the chapter state above.
                int imageState = detail.getSealState();
                if (imageState != 8000024 && 8000023 != imageState){
                    detail.setSealState(8000024);
                    detail.setSealMessage("封印图加载中");
                }
            }

            // Writing only on change leaves the message of an unchanged detail untouched.
            if (statecode != realState) {
                detail.setState(realState);
                detail.setMessage(tip);
            }
        }
    }

    /**
     * Builds a comma list of chapter indexes (getIndex) for the debug log in preloadSingleChapter.
     * Indexes 3, 4 and 5 give "3,4,5,", and deleteCharAt drops the trailing comma to leave
     * "3,4,5". A null or empty list returns "" before the delete is reached.
     */
    private String joinChapterIds(List<Chapter> chapterList) {
        if (DataTypeUtils.isEmpty(chapterList)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (Chapter chapter : chapterList) {
            sb.append(chapter.getIndex());
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Caps the in-memory read-record list before onStop adds one more. With 30 or more entries it
     * clears the stored records, sorts newest insert time first, then removes entries from the end
     * while the index is above 28, keeping 29. For example, 35 records shrink to indexes 0 to 28,
     * and onStop's add and save then pass 30. With 29 or fewer entries nothing changes.
     */
    private void trimReadRecords(ArrayList<ReadRecordItemWrapper> records) {

        if (records.size() > 29) {
            // 清空阅读记录
            getDatabase().clearReadRecords(readContext.getContext());

            // 截断处理
            Collections.sort(records, new SortComparator());
            int length = records.size();
            for (int i = length - 1; i > 28; i--) {
                records.remove(i);
            }
        }
    }

    /**
     * Fills unset (-1) parts of readPosition. With neither index nor id, the index becomes 0; an
     * index alone gets its id, an id alone gets its index, and page -1 becomes 0. The lookups are
     * skipped when comicDetail is null, so a -1 can remain. When savePos is true the result is
     * copied into savedPosition, which must then be non-null.
     */
    private void normalizeReadPosition(boolean savePos) {
        if (readPosition != null) {
            if (readPosition.chapterIndex == -1 && readPosition.chapterId == -1) {
                readPosition.chapterIndex = 0;
            }

            if (readPosition.chapterIndex == -1 && readPosition.chapterId != -1 && comicDetail != null) {
                readPosition.chapterIndex = comicDetail.getChapterIndex(readPosition.chapterId);
            }

            // Runs after the first check, so a position that had neither value, now at index 0,
            // also gets the id of chapter 0 here.
            if (readPosition.chapterIndex != -1 && readPosition.chapterId == -1 && comicDetail != null) {
                readPosition.chapterId = comicDetail.getChapterIdAt(readPosition.chapterIndex);
            }

            if (readPosition.page == -1) {
                readPosition.page = 0;
            }
        }
        if (savePos) {
            savedPosition.copyFrom(readPosition);
        }

    }

    /**
     * 获取给定位置的图片详情
     * 
     * @param readPosition
     */
    private void loadDetailForPosition(ReadPosition readPosition) {
        if (readPosition == null) {
            return;
        }

        // Chapter ids of 0 or below are ignored. Otherwise chapterDetail becomes the cached
        // detail, which may be null and then makes refreshReadState show the empty page, and
        // preloading starts from this position.
        if(readPosition.chapterId > 0) {
            chapterDetail = readContext.getPreloadManager().getChapterDetail(readPosition.chapterId);
            preloadSingleChapter(readPosition);
        }
    }

    /**
     * 处理载入的章节列表结果
     * 
     * @param result
     */
    private void handleComicDetail(ComicDetail result) {
        if (readContext.isFinishing()) {
            return;
        }
        // setComicDetail stores null for a result with no chapters, so later code checks
        // comicDetail, not result.
        setComicDetail(result);
        // savedPosition is overwritten only in MODE_NORMAL, so update and switch modes keep the
        // position the user was at.
        boolean savePos = ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_NORMAL;
        normalizeReadPosition(savePos);
        if (result != null && result.isVip()) {
            isVipComic = true;
        } else {
            isVipComic = false;
        }
        /**
         * 检测如果是一般情况下加载完毕则预加载前几话or刚刚切换到离线->在线模式预加载前几话
         */
        if (result != null && readPosition.chapterId != -1 && readPosition.chapterIndex != -1) {

            /**
             * 如果是离线切换到在线模式首先清理数据
             */
            if (ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_SWITCH_ONLINE) {
                /**
                 * 在线模式首先清空所有缓存
                 */
                readContext.getPreloadManager().clearChapterDetails();
            }
            // Passed to loadAllChapterDetails as preloadRight; true only when a download record
            // exists and its loaded task size is above 0.
            boolean preloadRight = comicInfo != null && comicInfo.getLoadedTaskSize() > 0;

            readContext.getPreloadManager().loadAllChapterDetails(readContext.getHandler(), preloadRight, readPosition.chapterId);

            // In normal and update modes loading shows on the page state manager; in switch-online
            // mode it shows in hint dialog 3 instead. The error callbacks split the same way.
            if (ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_NORMAL
                    || ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_UPDATE) {
                readContext.getPageStateManager().showLoading();
            } else if (ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_SWITCH_ONLINE) {
                ((ComicReadActivity) readContext.getContext()).showDialog(3,
                        U17DetailHintDialog.createArgs(0,"进入在线阅读，刷新数据中..."));
            }
        } else {
            // A null result, or a position still missing its chapter id or index after
            // normalizing, shows the error page.
            readContext.getPageStateManager().showError();
        }
    }

    /**
     * 检测并且预加载当前章节详情
     * 
     */
    private void preloadSingleChapter(ReadPosition pos) {

        // Nothing loads when no valid cached detail is found at or next to pos.chapterIndex.
        // Otherwise the chapter found, which need not be pos's own chapter, is loaded with the
        // neighbours picked by preloadForward.
        int bestStartChapterId = findNearestChapterId(pos.chapterIndex);
        if (bestStartChapterId != -1) {
            Chapter chapter = comicDetail.getChapterById(bestStartChapterId);
            if (chapter != null) {
                List<Chapter> preloadChapters = readContext.getPreloadManager().getPreloadChapters(chapter, preloadForward);
                readContext.getPreloadManager().loadChapterDetailAndPreload(readContext.getHandler(), chapter, preloadChapters);
                ULog.debug(TAG + " checkAndStartPreloadSingleDetail", "now start preload:" + pos.chapterIndex
                        + "," + joinChapterIds(preloadChapters));
            }
        }
    }

    /**
     * 给定当前的章节位置寻找最近的有效的chapterid
     * 
     * @param chapterIndex
     * @return
     */
    private int findNearestChapterId(int chapterIndex) {
        // Returns -1 for a missing comic detail, a negative index or a comic with no chapters.
        if (comicDetail == null || chapterIndex < 0) {
            return -1;
        }
        int length = comicDetail.getChapterCount();

        if (length <= 0) {
            return -1;
        }
        /**
         * 首先获取当前章节的详情，如果已经缓存了，则表明其必定包含实际图片Uri，那么此章节和其所有图片 即是预加载的起点
         */
        WrappedChapterDetail detail = getValidDetail(chapterIndex);
        if (detail != null) {
            return detail.getChapterId();
        }
        // Only one neighbour is tried, chosen by direction and clamped to the ends. With 10
        // chapters, index 9 moving forward tries index 9 again, and index 0 moving back tries
        // index 0 again, so such a position with no valid detail yields -1.
        int prevIndex = Math.max(0, chapterIndex - 1);
        int nextIndex = Math.min(length - 1, chapterIndex + 1);
        int newSearchPos = !preloadForward ? prevIndex : nextIndex;
        detail = getValidDetail(newSearchPos);
        return detail == null ? -1 : detail.getChapterId();
    }

    private WrappedChapterDetail getValidDetail(int chapterIndex) {
        // getChapterIdAt gives -1 for an index with no chapter. A detail counts only if it is
        // cached and isValid, which findNearestChapterId treats as a usable preload start.
        int id = comicDetail.getChapterIdAt(chapterIndex);
        if (id == -1) {
            return null;
        }
        WrappedChapterDetail detail = readContext.getPreloadManager().getChapterDetail(id);
        if (detail == null || !detail.isValid()) {
            return null;
        }
        return detail;
    }

    @Override
    public void onStart() {
        // Does nothing, base call included, when hasData() is false. The background task takes the
        // last entry of pendingChapterIds, the chapter read most recently, and updates the
        // favorite item found by currentChapterIndex with that chapter's id and label.
        if (hasData()) {
            super.onStart();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (!DataTypeUtils.isEmpty(pendingChapterIds)) {
                        int pendingChaperId = pendingChapterIds.get(pendingChapterIds.size() - 1);
                        Chapter chapter = comicDetail.getChapterById(pendingChaperId);
                        if (chapter != null) {
                            IFavoriteListItem favoriteListItem = getDatabase()
                                    .getFavoriteItem(readContext.getContext(), currentChapterIndex);
                            if (favoriteListItem != null) {
                                DbFavoriteListItem cfavoriteListItem = (DbFavoriteListItem) favoriteListItem
                                        .getDaoInfo();
                                cfavoriteListItem.setLastReadChapterId(chapter.getId());
                                // The label uses the 1-based index: index 4 gives "第5章".
                                cfavoriteListItem.setLastReadChapterName("第"
                                        + (chapter.getIndex() + 1) + "章");
                                // Change state 0 when the chapter is the latest one, 1 otherwise.
                                if (chapter.isLatest()) {
                                    cfavoriteListItem.setChangeState(0);
                                } else {
                                    cfavoriteListItem.setChangeState(1);
                                }
                                ArrayList<DbFavoriteListItem> list = new ArrayList<DbFavoriteListItem>();
                                list.add(cfavoriteListItem);
                                getDatabase().saveFavoriteListItems(readContext.getContext(), FavoriteListItemWrapper.wrapList(list));
                            }
                        }
                    }
                    return null;
                }
            }.execute();
        }
    }

    @Override
    public void onStop() {
        // Records history only while the page shows content. The background task builds a read
        // record for the last pending chapter, trims and saves the read-record list, then stores a
        // chapter record for every pending chapter id.
        if (hasData()) {
            super.onStop();
            if (readContext.getPageStateManager().getCurState() == NewU17LoadingLayout.STATE_CONTENT) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        if (!DataTypeUtils.isEmpty(pendingChapterIds)) {
                            int pendingChaperId = pendingChapterIds.get(pendingChapterIds.size() - 1);
                            Chapter chapter = comicDetail.getChapterById(pendingChaperId);
                            if (chapter != null) {
                                ComicStaticReturnData comicDetailBase = comicDetail.getStaticData();
                                ComicStatic comic = comicDetailBase.getComicStatic();
                                DbReadRecordItem readRecordItem = new DbReadRecordItem();
                                // The record id and comic id are both currentChapterIndex, the
                                // same key onStart uses for the favorite item and
                                // onComicDetailLoaded compares with requestId.
                                readRecordItem.setId((long) currentChapterIndex);
                                readRecordItem.setComicName(comicDetailBase.getComicStatic().getName());
                                readRecordItem.setComicId(currentChapterIndex);
                                readRecordItem.setComicCover(comic.getCover());
                                List<ComicStaticChapter> staticChapters = comicDetailBase
                                        .getComicStaticChapterList();

                                // The update label is the count of static chapters: 120 chapters
                                // give "第120章", and an empty or null list gives "第0章".
                                int maxChapterId = DataTypeUtils.isEmpty(staticChapters) ? 0 : staticChapters.size();
                                String updateChapterName = "第" + maxChapterId + "章";
                                String readChapterName = "第" + (chapter.getIndex() + 1) + "章";
                                readRecordItem.setUpdateChapterName(updateChapterName);
                                readRecordItem.setComicUpdateTime(comic.getLastUpdateTime());
                                readRecordItem.setReadChapterName(readChapterName);
                                readRecordItem.setImageId(pendingIndex);
                                readRecordItem.setChapterId((long) pendingChaperId);
                                readRecordItem.setReadChapterId((long) pendingChaperId);
                                // Insert time in seconds; SortComparator orders records by this
                                // value when trimming.
                                readRecordItem.setInsertData(System.currentTimeMillis() / 1000);
                                readRecordItem.setChangeState(1);
                                // Flag 3 for a chapter whose vip flag is 3, and 0 for any other
                                // value.
                                byte isVip = (byte) (chapter.getVipFlag() == 3 ? 3 : 0);
                                readRecordItem.setFlag((int) isVip);
                                readRecordItem.setStatus(comic.getSeriesStatus());
                                readRecordItem.setPage(currentPageIndex);
                                // 记录阅读记录，超过29条时先截断
                                ArrayList<ReadRecordItemWrapper> readList = (ArrayList<ReadRecordItemWrapper>) getDatabase()
                                        .loadReadRecordItems(readContext.getContext());

                                // A null or empty load is replaced by a new list so the add below
                                // works.
                                if (DataTypeUtils.isEmpty(readList)) {
                                    readList = new ArrayList<ReadRecordItemWrapper>();
                                }

                                // Runs before the add, so the new record is never trimmed. When it
                                // trims, the stored records are already cleared, and the save
                                // below hands over the 29 kept records plus the new one.
                                trimReadRecords(readList);

                                readList.add(new ReadRecordItemWrapper(readRecordItem));
                                getDatabase().saveReadRecordItemItems(readContext.getContext(), readList);

                                // 重新保存已读章节记录

                                ArrayList<DbChapterRecord> readedChapterRecordList = new ArrayList<DbChapterRecord>();

                                // Iterates a copy of pendingChapterIds; each id becomes a chapter
                                // record tied to currentChapterIndex.
                                ArrayList<Integer> readedList = new ArrayList<>();
                                if (!DataTypeUtils.isEmpty(pendingChapterIds)) {
                                    readedList.addAll(pendingChapterIds);
                                }
                                for (int chapterId : readedList) {
                                    readedChapterRecordList.add(new DbChapterRecord((long) chapterId,
                                            (long) currentChapterIndex, 0));
                                }

                                if (!DataTypeUtils.isEmpty(readedChapterRecordList)) {
                                    getDatabase().saveChapterRecordItems(readContext.getContext(),
                                            ChapterRecordWrapper.wrapList(readedChapterRecordList));
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        pendingIndex = -1;
                        pendingChapterIds.clear();
                        EventBus.getDefault().post(new RefreshComicRecordEvent(currentChapterIndex));
                        EventBus.getDefault().post(new RefreshShelfRecordEvent());
                    }

                }.execute();
            }
        }
    }

    @Override
    public void showPreviousPage() {
        super.showPreviousPage();
    }

    @Override
    public void showNextPage() {
        super.showNextPage();
    }

    @Override
    public void onDestroy() {
        // Stops loaders and queued handler work, then releases only the listener slots this book
        // still holds, so a newer book that claimed them keeps them.
        if(readContext.getPreloadManager() != null) {
            readContext.getPreloadManager().cancelAllLoaders();
        }
        readContext.getPreloadManager().resetInsertIndex();
        ComicPreLoadManager.ChapterDetailLoadListener chapterListener = readContext.getPreloadManager()
                .getChapterDetailListener();
        if (chapterListener != null && chapterListener.equals(this)) {
            readContext.getPreloadManager().setChapterDetailLoadListener(null);
        }
        ComicPreLoadManager.SingleChapterDetailLoadListener singleListener = readContext.getPreloadManager()
                .getSingleChapterDetailListener();
        if (singleListener != null && singleListener.equals(this)) {
            readContext.getPreloadManager().setSingleChapterDetailLoadListener(null);
        }
        // Also drops delayed runnables posted through this handler, such as those from
        // saveReadPosition, onAutoBuyResult and onNetworkChanged.
        readContext.getHandler().removeCallbacksAndMessages(null);
        // With loading false, getChapterStatus returns -1, and the loading-gated parts of
        // onZipTaskUpdate and onPositionChanged stop acting.
        loading = false;
        if (!DataTypeUtils.isEmpty(chapterDetails)) {
            chapterDetails.clear();
        }
    }

    public String getExtraInfo() {
        return "";
    }

    /**
     * Only a value that trims to "1" gives 1: " 1 " gives 1, while null, empty, "0" or "11" give
     * 0.
     */
    protected int parseFlag(String flag) {
        if (!DataTypeUtils.isEmpty(flag) && flag.trim().equals("1")) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onComicDetailStart(int requestId) {
        // No UI change once the activity is finishing.
        if (!readContext.isFinishing()) {
            readContext.getPageStateManager().showLoading();
        }
    }

    @Override
    public void onChapterSwitch(int errorCode, int chapterId) {
        // Handles the outcome of a seal-picture purchase for chapterId. Codes -30001 to -30003 set
        // the chapter's seal state to 8000026, redraw it and show a network toast.
        // ERROR_ALREADY_BOUGHT reloads the chapter, and any other code shows a purchase-failure
        // toast.
        switch (errorCode) {
            case -30001:
            case -30002:
            case -30003:
                WrappedChapterDetail detail = readContext.getPreloadManager().getChapterDetail(chapterId);
                detail.setSealState(8000026);
                readContext.getReaderView().updateChapterState(detail, comicDetail.getChapterIndex(chapterId), detail.getState(), 1);

                Toast.makeText(readContext.getContext(), "网络连接异常，请重试", Toast.LENGTH_LONG).show();
                break;
            case ERROR_PARAM_FIRST:
            case ERROR_PARAM_SECOND:
            case ERROR_PARAM_THIRD:
                Toast.makeText(readContext.getContext(), "参数错误！", Toast.LENGTH_LONG).show();
                break;
            case ERROR_ALREADY_BOUGHT:
                /** 已经购买过 **/
                Toast.makeText(readContext.getContext(), "您已经购买过封印图", Toast.LENGTH_LONG).show();
                // chapterId is passed as onPageChanged's page argument, which that method looks up
                // as a chapter id.
                onPageChanged(chapterId);
                break;
            default:
                Toast.makeText(readContext.getContext(), "购买封印图失败", Toast.LENGTH_LONG).show();
                break;

        }

    }

    /**
     * Writes new praise counts into the first seal picture whose image id matches, then redraws
     * the chapter and starts an UpdateChapterDetailloader with the changed detail. With no seal
     * pictures it shows a toast and changes nothing.
     */
    public void updateSealPraise(int chapterId, int totalPraise, int imageId, int optPraise,
                                 int totalExp, String totalExpString) {
        WrappedChapterDetail detail = readContext.getPreloadManager().getChapterDetail(chapterId);
        List<SealPictureEntity> sealPictures = detail.getChapterData() == null ? null : detail
                .getChapterData().getSealPictureEntitys();

        if(DataTypeUtils.isEmpty(sealPictures) ) {
            Toast.makeText(readContext.getContext(),"刷新封印图失败", Toast.LENGTH_LONG).show();
            return;
        }
        int length = sealPictures.size();
        for (int i = 0; i < length; i++) {
            SealPictureEntity sealPic = sealPictures.get(i);
            if (sealPic != null && sealPic.getImage_id() == imageId) {
                sealPic.setTotal_praise(totalPraise);
                sealPic.setOpt_praise(optPraise);
                break;
            }
        }

        readContext.getReaderView().updateChapterState(detail, comicDetail.getChapterIndex(chapterId), detail.getState(), 1);
        // 更新消息
        UpdateChapterDetailloader loader = new UpdateChapterDetailloader(detail, readContext.getContext(),
                readContext.getHandler());
        loader.start();
    }

    @Override
    public void onComicDetailError(int requestId, int errorCode, String msg,
            boolean needReloadAll, boolean mergedUpdate) {
        if (readContext.isFinishing()) {
            return;
        }
        // Normal and update modes show the error page with the code; switch-online mode shows
        // dialog 3 in its error form with the server message. Other modes show nothing.
        if (ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_NORMAL
                || ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_UPDATE) {
            readContext.getPageStateManager().showError(errorCode);
        } else if (ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_SWITCH_ONLINE) {
            ((ComicReadActivity) readContext.getContext()).showDialog(
                    3,
                    U17DetailHintDialog.createArgs(1,msg));
        }
    }

    /**
     * Orders read records newest insert time first: for times 100 and 200, the 200 record sorts
     * ahead. Any null wrapper, dao or time compares as 0.
     */
    class SortComparator implements Comparator<ReadRecordItemWrapper> {

        @Override
        public int compare(ReadRecordItemWrapper lhs, ReadRecordItemWrapper rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            } else {
                if (lhs.getDaoInfo() == null || rhs.getDaoInfo() == null) {
                    return 0;
                } else {
                    if (lhs.getDaoInfo().getInsertData() == null
                            || rhs.getDaoInfo().getInsertData() == null) {
                        return 0;
                    }
                    return lhs.getDaoInfo().getInsertData() < rhs.getDaoInfo().getInsertData() ? 1
                            : -1;
                }
            }
        }
    }

    @Override
    public void onAutoBuyResult(int requestId, int errorCode, List<Integer> chapterids) {
        // Only the first chapter id of the result is used, and errorCode 1 counts as success. On
        // failure, dialog 2 switches to an auto-buy failure message.
        int chapterId = DataTypeUtils.isEmpty(chapterids) ? -1 : chapterids.get(0);
        boolean isAutoBuy = errorCode == 1;

        if(isAutoBuy && chapterId != -1) {

            WrappedChapterDetail detail = readContext.getPreloadManager().getChapterDetail(chapterId);
            if(detail != null) {
                int state = detail.getState();
                int realState = -1;
                String tip = "";
                // chapterIndex holds the detail's chapter id and is used as an id below.
                int chapterIndex = detail.getChapterId();
                Chapter chapter = comicDetail.getChapterById(chapterIndex);
                // A detail at 800005 whose chapter pay type is now 0 moves to 800007 with a
                // loading tip; every other case is set to 800005 with an empty tip.
                if(state == 800005 && chapter.getPayType() == 0) {
                    realState = 800007;
                    tip = "章节加载中...";
                }else {
                    realState = 800005;
                }
                detail.setState(realState);
                detail.setMessage(tip);
                // The view is given 800005 as the state, whatever was stored above.
                readContext.getReaderView().updateChapterState(detail, comicDetail.getChapterIndex(chapterIndex), 800005, 0);

                // A valid detail starts loading its chapter and that chapter's neighbours in the
                // current direction.
                if(detail != null && detail.isValid()) {
                    Chapter chapter1 = comicDetail.getChapterById(chapterIndex);
                    List<Chapter> needPreloadChapter = readContext.getPreloadManager().getPreloadChapters(chapter1, preloadForward);
                    readContext.getPreloadManager().loadChapterDetailAndPreload(readContext.getHandler(), chapter1, needPreloadChapter);
                }
                boolean needReJump = ((ComicReadActivity)readContext.getContext()).isJumpPending();
                // When the activity has a jump pending and savedPosition is on another chapter,
                // the reader seeks to the bought chapter.
                if(savedPosition != null && savedPosition.chapterId != chapterIndex && needReJump){
                    ReadPosition newPos = new ReadPosition(0, comicDetail.getChapterIndex(chapterIndex), currentChapterIndex, chapterIndex,
                            0);
                    seekTo(newPos);
                }

            }


            // After 500 ms, dialog 2, which onChapterVisible opened before the purchase request,
            // is dismissed if showing, and the catalog is closed.
            readContext.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (((ComicReadActivity)readContext.getContext()).hintDialog != null && ((ComicReadActivity)readContext.getContext()).hintDialog.isShowing()) {
                        ((ComicReadActivity)readContext.getContext()).dismissDialog(2);
                    }
                    ((ComicReadActivity)readContext.getContext()).closeCatalog();
                }
            }, 500);

            ((ComicReadActivity)readContext.getContext()).isPayPending = false;
        } else {
            ((ComicReadActivity)readContext.getContext()).showDialog(2,
                    U17DetailHintDialog.createArgs(1,"自动购买失败"));
        }
    }

    @Override
    public void onComicStaticDataLoaded(int requestId, ComicStaticReturnData data) {
    }

    @Override
    public void onSealPictureLoaded(int chapterId, SealPictureEntity entity, int errorCode, String msg) {

        // Swaps the matching seal picture for the fetched entity, copying the old entry's size
        // into it first. If no image id matches, the list stays unchanged, but the chapter is
        // still redrawn and the update loader still starts.
        WrappedChapterDetail detail = readContext.getPreloadManager().getChapterDetail(chapterId);
        List<SealPictureEntity> sealPictures = detail.getChapterData() == null ? null : detail
                .getChapterData().getSealPictureEntitys();

        if(DataTypeUtils.isEmpty(sealPictures) ) {
            Toast.makeText(readContext.getContext(), "刷新封印图失败", Toast.LENGTH_LONG).show();
            return;
        }

        int index = -1;
        int length = sealPictures.size();
        for (int i = 0; i < length; i++) {
            SealPictureEntity sealPic = sealPictures.get(i);
            if (sealPic != null && sealPic.getImage_id() == entity.getImage_id()) {
                entity.setSize(sealPic.getSize());
                index = i;
                break;
            }
        }
        if(index != -1) {
            sealPictures.set(index, entity);
        }

        readContext.getReaderView().updateChapterState(detail, comicDetail.getChapterIndex(chapterId), detail.getState(), 1);
        // 更新消息
        UpdateChapterDetailloader loader = new UpdateChapterDetailloader(detail, readContext.getContext(),
                readContext.getHandler());
        loader.start();
    }

    @Override
    public void onComicDetailLoaded(int requestId, ComicDetail result, boolean mergedUpdate) {
        // Results for another comic id are ignored. In MODE_UPDATE, a merged update only posts a
        // realtime refresh event; every other result goes through handleComicDetail.
        if (readContext.isFinishing()) {
            return;
        }
        /**
         * requestId == manga id
         */
        if (requestId == currentChapterIndex) {
            if (readContext.getPreloadManager().loadMode == ComicPreLoadManager.MODE_UPDATE && mergedUpdate) {
                EventBus.getDefault().post(new RefreshComicRealTimeEvent(currentChapterIndex));
            } else {
                handleComicDetail(result);
            }
        }
    }

    @Override
    public void onChapterDetailError(int errorCode, String errorMsg) {
        if (readContext.isFinishing()) {
            return;
        }
        // Same mode split as onComicDetailError, but switch-online mode shows a fixed data-error
        // message.
        if (ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_NORMAL
                || ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_UPDATE) {
            readContext.getPageStateManager().showError(errorCode);
        } else if (ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_SWITCH_ONLINE) {
            ((ComicReadActivity) readContext.getContext()).showDialog(
                    3,
                    U17DetailHintDialog.createArgs(0,"数据异常，请退出重试"));
        }
    }

    @Override
    public void onZipTaskUpdate(DbZipTask task, int cid, int chapterid) {
        /**
         * 如果是在离线模式需要更新本地的状态
         */
        super.onZipTaskUpdate(task, cid, chapterid);
        // Reacts only to tasks for this comic, once chapter details exist, the view has been fed
        // (loading) and the mode is not MODE_UPDATE.
        if(currentChapterIndex != cid || DataTypeUtils.isEmpty(chapterDetails)){
            return;
        }
        if(loading) {
            if (readContext.getPreloadManager().loadMode != ComicPreLoadManager.MODE_UPDATE) {
                // -1 means the chapter is not in comicDetail, and then nothing happens.
                int mapSectionIndex = comicDetail.getChapterIndex(chapterid);
                /**
                 * 如果有这话的详情，就根据状态刷新UI
                 */
                WrappedChapterDetail detail = chapterDetails.get(chapterid);
                if (detail != null && mapSectionIndex != -1) {
                    int state = detail.getState();
                    // A detail still at 800007 gets its chapter detail requested again; one at
                    // 800021 is marked downloaded and redrawn with flag 2.
                    if (state == 800007) {
                        /**
                         * 发起章节的详情请求
                         */
                        readContext.getPreloadManager().loadChapterDetail(readContext.getHandler(), comicDetail.getChapterById(chapterid));
                    } else {
                        if (state == 800021) {
                            detail.setDownloaded(true);
                            readContext.getReaderView().updateChapterState(detail, mapSectionIndex, state, 2);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void seekTo(ReadPosition pos) {
        super.seekTo(pos);
    }

    @Override
    public void onPositionChanged(ReadPosition result, boolean forward) {
        super.onPositionChanged(result, forward);
        /**
         * 如果已经初始化图片详情，预加载邻章鸟
         */
        if(loading) {
            /** 备份之前的状态 **/
            ReadPosition backupPos = new ReadPosition();
            // The previous savedPosition is kept to tell whether the chapter changed, because
            // savedPosition is overwritten with the new position next.
            backupPos.copyFrom(savedPosition);
            savedPosition.copyFrom(result);
            preloadForward = forward;
            // A true result means a switch-online reload has started, so preloading and pending
            // tracking stop here.
            if (restoreState(null, -1, result.chapterId, false)) {
                return;
            }
            if (result.chapterId != backupPos.chapterId) {
                /** 切换了章节，加载新位置的详情 **/
                loadDetailForPosition(result);
            }

            Chapter chapter = comicDetail.getChapterById(result.chapterId);
            // When result.isReading() is false, an unlocked chapter is moved to the end of
            // pendingChapterIds: with [3, 7, 5] and chapter 7 the list becomes [3, 5, 7], so
            // onStart and onStop pick 7 as the last chapter read. pendingIndex and
            // currentPageIndex follow this position.
            if (!result.isReading() && chapter != null && !chapter.isLocked()) {
                if (pendingChapterIds.contains(result.chapterId)) {
                    int index = pendingChapterIds.indexOf(result.chapterId);
                    pendingChapterIds.remove(index);
                }
                pendingChapterIds.add(result.chapterId);
                pendingIndex = result.imageId;
                currentPageIndex = result.page;
            }
        }
    }

    /**
     * @param comicDetail the comicDetail to set
     */
    public void setComicDetail(ComicDetail comicDetail) {
        // 没有章节的详情不保留
        if(comicDetail == null || comicDetail.getChapters() == null || comicDetail.getChapters().size() == 0){
            comicDetail = null;
        }
        this.comicDetail = comicDetail;
    }

    @Override
    public void onSingleChapterDetailLoaded(WrappedChapterDetail result) {
        // In MODE_SINGLE, a result at 800021 is stored in both caches, redrawn with flag 1 and
        // returns the manager to MODE_NORMAL. Any other result leaves the mode as it is, and
        // onSingleRefreshFinished runs either way.
        if (result != null) {
            WrappedChapterDetail cachedDetail = readContext.getPreloadManager().getChapterDetail(result.getChapterId());
            /**
             * 动态加载最新的seg
             */
            if (readContext.getPreloadManager().loadMode == ComicPreLoadManager.MODE_SINGLE) {
                if (result.getState() == 800021) {
                    readContext.getPreloadManager().putChapterDetail(result);
                    chapterDetails.put(result.getChapterId(), result);
                    readContext.getReaderView().updateChapterState(result, comicDetail.getChapterIndex(result.getChapterId()), result.getState(), 1);
                    readContext.getPreloadManager().loadMode = ComicPreLoadManager.MODE_NORMAL;
                }
                readContext.onSingleRefreshFinished();
            } else if (cachedDetail != null) {
                // Outside MODE_SINGLE, a result only replaces a detail that is already cached, and
                // only when its state or seal state differs. Reaching 800021 also refreshes the
                // current chapter.
                if (cachedDetail.getState() != result.getState() || cachedDetail.getSealState() != result.getSealState()) {
                    readContext.getPreloadManager().putChapterDetail(result);
                    chapterDetails.put(result.getChapterId(), result);
                    readContext.getReaderView().updateChapterState(result,
                            comicDetail.getChapterIndex(result.getChapterId()), result.getState(), 2);
                    if(result.getState() == 800021){
                        readContext.getReaderView().refreshCurrentChapter();
                    }
                }
            }
        }
    }

    @Override
    public void onChapterDetailsLoaded(List<WrappedChapterDetail> datas, boolean isPreload) {
        if (readContext.isFinishing()) {
            return;
        }
        // An empty list shows the empty page, or in switch-online mode the data-error dialog.
        if (DataTypeUtils.isEmpty(datas)) {
            if (ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_NORMAL
                    || ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_UPDATE) {
                readContext.getPageStateManager().showEmpty();
            } else if (ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_SWITCH_ONLINE) {
                ((ComicReadActivity) readContext.getContext()).showDialog(
                        3,
                        U17DetailHintDialog.createArgs(0,"数据异常，请退出重试"));
            }
        } else {
            int len = datas.size();
            boolean isLoadingToComplete = false;
            for (int i = 0; i < len; i++) {

                WrappedChapterDetail chapterDetail = datas.get(i);
                // A detail held before whose state differs from the new one marks a change, in any
                // mode.
                WrappedChapterDetail old = chapterDetails.get(chapterDetail.getChapterId());

                if (old != null && chapterDetail.getState() != old.getState()) {
                    isLoadingToComplete = true;
                }

                chapterDetails.put(chapterDetail.getChapterId(), chapterDetail);
            }
            /** 如果当前是动态加载，而且从加载中变成成功加载。恢复默认加载不预加载。 **/
            ReadPosition savedPos = readPosition;
            // Outside MODE_NORMAL, a change means a reload has finished. loading goes false so
            // saveReadPosition feeds the view again, and the position comes from savedPosition
            // instead of readPosition.
            if (ComicPreLoadManager.getInstance().loadMode != ComicPreLoadManager.MODE_NORMAL && isLoadingToComplete) {
                loading = false;
                savedPos = savedPosition;
            }

            // Order matters: states are re-derived before the read position's detail is looked up
            // and preloaded, and refreshReadState then feeds the view.
            updateChapterStates();
            loadDetailForPosition(savedPos);
            refreshReadState();
            // A bundle kept by restoreState is replayed once in switch-online mode. If the chapter
            // it names is now in state 800002 to 800005, that state goes into the bundle and the
            // activity handles it at the saved page index. The bundle is dropped either way.
            if(readContext.getPreloadManager().loadMode == ComicPreLoadManager.MODE_SWITCH_ONLINE && readContext.getPendingBundle() != null){
                ComicReadActivity activity = (ComicReadActivity) readContext.getContext();
                Bundle refreshBundle = readContext.getPendingBundle();
                if(refreshBundle != null){
                    int chapterId = refreshBundle.getInt("chapter_id");
                    refreshBundle.getInt("page_statecode", 800021);
                    WrappedChapterDetail chapterDetail = readContext.getPreloadManager().getChapterDetail(chapterId);
                    int realStateCode = chapterDetail.getState();

                    if(realStateCode >= 800002 && realStateCode <= 800005){
                        refreshBundle.putInt("page_statecode", realStateCode);
                        activity.handleStateMessage(readContext.getPendingPageIndex(), readContext.getPendingBundle());
                    }
                    readContext.setPendingBundle(null);
                }
            }
        }
    }

    @Override
    public boolean restoreState(Bundle detailBundle, int pageIndex, int chapterid, boolean switchManualOnly) {
        // Returns false before initialization. When the chapter's detail is cached and not
        // downloaded, and either switchManualOnly is set or the context is refreshing, it resets
        // readPosition to savedPosition. It then keeps any given bundle and page index for
        // onChapterDetailsLoaded, starts the switch-online reload through onError and returns
        // true.
        if (!isInitialized()) {
            return false;
        }
        /** 如果当前状态正常填充 **/
        WrappedChapterDetail detail = readContext.getPreloadManager().getChapterDetail(chapterid);

        boolean statEnabled = switchManualOnly || readContext.isRefreshing();
        if (detail != null && !detail.isDownloaded()
                && ((detail.getState() != 800007 || detail.getState() != 800006 || detail
                .getState() != 800021)) && statEnabled) {
            /**
             * 章节正常的数据都是服务器返回内容
             */
            readPosition.copyFrom(savedPosition);
            if (detailBundle != null && pageIndex != -1) {
                /**
                 * 目录切换页面生成状态的bundle 数据直接缓存
                 */
                readContext.setPendingBundle(detailBundle);
                readContext.setPendingPageIndex(pageIndex);
            }
            onError();
            return true;
        }
        return false;
    }

    @Override
    public int getChapterStatus(int chapterIndex) {
        // Returns -1 until saveReadPosition has fed the view and set loading.
        if (!loading) {
            return -1;
        }
        return readContext.getReaderView().getChapterStatus(chapterIndex);
    }

    @Override
    public void onChapterVisible(int chapterId) {
        Context context = readContext.getContext();
        // Opens hint dialog 2, then asks the manager to auto-buy the chapter with this book as
        // listener; onAutoBuyResult later closes or replaces that dialog.
        if (chapterId != -1 && context instanceof ComicReadActivity) {
            /**
             * 单买章节需要跳转到当前章节
             */

            ((ComicReadActivity) context).showDialog(
                    2, U17DetailHintDialog.createArgs(0,""));
            readContext.getPreloadManager().autoBuyChapter(currentChapterIndex, chapterId, readContext.getHandler(),
                    this);
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        registerListeners();
    }

    @Override
    public void onPageChanged(int page) {
        // page is looked up as a chapter id; a known chapter shows a progress hint and is
        // preloaded on its own.
        if(comicDetail != null) {
            Chapter chapter = comicDetail.getChapterById(page);
            if(chapter != null) {
                readContext.showProgress("刷新状态", "封印图刷新中...");
                readContext.getPreloadManager().preloadSingleChapter(readContext.getHandler(), chapter);
            }
        }

    }

    @Override
    public void onPause() {
        // Because listeners are dropped and loaders cancelled here, registerListeners restarts
        // preloading when the book is attached again.
        super.onPause();
        unregisterListeners();
        readContext.getPreloadManager().cancelAllLoaders();
    }

    @Override
    public void onPageSelected(int chapterId) {
        // Needs comicDetail to be set. It starts loading the selected chapter and its neighbours
        // first. It then marks a cached detail at 800006, or one with seal state 8000025, as
        // 800007 with loading messages, and resets its seal state too if it has seal pictures.
        Chapter chapter = comicDetail.getChapterById(chapterId);
        List<Chapter> preloadChapters = readContext.getPreloadManager().getPreloadChapters(chapter, preloadForward);
        readContext.getPreloadManager().loadChapterDetailAndPreload(readContext.getHandler(), chapter, preloadChapters);

        /**
         * 进入这话首先设置状态为加载中
         */
        WrappedChapterDetail detail = readContext.getPreloadManager().getChapterDetail(chapterId);
        if (detail != null) {
            if (detail.getState() == 800006 || detail.getSealState() == 8000025) {
                detail.setState(800007);
                detail.setMessage("章节加载中,请稍侯...");
                if(detail.hasSealPictures()) {
                    detail.setSealState(8000024);
                    detail.setSealMessage("封印图加载中...");
                }
            }
            // The view is always given 800006 as the state here, whatever the detail holds.
            readContext.getReaderView().updateChapterState(
                    detail,
                    comicDetail.getChapterIndex(chapterId),
                    800006, 2);
        }
    }

    @Override
    public void prepareReload() {
        // Requests the comic detail again; the result returns through onComicDetailLoaded.
        super.prepareReload();
        /**
         * 加载漫画详情 异步 动态加载every seg
         */
        readContext.getPreloadManager().loadComicDetail(readContext.getHandler(), false, readPosition.comicId,true, true);
    }

    /**
     * The user or his purchases changed (login, a bought chapter, VIP): the locked chapters get their states worked
     * out again for the current user and are requested again, so one he may now read gets its images.
     */
    @Override
    public void refreshBuyState() {
        List<WrappedChapterDetail> details = readContext.getPreloadManager().getSortedChapterDetails(readPosition.chapterId);
        if (comicDetail == null || DataTypeUtils.isEmpty(details)) {
            return;
        }
        // Locked details are gathered before updateChapterStates rewrites states, so the chapters
        // requested again below are the ones locked on entry.
        List<WrappedChapterDetail> locked = new ArrayList<WrappedChapterDetail>();
        for (WrappedChapterDetail detail : details) {
            if (detail.isLocked()) {
                locked.add(detail);
            }
        }
        updateChapterStates();
        for (WrappedChapterDetail detail : locked) {
            readContext.getPageView().updateChapterState(detail, comicDetail.getChapterIndex(detail.getChapterId()), detail.getState(), 0);
            readContext.getPreloadManager().preloadSingleChapter(readContext.getHandler(), comicDetail.getChapterById(detail.getChapterId()));
        }
    }

    @Override
    public void onDataReady() {
        // Reloads the comic detail in MODE_UPDATE behind the loading page.
        readContext.getPageStateManager().showLoading();
        readContext.getPreloadManager().loadComicDetailWithMode(readPosition.comicId, true, readContext.getHandler(),true, ComicPreLoadManager.MODE_UPDATE, true);
    }

    @Override
    public void onError() {
        Context context = readContext.getContext();
        // Starts a reload in MODE_SWITCH_ONLINE behind hint dialog 3, and only when the context is
        // a ComicReadActivity.
        if (context instanceof ComicReadActivity) {
            ((ComicReadActivity) context).showDialog(3,
                    U17DetailHintDialog.createArgs(0,"进入在线阅读，刷新数据中..."));
            readContext.getPreloadManager().loadComicDetailWithMode(readPosition.comicId, true, readContext.getHandler(),
                    false, ComicPreLoadManager.MODE_SWITCH_ONLINE, true);

        }
    }

    @Override
    public void onFinish() {
        // Restarts the load that matches the current mode; any other mode does nothing.
        int loadMode = readContext.getPreloadManager().loadMode;
        if (loadMode == ComicPreLoadManager.MODE_NORMAL) {
            readContext.getPageStateManager().showLoading();
            prepareReload();
        } else if (loadMode == ComicPreLoadManager.MODE_UPDATE) {
            onDataReady();
        } else if (loadMode == ComicPreLoadManager.MODE_SWITCH_ONLINE) {
            onError();
        }
    }

    @Override
    public void saveReadPosition() {
        // In normal and update modes the content page shows after 500 ms. The first call with
        // loading false hands the sorted chapter details, the comic detail, savedPosition and the
        // download state to the reader view, and sets loading. It also starts pending tracking for
        // savedPosition the same way onPositionChanged does. Later calls only schedule
        // showContent.
        super.saveReadPosition();
        if (ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_NORMAL
                || ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_UPDATE) {
            readContext.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    readContext.getPageStateManager().showContent();
                }
            }, 500);
            if (!loading) {
                readContext.getReaderView().setData(
                        readContext.getPreloadManager().getSortedChapterDetails(readPosition.chapterId),
                        comicDetail,
                        savedPosition, localDownloadState);
                loading = true;
                if (comicDetail != null && savedPosition != null) {
                    Chapter chapter = comicDetail.getChapterById(savedPosition.chapterId);
                    if (!savedPosition.isReading() && chapter != null && !chapter.isLocked()) {
                        if (pendingChapterIds.contains(savedPosition.chapterId)) {
                            int index = pendingChapterIds.indexOf(savedPosition.chapterId);
                            pendingChapterIds.remove(index);
                        }
                        pendingChapterIds.add(savedPosition.chapterId);
                        pendingIndex = savedPosition.imageId;
                        currentPageIndex = savedPosition.page;
                    }
                }
            }
        } else if (ComicPreLoadManager.getInstance().loadMode == ComicPreLoadManager.MODE_SWITCH_ONLINE) {
            // In switch-online mode, refresh dialog 3 is closed, and the page view's chapters are
            // refreshed once instead of calling setData.
            if (((ComicReadActivity) readContext.getContext()).hintDialog != null && ((ComicReadActivity)readContext.getContext()).hintDialog.isShowing()) {
                ((ComicReadActivity)readContext.getContext()).dismissDialog(
                        3);
            }
            if (!loading) {

                readContext.getPageView().refreshChapters(readContext.getPreloadManager().getSortedChapterDetails(
                        readPosition.chapterId), comicDetail, savedPosition, localDownloadState);
                loading = true;
            }
        }
    }

    @Override
    public void onNetworkChanged() {
        // 需要重新加载所有必要数据
        comicDetail = readContext.getPreloadManager().getComicDetail();
        // Takes comicDetail from the manager and re-derives states. It then rebuilds readPosition
        // from savedPosition with loading cleared, so refreshReadState feeds the view again.
        updateChapterStates();
        boolean isAutoSubscribe = false;
        boolean isScroll = false;

        WrappedChapterDetail savedDetail = readContext.getPreloadManager().getChapterDetail(savedPosition.chapterId);

        // 切换网络提示恢复加载状态
        loading = false;

        readPosition.copyFrom(savedPosition);

        // In mode 5 the page comes from the saved chapter: page 1 when it starts from the first
        // page, otherwise its last image, so 20 images give page 19. Any other mode starts at page
        // 0.
        if (savedPosition.mode == 5 && savedDetail != null) {
            if (savedDetail.startsFromFirstPage()) {
                readPosition.page = 1;
            } else {
                readPosition.page = savedDetail.getImageCount() - 1;
            }
        } else {
            readPosition.page = 0;
        }
        // false leaves savedPosition as it is.
        normalizeReadPosition(false);

        refreshReadState();
        if (comicDetail != null) {
            ComicRealtimeReturnData realtimeData = comicDetail.getRealtimeData();
            if (realtimeData != null) {
                ComicRealtime realtime = realtimeData.getComic();
                // Auto subscription counts only when the realtime comic flag equals 1.
                if (realtime != null && realtime.getIs_auto_subscription() == 1) {
                    isAutoSubscribe = true;
                }
            }
        }
        if (savedDetail != null) {
            // A saved chapter at 800005 with auto subscription is jumped to after 500 ms instead
            // of being preloaded. Otherwise a valid saved detail preloads its chapter and
            // neighbours.
            if (savedDetail.getState() == 800005 && isAutoSubscribe) {
                isScroll = true;
                final int chapterId = savedDetail.getChapterId();
                readContext.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ComicReadActivity) readContext.getContext()).jumpToChapter(chapterId, true);
                    }
                }, 500);
            }
            if (savedDetail.isValid() && !isScroll) {
                Chapter chapter = comicDetail.getChapterById(savedPosition.chapterId);
                List<Chapter> preloadChapters = readContext.getPreloadManager().getPreloadChapters(chapter, preloadForward);
                readContext.getPreloadManager().loadChapterDetailAndPreload(readContext.getHandler(), chapter, preloadChapters);

            }
        }

    }

    @Override
    public void onBuyChapter() {
        super.onBuyChapter();
        readContext.getReaderView().refreshAfterBuy();
    }

    @Override
    public void onShowGuide() {
        super.onShowGuide();
        readContext.getPageView().setGuideShow(true);
    }

    @Override
    public void onRefreshUi() {
        super.onRefreshUi();
        // Only switch-online mode ends the refreshing flag and drops any bundle left by
        // restoreState.
        if(readContext.getPreloadManager().loadMode == ComicPreLoadManager.MODE_SWITCH_ONLINE) {

            /** 重置刷新状态 **/
            readContext.setRefreshing(false);
            if (readContext.getPendingBundle() != null) {
                readContext.setPendingBundle((Bundle)null);
            }
        }
    }
}
