/*
 * Shows one comic's chapters in a two-column selectable grid, so the user can queue chosen
 * chapters for download and see how much storage is used. onResume attaches a detail listener to
 * the app-wide preload manager and requests the comic detail. The static callback stores the
 * chapter list, and the realtime callback stores per-chapter access. loadChapterData then restarts
 * loader 0, whose state map seeds both chapter-state maps and fills the adapter. The download
 * button runs startDownload, which sorts the selection into free, paid or VIP and then queues
 * tasks through loader 1, or sends the user to login, a user refresh or the pay screen.
 * reloadPending marks a detail reload started for a download, so the next realtime result calls
 * startDownload instead of rebuilding the list.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.BaseSelectableAdapter;
import com.melsavio.comic.phone.adapters.SelectChaptersAdapter;
import com.melsavio.comic.phone.loader.AddDownloadTasksLoader;
import com.melsavio.comic.phone.loader.InitDownloadChapterTaskLoader;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.commonui.dialog.FrozenUserDialog;
import com.melsavio.commonui.dialog.U17DetailHintDialog;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.IFavoriteListItem;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbFavoriteListItem;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.database.greendao.FavoriteListItemWrapper;
import com.melsavio.downloader.DownloadManager;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.File.DownloadEntityHandler;
import com.melsavio.downloader.db.DownloadTaskDbHelper;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.PrePayRefreshUserData;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.loader.services.FavouriteHandle;
import com.melsavio.models.FrozenDayData;
import com.melsavio.models.UserEntity;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SDCardScanner;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.StringUtil;
import com.melsavio.utils.event.HandleFavoriteEvent;
import com.melsavio.utils.event.RefreshComicRealTimeEvent;
import com.melsavio.utils.event.RefreshDownloadEvent;
import com.melsavio.utils.event.SubscribeEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectChapterActivity extends BaseActivity{

    private static final String TAG = "BaseActivity";

    private static final String EXTRA_COMIC_ID_KEY  = "comic_id";

    /**正序*/
    private static final int ORDER_ASC = 1;

    /**
     * Key 0 in chapterComparators and the adapter sort mode for descending order; ORDER_ASC uses
     * key 1.
     */
    private static final int ORDER_DESC = 0;
    /**需要付费的章节ids*/
    public ArrayList<Integer> chapterIds;

    private static String NO_CHAPTER_TIP = "当前漫画无章节";

    /**
     * Stays -1 until onCreate reads the extra; any value <= 0 makes onCreate show a tip and
     * finish, and the retry listener skips reloading while it is -1.
     */
    private int comicId = -1;

    private U17DetailHintDialog.DialogDetailHintCallback hintCallback;
    private U17DetailHintDialog hintDialog;

    private LoaderManager loaderManager;

    private NewU17LoadingLayout loadingLayout;

    private TextView sortButton;

    private RecyclerView chapterRecyclerView;

    private TextView downloadButton;

    private TextView selectedInfoText;

    private TextView vipCountText;

    private TextView toolbarTitle;

    private TextView downloadManageButton;

    private SelectChaptersAdapter chapterAdapter;

    /**
     * Two comparators keyed by ORDER_ASC and ORDER_DESC, handed to the adapter so it can reorder
     * chapters when the sort mode changes.
     */
    private SparseArray<ChapterComparator> chapterComparators;

    /**
     * Only decides the sort label that initViews draws first; afterwards updateSortButton takes
     * the label from the adapter's own sort mode.
     */
    private boolean sortDescending;

    private Toolbar toolbar;

    private DownloadTaskDbHelper downloadTaskDbHelper;

    private ZipTaskDbHelper zipTaskDbHelper;

    /**
     * Working copy of the loader's chapter-state map; startDownload resets it from
     * originalChapterStates and then marks each chosen chapter with state 2.
     */
    private HashMap<ComicStaticChapter, Integer> selectedChapterStates = null;
    /**
     * Baseline state per chapter as returned by loader 0, kept unchanged so the working copy can
     * be restored before each download attempt.
     */
    private HashMap<ComicStaticChapter, Integer> originalChapterStates = null;

    private Downloader downloader;

    private ProgressBar sdUsageBar;

    private TextView sdUsableText;

    private TextView sdUsedText;

    private String usedSpaceFormat = "已占用%s";

    private String freeSpaceFormat = "剩余空间%s";

    private  DownloadEntityHandler downloadEntityHandler;

    private long lastResumeTime;
    private long lastPauseTime;

    private long downloadStartTime;
    private long addSuccessTime;

    /**
     * Static, so the static ChapterComparator can look up chapter positions; it is shared by every
     * instance of this activity and is replaced by each static-data callback.
     */
    private static ComicStaticReturnData comicStatic;
    private ComicRealtimeReturnData comicRealtime;
    private FrozenUserDialog frozenDialog;
    /**
     * True while a detail reload started by the download button or a returning login or pay screen
     * is in flight; onComicDetailLoaded then continues the download instead of reloading the list.
     */
    private boolean reloadPending = false;

    /**
     * App-wide manager; this activity's detail listener is attached in onResume and detached in
     * onPause, so detail callbacks arrive only while it is in the foreground.
     */
    private ComicPreLoadManager preLoadManager = MelsavioApp.getApp().getPreLoadManager();
    private boolean addedFlag = false;
    private Handler mainHandler = MelsavioApp.getApp().getHandler();
    private boolean pendingDownload = false;
    /**
     * 选中状态改变后调用
     */
    private BaseSelectableAdapter.SelectStateChangeListener selectStateListener = new BaseSelectableAdapter.SelectStateChangeListener() {
        @Override
        public void onSelectStateChanged(int mode) {
            updateSelectedInfo();
            updateSelectionUi();
        }
    };

    /**
     * 更新全选按钮和下载按钮的状态
     */
    private void updateSelectionUi() {
        // States -1 and 0 both show the select-all label and any other state shows the cancel
        // label; the toolbar click handler compares this exact label to choose selectAll or
        // deselectAll, so the two must stay in step.
        switch (chapterAdapter.getSelectAllState()) {
            case -1:
                downloadManageButton.setText("全选");
                break;
            case 0:
                downloadManageButton.setText("全选");
                break;
            default:
                downloadManageButton.setText("取消");
                break;
        }

        // Only the background changes when nothing is selected; the button still takes clicks, and
        // startDownload answers an empty selection with a tip.
        if (chapterAdapter.getSelectedCount() == 0) {
            downloadButton.setBackgroundResource(R.drawable.shape_rect_radius_7_5_cccccc);
        } else {
            downloadButton.setBackgroundResource(R.drawable.shape_comic_detail_download);
        }
    }

    /**
     * 更新SD卡使用状况
     */
    private void updateStorageInfo() {
        // Does nothing until initStorageViews has looked up all three views.
        if (sdUsableText != null && sdUsedText != null && sdUsageBar != null) {
            String used;
            String free;
            float total = 0.0f;
            float useSpace = 0.0f;
            float freeSpace = 0.0f;
            // Setting value 0 reads whole-device storage; any other value reads the external card
            // path, and when that path is blank total, used and free all stay 0.
            if (SPHelper.get("sd_card_path_type", 0) == 0) {
                total = ContextUtil.getTotalStorageSize();
                freeSpace = ContextUtil.getAvailableStorageSize();
                useSpace = total - freeSpace;
            } else {
                String sdCardPath = ContextUtil.getExternalSdCardPath(this);
                if (!StringUtil.isBlank(sdCardPath)) {
                    total = SDCardScanner.getTotalBytes(sdCardPath);
                    freeSpace = SDCardScanner.getAvailableBytes(sdCardPath);
                    useSpace = total - freeSpace;
                }
            }
            free = ContextUtil.formatFileSize(freeSpace);
            used = ContextUtil.formatFileSize(useSpace);

            sdUsableText.setText(String.format(freeSpaceFormat, free));
            sdUsedText.setText(String.format(usedSpaceFormat, used));

            // Percent used, truncated to an int: for example 30 GB used of 64 GB gives 3000 / 64 =
            // 46.875, shown as 46.
            int progress = (int) ((useSpace * 100) / total);
            sdUsageBar.setProgress(progress);
        }
    }

    /**
     * 显示重新请求漫画详情时的提示框
     */
    private void showDetailHintDialog() {
        // Dismisses any earlier dialog so only one hint dialog is on screen; the new one uses
        // hintCallback, whose retry requests the comic detail again.
        if (hintDialog != null) {
            hintDialog.dismiss();
        }
        hintDialog = new U17DetailHintDialog(this);
        hintDialog.setCallback(hintCallback);
        hintDialog.show();
    }

    /**
     * Callbacks for loader 1, which turns the adapter's selected chapters into download task
     * records by using both the static and the realtime comic data.
     */
    private class DownloadTasksLoadListener implements LoaderManager.LoaderCallbacks<List<DbChapterTaskInfo>> {

        @Override
        public Loader onCreateLoader(int i, Bundle bundle) {
            return new AddDownloadTasksLoader(chapterAdapter, SelectChapterActivity.this, bundle, comicStatic, comicRealtime);
        }

        @Override
        public void onLoadFinished(Loader<List<DbChapterTaskInfo>> loader, final List<DbChapterTaskInfo> data) {
            // The add counts as successful only when at least one task record came back.
            final boolean hasData = !DataTypeUtils.isEmpty(data);

            // The outcome is handled one second later on the app's shared main handler. On success
            // it posts a download refresh event for this comic, opens the download detail screen
            // with the new tasks and finishes; the progress display is hidden in both cases.
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(hasData){
                        EventBus.getDefault().post(new RefreshDownloadEvent(comicId));
                        showTip("添加成功");
                        DownloadDetailActivity.startWithFrom(SelectChapterActivity.this, comicId, comicStatic.getComicStatic().getName(), data, from);
                        addSuccessTime = System.currentTimeMillis();
                        addedFlag = true;
                        finish();
                    }else{
                        showTip("添加失败，请重试");
                    }
                    hideProgress();
                }
            }, 1000);

        }

        @Override
        public void onLoaderReset(Loader<List<DbChapterTaskInfo>> loader) {

        }
    }

    /**
     * Callbacks for loader 0, which maps each static chapter to an integer download state for this
     * comic.
     */
    private LoaderManager.LoaderCallbacks<HashMap<ComicStaticChapter, Integer>> chapterLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<HashMap<ComicStaticChapter, Integer>>() {

        @Override
        public Loader<HashMap<ComicStaticChapter, Integer>> onCreateLoader(int i, Bundle bundle) {
            return new InitDownloadChapterTaskLoader(SelectChapterActivity.this, bundle, comicStatic, comicRealtime);
        }

        @Override
        public void onLoadFinished(Loader<HashMap<ComicStaticChapter, Integer>> loader,
                final HashMap<ComicStaticChapter, Integer> data) {

            // Hops to the UI thread before touching views and the state maps.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    invalidateOptionsMenu();

                    // The loader's map is kept as the baseline, and a separate copy is what gets
                    // drawn and changed, so startDownload can mark chapters and later restore the
                    // baseline.
                    originalChapterStates = data;
                    selectedChapterStates = new HashMap<>();
                    selectedChapterStates.putAll(originalChapterStates);
                    refreshChapterList();
                    updateSortButton();
                }
            });
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    /**
     * A null or empty state map shows the empty layout and leaves the adapter untouched.
     */
    private void refreshChapterList(){
        if(DataTypeUtils.isEmpty(selectedChapterStates) ){
            loadingLayout.showEmpty();
            return;
        }

        loadingLayout.showContent();


        // The adapter takes the full static chapter list, both comparators and the state map, then
        // goes back to normal mode with ascending sort; callers run updateSortButton afterwards so
        // the label matches.
        chapterAdapter.setDataWithStates(comicStatic.getComicStaticChapterList(), chapterComparators, selectedChapterStates);
        chapterAdapter.setEditMode(SelectChaptersAdapter.MODE_NORMAL, selectedChapterStates);
        chapterAdapter.setSortMode(ORDER_ASC);
    }

    /**
     * Opens the screen for one comic; the extra name must match the key that onCreate reads, and a
     * missing id becomes -1, which closes the screen.
     */
    public static void launch(Context context, int comicId) {
        Intent intent = new Intent(context, SelectChapterActivity.class);
        intent.putExtra(EXTRA_COMIC_ID_KEY, comicId);
        context.startActivity(intent);
    }

    /**
     * Like launch, but also passes a source string that onCreate extends with the chapter-download
     * suffix.
     */
    public static void launchWithFrom(Context context, int comicId, String from) {
        Intent intent = new Intent(context, SelectChapterActivity.class);
        intent.putExtra(EXTRA_COMIC_ID_KEY, comicId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }
    /**
     * 选择的章节是否存在不免费的章节
     * @param chapters 选择的章节list
     * @return 0 :下载   ， 2:需要付费      3：需要开通vip
     */
    private    int computeChapterAction(List<ComicStaticChapter> chapters) {
        // Returns 0 to download, 2 when a paid chapter is locked and 3 when a VIP chapter is
        // locked. Chapters missing from the realtime data are skipped.
        int action = 0;
        chapterIds = new ArrayList<>();
        for (Iterator iterator = chapters.iterator(); iterator.hasNext(); ) {
            ComicStaticChapter chapter = (ComicStaticChapter) iterator.next();
            ComicRealtimeChapter realChapter = this.comicRealtime.getRealTimeChapter(chapter.getChapterId());
            if (realChapter == null) {
                continue;
            }
            // The first type-3 chapter ends the scan and decides the result alone: 0 if it can be
            // viewed, otherwise 3. This replaces any 2 found earlier, while the ids already
            // gathered stay in chapterIds.
            if (chapter.getType() ==  3) {
                if (realChapter.getIsView() == 1) {
                    action = 0;
                } else {
                    action = 3;
                }
                break;
            }
            // A type-2 chapter that cannot be viewed sets the result to 2 and records its id; the
            // scan goes on so every such id is gathered.
            if (chapter.getType() == 2 && realChapter.getIsView() != 1) {
                action = 2;
                chapterIds.add(chapter.getChapterId());
            }
        }
        return action;
    }

    /**
     * Adds up the high-quality webp zip size of each chapter; a null or empty list formats a total
     * of 0.
     */
    private String formatTotalSize(List<ComicStaticChapter> chapters){
        long totalSize  = 0l;

        if(!DataTypeUtils.isEmpty(chapters)) {
            for (ComicStaticChapter comicStaticChapter : chapters) {
                totalSize += comicStaticChapter.getZipWebpHighSize();
            }
        }

        return ContextUtil.formatFileSize(totalSize);
    }


    @Override
    protected void beforeFinish() {
        super.beforeFinish();
    }

    /**
     * 开始下载或者续传章节
     */
    private boolean startDownload(boolean canLogin) {
        // A reload prompt that is still open is marked successful before the selection is checked.
        if(hintDialog != null &&hintDialog.isShowing()){
            hintDialog.showSuccess("");
        }
        // Returns true when tasks were queued or nothing was selected; every branch that leaves
        // this screen or waits on another step returns false.
        ArrayList<ComicStaticChapter>  chapters = this.chapterAdapter.getSelectedItems();
        if ( DataTypeUtils.isEmpty(chapters) ){
            showTip("请选择并下达任务~");
            return true;
        }

        // The working map is restored from the baseline first, so marks from an earlier attempt do
        // not remain, and then every chosen chapter is set to 2. Nothing happens when the map is
        // empty.
        if(!DataTypeUtils.isEmpty(selectedChapterStates)){
            selectedChapterStates.clear();
            selectedChapterStates.putAll(originalChapterStates);
            for(ComicStaticChapter chapter : chapters){
                selectedChapterStates.put(chapter,2);
            }
        }

        // Realtime data is needed to tell which chapters are locked.
        if (comicRealtime == null) {
            showTip("漫画信息错误!");
            return false;
        }

        switch (computeChapterAction(chapters)) {
            case 0:
                // Uses loader id 1 so it never clashes with the chapter-state loader 0, and
                // restartLoader drops any add still in progress. The success tip dialog opens at
                // once, before the loader's delayed result arrives.
                loaderManager.restartLoader(1, InitDownloadChapterTaskLoader.createArgs(comicId), new DownloadTasksLoadListener() );
                addedFlag = true;
                downloadStartTime = System.currentTimeMillis();
                if (!isTipShown()) {
                    showTipDialog("添加任务","该章节已添加成功！");
                }
                return true;
            case 2:
                // A logged-out user is sent to login with request code 4100, and onActivityResult
                // reloads the detail when login returns.
                if(U17UserCfg.getUser() == null){
                    LoginActivity.startLogin(this, 4100);
                    return false;
                } else if (canLogin) {
                    refreshUserInfo();
                    return false;
                }else {
                    Bundle bundle = new Bundle();
                    // The pay screen gets ui_tag 7 when auto-subscription is on and 4 otherwise,
                    // together with the comic id, the source string and the locked paid chapter
                    // ids.
                    if (this.comicRealtime.comic != null && this.comicRealtime.comic.getIs_auto_subscription()  == 1) {
                        bundle.putInt("ui_tag", 7);
                    }  else {
                        bundle.putInt("ui_tag", 4);
                    }
                    bundle.putInt("comic_id_tag", this.comicId);
                    bundle.putString("from", from);
                    bundle.putIntegerArrayList("total_chapters_ids_tag", chapterIds);
                    if(comicRealtime.comic != null) {
                        bundle.putBoolean("is_auto_bug",comicRealtime.comic.getIs_auto_subscription()  == 1);
                    }
                    PayActivity.launchWithArgs(this, bundle);
                    return false;
                }

            case 3:
                if(U17UserCfg.getUser() == null){
                    LoginActivity.startLogin(this, 4100);
                    return false;
                }

                // Group 2 users get the frozen-account dialog, and this check runs before any
                // refresh or VIP purchase.
                if(U17UserCfg.getUser().getGroupUser() == 2){
                    showFrozenDialog();
                } else if (canLogin) {
                    refreshUserInfo();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ui_tag", 5);
                    bundle.putInt("open_vip_comic_id_tag", comicId);
                    bundle.putString("from",from);
                    PayActivity.launchWithArgs(this, bundle);
                }
                return false;
            default:
                break;
        }
        return false;
    }

    private void showFrozenDialog() {
        // Runs only with both a token and a stored user. A successful response shows the dialog
        // with the returned day count, and an error shows the plain dialog.
        if (!TextUtils.isEmpty(U17UserCfg.getToken()) && U17UserCfg.getUser() != null) {
            GsonVolleyLoaderForObject<FrozenDayData> freezeDay = GsonVolleyLoaderFactory.createObjectLoader(this,
                                                                                                         U17NetCfg.getFreezeDayUrl(
                                                                                                                 this),
                                                                                                         FrozenDayData.class);
            freezeDay.load(new GsonVolleyLoaderForObject.GsonLoaderCallback<FrozenDayData>() {
                @Override
                public void onSuccess(FrozenDayData result) {
                    if (result != null) {
                        frozenDialog = new FrozenUserDialog(SelectChapterActivity.this, result.getDay());
                        frozenDialog.show();
                    }
                }

                @Override
                public void onError(int status, String notice) {
                    frozenDialog = new FrozenUserDialog(SelectChapterActivity.this);
                    frozenDialog.show();
                }
            }, this);
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.id_select_chapter_toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        downloadManageButton = (TextView) toolbar.findViewById(R.id.toolbar_download_manage);
        downloadManageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPoolManager.getInstance().play(SelectChapterActivity.this);
                // The current label, kept in step by updateSelectionUi, decides whether this click
                // selects or clears every chapter; only select-all records an analytics event.
                if(downloadManageButton.getText().toString().trim().equals("全选")) {
                    chapterAdapter.selectAll();
                    MobclickAgent.onEvent(SelectChapterActivity.this, "download_select_all_V3");
                } else {
                    chapterAdapter.deselectAll();
                }
            }
        });
    }

    /**
     * Counts the selected chapters and, among them, the VIP and paid ones the user cannot view
     * yet, then writes the count, the total size and a notice line.
     */
    private void updateSelectedInfo(){
        int selectedChapterCount = 0;
        ArrayList<ComicStaticChapter> selectedItems = this.chapterAdapter.getSelectedItems();
        if(!DataTypeUtils.isEmpty(selectedItems)){
            selectedChapterCount = selectedItems.size();
        }

        List<ComicRealtimeChapter> chapters = null;
        if(comicRealtime != null && comicRealtime.getChapterList() != null){
            chapters = comicRealtime.getChapterList();
        }

        int vipCount = 0;
        int paidCount = 0;
        if((chapters != null) && (!DataTypeUtils.isEmpty(selectedItems)) ){
            for(ComicStaticChapter chapter : selectedItems){
                // Each selected chapter is matched by id against the whole realtime list, so the
                // work grows with selected chapters times all chapters.
                if(chapter.getType() == 3){
                    for(ComicRealtimeChapter rChapter : chapters){
                        if(rChapter.getChapterId() == chapter.getChapterId() && rChapter.getIsView() != 1){
                            vipCount ++;
                        }
                    }
                }else if(chapter.getType() == 2){
                    for(ComicRealtimeChapter rChapter : chapters){
                        if(rChapter.getChapterId() == chapter.getChapterId() && rChapter.getIsView() != 1){
                            paidCount ++;
                        }
                    }
                }
            }
        }

        // With nothing selected the size stays 0 and the info line is hidden, though its text is
        // still set.
        String totalSizeStr = "0";

        if(selectedChapterCount != 0){
            totalSizeStr = formatTotalSize(selectedItems);
        }

        if(selectedChapterCount == 0){
            selectedInfoText.setVisibility(View.INVISIBLE);
        }else{
            selectedInfoText.setVisibility(View.VISIBLE);
        }

        // VIP takes priority in the notice: for example 3 selected chapters with one locked VIP
        // and one locked paid report only the single VIP chapter.
        if(vipCount != 0){
            vipCountText.setVisibility(View.VISIBLE);
            vipCountText.setText("包含"+vipCount+"个VIP章节");
            selectedInfoText.setText("已选择" + selectedChapterCount + "章节,共" +totalSizeStr );
        }else if(paidCount != 0){
            vipCountText.setVisibility(View.VISIBLE);
            vipCountText.setText("包含"+paidCount+"个收费章节");
            selectedInfoText.setText("已选择" + selectedChapterCount + "章节,共" +totalSizeStr );
        }else{
            vipCountText.setVisibility(View.GONE);
            selectedInfoText.setText("已选择" + selectedChapterCount + "章节,共" +totalSizeStr );
        }
    }

    /**
     * Label and arrow follow the adapter's sort mode, so after refreshChapterList resets it they
     * show ascending.
     */
    private void updateSortButton(){
        sortButton.setEnabled(true);
        if(chapterAdapter.getSortMode() == ORDER_DESC){
            sortButton.setText("倒序");
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_comic_detail_chapters_order_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sortButton.setCompoundDrawables(null, null, drawable, null);
        }else{
            sortButton.setText("正序");
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_comic_detail_chapters_order_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sortButton.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void initStorageViews() {
        sdUsageBar = (ProgressBar) findViewById(R.id.ui_comic_download_sd_usage);

        sdUsableText = (TextView) findViewById(R.id.ui_comic_download_sd_usable);
        sdUsedText = (TextView) findViewById(R.id.ui_comic_download_sd_used);
        updateStorageInfo();
    }


    /**
     * Binds views and listeners and sets up the grid adapter. onCreate must call it after
     * setContentView, because everything later uses these views.
     */
    protected void initViews() {
        initToolbar();

        vipCountText = (TextView) findViewById(R.id.ui_comic_download_vip_count);
        chapterRecyclerView = (RecyclerView) findViewById(R.id.ui_comic_download_recycler_view);
        downloadButton = (TextView) findViewById(R.id.ui_comic_download);
        selectedInfoText = (TextView) findViewById(R.id.ui_comic_download_selected_info);
        loadingLayout = (NewU17LoadingLayout) findViewById(R.id.id_download_loading_layout);
        loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
            @Override
            public void onRetry() {
                // A retry starts a fresh detail request, whose result arrives through
                // comicDetailLoadListener.
                if(comicId != -1){
                    loadingLayout.showLoading();
                    preLoadManager.loadComicDetail(MelsavioApp.getApp().getHandler(),false ,comicId,false,false);
                }
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(this,2);

        chapterRecyclerView.setLayoutManager(layoutManager);

        chapterAdapter = new SelectChaptersAdapter(this);
        chapterRecyclerView.setAdapter(chapterAdapter);
        chapterAdapter.setSelectStateChangeListener(selectStateListener);

        sortButton = (TextView) findViewById(R.id.id_chapter_sort);

        // The starting label comes from sortDescending, which is false on a fresh instance.
        if (sortDescending) {
            sortButton.setText("倒序");
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_comic_detail_chapters_order_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sortButton.setCompoundDrawables(null, null, drawable, null);
        }else{
            sortButton.setText("正序");
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_comic_detail_chapters_order_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sortButton.setCompoundDrawables(null, null, drawable, null);
        }


        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(SelectChapterActivity.this);
                if(!ContextUtil.isNetworkConnected(SelectChapterActivity.this)){
                    showTip("当前无网络");
                } else {
                    boolean needReload = false;
                    // A reload is needed when no realtime data exists, or when it is a local copy
                    // that has locked chapters and so may not show current access.
                    if (comicRealtime == null ||
                            (comicRealtime.isHasLockedChapter() && comicRealtime.isLocal())) {
                        needReload = true;
                    }
                    if (needReload) {
                        // Clearing the realtime data and setting reloadPending makes the next
                        // detail callback call startDownload instead of reloading the list.
                        comicRealtime = null;
                        reloadPending = true;
                        showDetailHintDialog();
                        preLoadManager.loadComicDetail(MelsavioApp.getApp().getHandler(),true,comicId,false,false);
                    } else {
                        startDownload(true);
                    }
                }
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(SelectChapterActivity.this);
                // The current label decides which way to switch.
                if (sortButton.getText().equals("倒序")) {
                    sortAscending();
                }else if (sortButton.getText().equals("正序")) {
                    sortDescending();
                }
            }
        });

        initStorageViews();
    }

    /**
     * The button is disabled while the adapter re-sorts and enabled again afterwards, so a second
     * click cannot land in the middle.
     */
    private void sortAscending() {
        sortButton.setEnabled(false);
        chapterAdapter.setSortMode(ORDER_ASC);
        sortDescending = false;
        sortButton.setText("正序");
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_comic_detail_chapters_order_up);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        sortButton.setCompoundDrawables(null, null, drawable, null);
        sortButton.setEnabled(true);
    }

    private void sortDescending() {
        sortButton.setEnabled(false);
        chapterAdapter.setSortMode(ORDER_DESC);
        sortDescending = true;
        sortButton.setText("倒序");
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_comic_detail_chapters_order_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        sortButton.setCompoundDrawables(null, null, drawable, null);
        sortButton.setEnabled(true);
    }

    /**
     * Does nothing without a token. Otherwise it shows a loading dialog, fetches fresh account
     * data and saves it into the stored user, and then continues the download with canLogin false.
     */
    public void refreshUserInfo(){
        if(!TextUtils.isEmpty(U17UserCfg.getToken())) {
            if(hintDialog != null && hintDialog.isShowing()){
                hintDialog.dismiss();
            }
            hintDialog = new U17DetailHintDialog(SelectChapterActivity.this);
            // Retry from the dialog runs the whole refresh again, including a new dialog.
            hintDialog.setCallback(new U17DetailHintDialog.DialogDetailHintCallback() {
                @Override
                public void onRetry() {
                    refreshUserInfo();
                }

                @Override
                public void onCancel() {

                }
            });
            hintDialog.show();
            hintDialog.showLoading("正在刷新用户信息，请稍后……");
            GsonVolleyLoaderForObject<PrePayRefreshUserData> refreshUserEntityLoader = GsonVolleyLoaderFactory.createObjectLoader(this,
                    U17NetCfg.getMemberRefreshUrl(this), PrePayRefreshUserData.class);
            refreshUserEntityLoader.load(new GsonVolleyLoaderForObject.GsonLoaderCallback<PrePayRefreshUserData>() {
                @Override
                public void onSuccess(PrePayRefreshUserData result) {

                    // A null result leaves the loading dialog open and nothing else happens.
                    if (result != null) {
                        try {
                            UserEntity userEntity = U17UserCfg.getUser();
                            userEntity.setSignType(result.getSign_type());
                            userEntity.setCoin(result.getCoin());
                            userEntity.setGroupUser(result.getGroup_user());
                            userEntity.setTicket(result.getTicket());
                            userEntity.setVipStatus(result.getVip_status());
                            userEntity.setVip_level(result.getVip_level());
                            userEntity.setVipEndTime(result.getVip_end_time());
                            userEntity.setReadingTicket(result.getReadingTicket());
                            U17UserCfg.saveUser(userEntity);
                            // Passing false stops the paid and VIP branches from refreshing again,
                            // so they go on to the pay screen.
                            startDownload(false);
                        }catch (Exception e){
                        }

                    }
                }

                @Override
                public void onError(int status, String notice) {
                    // The error appears only if the dialog is still on screen.
                    if(hintDialog != null && hintDialog.isShowing()){
                        hintDialog.showError("检查下载权限失败,请重试!");
                    }
                }
            }, this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login (request 4100) returned with result 1: the realtime data is cleared and a reload
        // starts with reloadPending set, so the download resumes once the detail arrives.
        if ( requestCode ==  4100 && resultCode == 1 ){
            comicRealtime = null;
            reloadPending = true;
            showDetailHintDialog();
            preLoadManager.loadComicDetail(MelsavioApp.getApp().getHandler(),true,comicId,false,false);
        }else if ( requestCode ==  4097 && resultCode == 291 ) {
            // Clearing comicRealtime here means the check below always requests a fresh detail and
            // returns after passing the result to the superclass.
            comicRealtime = null;
            reloadPending = true;
            showDetailHintDialog();
            if (comicRealtime == null || comicRealtime.getComic() == null) {
                preLoadManager.loadComicDetail(MelsavioApp.getApp().getHandler(),true,comicId,false,false);
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            if ( comicRealtime.getComic().getIs_auto_subscription()  == 1) {

               if (this.chapterAdapter != null && DataTypeUtils.isEmpty(chapterAdapter.getSelectedItems())) {
                   ArrayList<Integer> list = new ArrayList();
                   for (ComicStaticChapter bean : this.chapterAdapter.getSelectedItems()) {
                       list.add(bean.getChapterId());
                   }
                   // Stale results are ignored when the screen is finishing or the id belongs to
                   // another comic.
                   preLoadManager.autoBuyChapters(comicId,list , MelsavioApp.getApp().getHandler(), new ComicPreLoadManager.AutoBuyLoadListener() {
                       @Override
                       public void onAutoBuyResult(int i1, int result, List<Integer> list) {
                           if(isFinishing() || comicId != i1){
                               return;
                           }
                           comicRealtime = preLoadManager.getComicDetail().getRealtimeData();

                           if (comicRealtime != null) {
                               chapterAdapter.setRealtimeChapters(comicRealtime.getChapterList());
                               if(!reloadPending){
                                   loadChapterData();
                               } else {
                                   if (hintDialog != null) {
                                       hintDialog.showSuccess("");
                                   }
                                   startDownload(false);
                                   EventBus.getDefault().post(new RefreshComicRealTimeEvent(i1));
                               }

                           } else {
                               if(reloadPending){
                                   if(hintDialog != null){
                                       hintDialog.showSuccess("");
                                   }
                                   showTip("当前无可读章节");
                               }else{
                                   loadingLayout.showEmpty();
                               }
                           }
                       }
                   });
               } else {
                   showTip("请选择并下达任务~");
                   if (hintDialog != null) {
                       hintDialog.showSuccess("");
                   }
               }
            }  else {
                preLoadManager.loadComicDetail(MelsavioApp.getApp().getHandler(),true,comicId,true,false);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            comicId = intent.getIntExtra(EXTRA_COMIC_ID_KEY, -1);
            // The source string always gets the chapter-download suffix added.
            from = intent.getStringExtra("from") + ",chapter_download";

        }
        // finish() only schedules closing, so the rest of onCreate still runs with the bad id.
        if (comicId <= 0) {
            showTip("params error,comic id can not be <= 0!");
            finish();
        }

        downloader = MelsavioApp.getApp().getDownloader();
        downloadTaskDbHelper = downloader.getDownloadTaskDbHelper();
        zipTaskDbHelper = downloader.getZipTaskDbHelper();
        downloadEntityHandler = DownloadManager.getInstance().getEntityHandler();

        loaderManager = getSupportLoaderManager();

        // The comparators are built once per instance, one per sort order.
        if(DataTypeUtils.isEmpty(chapterComparators)){
            chapterComparators = new SparseArray<>();
            chapterComparators.clear();
            ChapterComparator comparatorAsc = new ChapterComparator(true);
            chapterComparators.put(ORDER_ASC, comparatorAsc);
            ChapterComparator comparatorDesc = new ChapterComparator(false);
            chapterComparators.put(ORDER_DESC, comparatorDesc);
        }
        setContentView(R.layout.activity_select_download_chapter);
        initViews();

        // Assigned after initViews, and showDetailHintDialog reads it when the download button
        // triggers a reload; its retry requests the detail again.
        hintCallback = new U17DetailHintDialog.DialogDetailHintCallback() {
            @Override
            public void onRetry() {
                preLoadManager.loadComicDetail(MelsavioApp.getApp().getHandler() ,true,comicId,false,false);
            }

            @Override
            public void onCancel() {
            }
        };

        // Registers for SubscribeEvent; onDestroy unregisters, so the two must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * 收藏该漫画
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSubscribe(SubscribeEvent event) {
        // Called on the main thread for each SubscribeEvent and adds the current comic to
        // favorites.
        addToFavorites();
    }

    /**
     * 构建收藏漫画数据
     */
    public DbFavoriteListItem buildFavoriteItem(ComicStatic comic, boolean needUpdate){
        // Returns null when there is no comic to build from.
        if(comic == null ){
            return null;
        }
        DbFavoriteListItem favoriteListItem = new DbFavoriteListItem();
        favoriteListItem.setId((long)comic.getComicId());
        favoriteListItem.setChangeState(0);
        // Type 2 marks an item that needs an update and 0 one that does not; the add time is in
        // seconds.
        favoriteListItem.setType(needUpdate ? 2 : 0);
        favoriteListItem.setCover(comic.getCover());
        favoriteListItem.setAddTime(System.currentTimeMillis() / 1000);
        favoriteListItem.setName(comic.getName());

        ComicDetail detail = preLoadManager.getComicDetail();
        // The flag and chapter count come from the preload manager's detail only when that detail
        // belongs to this comic.
        if(detail!= null && (detail.getComicId() == comicId)){
            favoriteListItem.setFlag(detail.getFlag());
            favoriteListItem.setLastUpdateChapterName("共" + detail.getChapterCount() + "章");
        }

        DbReadRecordItem readRecordItem = getFavoriteDatabase().loadReadRecordItem(this, comicId);
        // The last-read chapter comes from the reading record, or an unread label when there is no
        // record.
        if(!DataTypeUtils.isEmpty(readRecordItem)){
            favoriteListItem.setLastReadChapterId(readRecordItem.getReadChapterId().intValue());
            favoriteListItem.setLastReadChapterName(readRecordItem.getReadChapterName());
        }else{
            favoriteListItem.setLastReadChapterName("未读");
        }
        return favoriteListItem;
    }

    public void addToFavorites(){
        // Nothing happens until static data has loaded, or when the comic is already a favorite.
        if(comicStatic == null){
            return;
        }
        IFavoriteListItem itemExist =  getFavoriteDatabase().getFavoriteItem(this, comicId);
        if(itemExist == null) {
            ArrayList items = getFavoriteDatabase().loadFavoriteListItems(this);

            //只能容纳600部漫画，如果超过了，就不让添加
            if (DataTypeUtils.isEmpty(items) || items.size() < 600) {
                // Saves one new item, refreshes the favorites service and posts an event so other
                // screens update.
                DbFavoriteListItem item = buildFavoriteItem(comicStatic.getComicStatic(), false);
                ArrayList<DbFavoriteListItem> addItems = new ArrayList<DbFavoriteListItem>();
                addItems.add(item);
                getFavoriteDatabase().saveFavoriteListItems(this, FavoriteListItemWrapper.wrapList(addItems));
                FavouriteHandle.getInstance().refreshFavorites(MelsavioApp.getApp());
                EventBus.getDefault().post(new HandleFavoriteEvent());

                MobclickAgent.onEvent(this, "comicdetail_collect_click_V3");
            }
        }
    }

    /**
     * Every favorites read and write goes through this greenDAO-backed database manager.
     */
    IDatabaseManForFav getFavoriteDatabase(){
        return DatabaseManGreenDaoImp.getInstance(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching the listener means detail callbacks during the pause are lost, so onResume has
        // to attach it again and check which data it already has.
        preLoadManager.setComicDetailLoadListener(null);

    }

    /**
     * 加载章节的下载状态
     */
    private void loadChapterData(){
        // Needs both static and realtime data; an empty static chapter list shows the empty layout
        // and starts no loader.
        if (comicStatic != null && comicRealtime != null)  {
            //load chapter
            if (DataTypeUtils.isEmpty(comicStatic.getComicStaticChapterList())) {
                loadingLayout.showEmpty();
                return;
            }
            // Restarting loader 0 recomputes the states from the current data, and the result
            // seeds both state maps.
            this.loaderManager.restartLoader(0, InitDownloadChapterTaskLoader.createArgs(comicId), this.chapterLoaderCallbacks);
        }
    }

    /**
     * Receives detail results for whichever comic the shared manager loads, so each data callback
     * checks isFinishing and the comic id first.
     */
    private ComicPreLoadManager.ComicDetailLoadListener comicDetailLoadListener = new ComicPreLoadManager.ComicDetailLoadListener() {
        @Override
        public void onComicDetailStart(int i) {
            if ( i != comicId) {
                return;
            }
        }

        @Override
        public void onComicDetailError(int id, int errorCode, String message, boolean inTask, boolean isLocal) {
            if(isFinishing()){
                return;
            }
            // A load started outside a task shows the full-screen error and a plain title, and
            // error code -30003 also shows its message; a load inside a task only shows the error
            // in an open hint dialog during a pending reload.
            if(!inTask){
                if (errorCode == -30003 ) {
                    showTip(message);
                }
                loadingLayout.showError(errorCode);
                toolbarTitle.setText("选择下载章节");
            }else{
                if (reloadPending && hintDialog != null && hintDialog.isShowing()) {
                    hintDialog.showError(message);
                }
            }
        }

        @Override
        public void onComicStaticDataLoaded(int i1, ComicStaticReturnData comicStatics) {
            if(isFinishing()){
                return;
            }
            if(comicId != i1){
                return;
            }
            // Stored in the static field that ChapterComparator reads; a null result shows the
            // empty layout.
            comicStatic = comicStatics;
            if (comicStatic != null) {
                updateSelectedInfo();
                toolbarTitle.setText(comicStatic.getComicStatic().getName());
            } else {
                loadingLayout.showEmpty();
            }
        }

        @Override
        public void onComicDetailLoaded(int i1, ComicDetail detail, boolean isLocal) {
            if(isFinishing()){
                return;
            }
            if (comicId != i1) {
                return;
            }
            // A null detail counts the same as missing realtime data.
            comicRealtime = detail == null ? null : detail.getRealtimeData();

            if (comicRealtime != null) {
                chapterAdapter.setRealtimeChapters(comicRealtime.getChapterList());

                // Without a pending reload, new realtime data rebuilds the chapter states through
                // loader 0.
                if(!reloadPending){
                    loadChapterData();
                } else {
                    if (hintDialog != null) {
                        hintDialog.showSuccess("");
                    }
                    // The flag is cleared before startDownload, so later detail loads rebuild the
                    // list again.
                    reloadPending = false;
                    startDownload(false);
                    EventBus.getDefault().post(new RefreshComicRealTimeEvent(i1));
                }

            } else {

                if(reloadPending){
                    reloadPending = false;
                    if(hintDialog != null){
                        hintDialog.showSuccess("");
                    }
                    showTip("当前无可读章节");
                }else{
                    loadingLayout.showEmpty();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        preLoadManager.setComicDetailLoadListener(comicDetailLoadListener);

        // Does nothing while a reload is pending, since that result will resume the download. With
        // static data, realtime data and states in hand it redraws from memory; otherwise it shows
        // loading and requests the detail.
        if(!reloadPending){
            if ((comicStatic != null) && (comicRealtime != null) && !DataTypeUtils.isEmpty(selectedChapterStates)) {
                updateSelectedInfo();
                chapterAdapter.setRealtimeChapters(comicRealtime.getChapterList());
                refreshChapterList();
                updateSortButton();
                loadingLayout.showContent();
            } else {
                loadingLayout.showLoading();
                preLoadManager.loadComicDetail(MelsavioApp.getApp().getHandler(),false,comicId,false,false);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping drops loader 0; onResume does not restart it when chapter states are already
        // held in memory.
        this.loaderManager.destroyLoader(0);

    }

    /**
     * Pairs a task id with its chapter task records; both are set once in the constructor and only
     * read after that.
     */
    public class RefreshChapterTask {
        private int taskId;
        private List<DbChapterTaskInfo> chapterTasks;

        public RefreshChapterTask(int taskId, List<DbChapterTaskInfo> chapterTasks) {
            this.taskId = taskId;
            this.chapterTasks = chapterTasks;
        }

        public int getTaskId() {
            return taskId;
        }

        public List<DbChapterTaskInfo> getChapterTasks() {
            return chapterTasks;
        }
    }

    /**
     * 漫画章节排序
     */
    public static class ChapterComparator implements Comparator<ComicStaticChapter> {
        private boolean ascending = false;

        public ChapterComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(ComicStaticChapter lhs, ComicStaticChapter rhs) {
            // Compares chapter positions in the static comicStatic and never returns 0, so equal
            // positions give -1. With ascending true the sign flips: positions 5 and 2 give 1,
            // flipped to -1, so position 5 sorts first.
            int value = comicStatic.getChapterIndexByChapterId(lhs.getChapterId()) > comicStatic.getChapterIndexByChapterId(rhs.getChapterId()) ? 1 : -1;
            if (ascending) {
                value = -value;
            }
            return value;
        }

    }
}
