/*
 * Shows every chapter of one comic in a two-column grid, using the comic detail cached in the
 * app's preload manager. onCreate copies the comic id and the static and realtime chapter lists
 * from that detail; setupViews draws them at once, or keeps a loading state until a
 * RefreshComicRealTimeEvent brings data. AsyncTasks read download-task ids and reading-record ids
 * from the databases, write read and download flags onto the shared realtime chapter objects, then
 * ask the adapter to redraw. The EventBus handlers only run between registration in onCreateView
 * and unregistration in onDestroyView. loadListener, reinstalled on each resume, turns detail-load
 * results into dialog updates, toasts and a refresh event.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.SelectChapterActivity;
import com.melsavio.commonui.ComicDetailChapterListNewAdapter;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.UmengShareAgent;
import com.melsavio.commonui.dialog.U17DetailHintDialog;
import com.melsavio.database.IChapterRecordItem;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbChapterRecord;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.event.RefreshComicRealTimeEvent;
import com.melsavio.utils.event.RefreshComicRecordEvent;
import com.melsavio.utils.event.RefreshDownloadEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <pre>
 *     desc   : 所有章节
 * </pre>
 */
public class AllChapterFragment extends OpenComicBaseFragment {

    private NewU17LoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    private ComicDetailChapterListNewAdapter chapterAdapter;
    /**
     * Current sort order; starts false. updateSortButton turns it into the button label, and the
     * click handler reads that label back as the order.
     */
    private boolean descending;
    private OpenPresenter presenter;
    private TextView sortButton;
    /**
     * Progress and result dialog for loadChapters; reused while still showing, replaced by a new
     * one otherwise.
     */
    private U17DetailHintDialog hintDialog2;
    /**
     * Both lists must be non-empty before anything is drawn or merged; background tasks change the
     * realtime chapter objects in place.
     */
    private List<ComicStaticChapter> staticChapters;
    private List<ComicRealtimeChapter> realtimeChapters;
    /**
     * Stays 0 when onCreate finds no cached detail; every event and load callback is filtered
     * against it.
     */
    private int comicId;
    /**
     * Built in onCreate; on retry the dialog triggers a plain reload without force or auto-buy.
     */
    private U17DetailHintDialog.DialogDetailHintCallback hintCallback;
    // 漫画详情页预加载管理者
    private ComicPreLoadManager preLoadManager = MelsavioApp.getApp().getPreLoadManager();
    private Toolbar toolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //注册刷新事件
        EventBus.getDefault().register(this);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_all_chapter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    /**
     * 初始化View和控件等
     *
     * @param view View
     */
    private void setupViews(View view) {
        // Order matters: setupToolbar sets the toolbar field that setupActions checks before
        // wiring any button, and setupRecyclerView creates the chapterAdapter that the branch
        // below uses.
        setupToolbar(view);//toolbar
        initLoadingLayout(view);//Loading
        setupActions(view);//点击事件
        setupRecyclerView(view);//RecyclerView
        // With either list missing the loading state stays until onRefreshDynmaticComic calls
        // showContent.
        if (isNotEmpty(staticChapters) && isNotEmpty(realtimeChapters)) {
            loadingLayout.showContent();//成功
            // This runs on the main thread, so runOnUiThread executes the block immediately rather
            // than later.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes false, not the descending field, so a freshly built view always
                    // starts in ascending order.
                    applySortOrder(false);
                    sortButton.setEnabled(true);
                }
            });
        } else {
            loadingLayout.showLoading();//Loading
        }
    }

    /**
     * 应用排序顺序
     *
     * @param descending 是否降排
     */
    private void applySortOrder(boolean descending) {
        // The adapter gets the static list and order now; it gets the realtime list only when
        // refreshChapterStates finishes its background merge.
        chapterAdapter.setChapters(staticChapters, descending);
        refreshChapterStates();
    }

    /**
     * 判断集合是否非空
     *
     * @param chapters 集合
     * @return 是否非空
     */
    private boolean isNotEmpty(List chapters) {
        return chapters != null && !chapters.isEmpty();
    }

    /**
     * 刷新章节状态
     */
    private void refreshChapterStates() {
        // Does nothing when either list is missing or empty, so the adapter then never receives
        // realtime chapters from here.
        if (isNotEmpty(staticChapters) && isNotEmpty(realtimeChapters)) {
            new AsyncTask<Object, Void, Boolean>() {
                // Set only when at least one reading-record id was collected; it gates the
                // read-flag update below.
                private boolean hasRead = false;

                @Override
                protected Boolean doInBackground(Object[] params) {
                    // The keys of this map are matched against chapter ids below.
                    final HashMap<Long, DbChapterTaskInfo> taskInfos = MelsavioApp.getApp().getDownloader().getChapterTaskDao()
                            .loadChapterTaskMap(comicId);
                    final Set<Long> taskIds;
                    // null stands for "no download tasks", which makes the loop below clear every
                    // download flag.
                    if (taskInfos == null || taskInfos.isEmpty()) {
                        taskIds = null;
                    } else {
                        taskIds = taskInfos.keySet();
                    }
                    final List<IChapterRecordItem> chapterRecordItemList = DatabaseManGreenDaoImp.getInstance(getContext()).loadChapterRecordItems(getContext(), comicId);
                    final List<Long> recordedIds;
                    if (chapterRecordItemList == null || chapterRecordItemList.isEmpty()) {
                        recordedIds = null;
                    } else {
                        recordedIds = new ArrayList<Long>();
                        for (IChapterRecordItem chapterRecordItem : chapterRecordItemList) {
                            // The id of each DbChapterRecord is what gets compared with chapter
                            // ids.
                            DbChapterRecord ChapterRecord = (DbChapterRecord) chapterRecordItem
                                    .getDaoInfo();
                            recordedIds.add(ChapterRecord.getId());
                        }
                        if (!recordedIds.isEmpty()) {
                            hasRead = true;
                        }
                    }

                    // Read flags are only ever raised here, never cleared; download flags are set
                    // both ways. Example: records {101, 102} and tasks {102} give chapter 101 read
                    // and not downloaded, 102 read and downloaded, 103 read unchanged and not
                    // downloaded.
                    for (ComicRealtimeChapter chapter : realtimeChapters) {
                        if (hasRead) {
                            // The cast to long matters: an int argument would box to Integer,
                            // which never equals a Long, so contains would always be false.
                            if (recordedIds != null && !recordedIds.isEmpty() && !chapter.isRead()
                                    && recordedIds.contains((long) chapter.getChapterId())) {
                                chapter.setIsRead(true);
                            }
                        }
                        // Same long cast as above, for the same reason.
                        if (taskIds != null && !taskIds.isEmpty() && taskIds.contains((long)
                                chapter.getChapterId())) {
                            chapter.setIsDownLoad(true);
                        } else {
                            chapter.setIsDownLoad(false);
                        }
                    }
                    // Always true; onPostExecute ignores the value.
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    // The task can finish after the fragment is detached; onPostExecute already
                    // runs on the main thread, so the adapter is updated directly.
                    if (isAdded()) {
                        chapterAdapter.setRealtimeChapters(realtimeChapters);
                    }
                }
            }.execute();
        }
    }

    /**
     * 设置Toolbar
     *
     * @param view View
     */
    private void setupToolbar(View view) {
        // When the layout has no include_toolbar the action bar is left alone and setupActions
        // wires no buttons.
        toolbar = (Toolbar) view.findViewById(R.id.include_toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            // setSupportActionBar must come first so this returns the bar backed by the toolbar;
            // the casts assume an AppCompatActivity host.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);//去掉Activity默认的title
                actionBar.setDisplayHomeAsUpEnabled(true);//设置返回键可用
                // The back icon is set only when the action bar was obtained.
                toolbar.setNavigationIcon(R.mipmap.icon_back);//设置Icon图标
            }
        }
    }

    /**
     * 刷新阅读状态
     */
    private void refreshReadStates() {
        // Like refreshChapterStates but for read flags only; it is driven by
        // RefreshComicRecordEvent and leaves download flags as they are.
        if (isNotEmpty(staticChapters) && isNotEmpty(realtimeChapters)) {
            new AsyncTask<Object, Void, Boolean>() {
                private boolean hasRead = false;

                @Override
                protected Boolean doInBackground(Object[] params) {
                    final List<IChapterRecordItem> chapterRecordItemList = DatabaseManGreenDaoImp.getInstance(getContext()).loadChapterRecordItems(getContext(), comicId);
                    final List<Long> recordedIds;
                    if (chapterRecordItemList == null || chapterRecordItemList.isEmpty()) {
                        recordedIds = null;
                    } else {
                        recordedIds = new ArrayList<Long>();
                        for (IChapterRecordItem chapterRecordItem : chapterRecordItemList) {
                            DbChapterRecord ChapterRecord = (DbChapterRecord) chapterRecordItem
                                    .getDaoInfo();
                            recordedIds.add(ChapterRecord.getId());
                        }
                        if (!recordedIds.isEmpty()) {
                            hasRead = true;
                        }
                    }
                    if (hasRead) {
                        if (recordedIds != null && !recordedIds.isEmpty()) {
                            for (ComicRealtimeChapter chapter : realtimeChapters) {
                                if (!chapter.isRead() && recordedIds
                                        .contains((long) chapter.getChapterId())) {
                                    chapter.setIsRead(true);
                                }
                            }
                        }
                    }
                    // Returning hasRead means the list is redrawn only when at least one reading
                    // record exists.
                    return hasRead;
                }

                @Override
                protected void onPostExecute(Boolean hasRead) {
                    super.onPostExecute(hasRead);
                    if (hasRead && isAdded()) {
                        // onPostExecute is already on the main thread, so this runs immediately;
                        // only a redraw is requested and the realtime list is not passed again.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chapterAdapter.refreshChapters();
                            }
                        });
                    }
                }
            }.execute();
        }
    }

    /**
     * 初始化Loading页面
     *
     * @param view View
     */
    private void initLoadingLayout(View view) {
        loadingLayout = (NewU17LoadingLayout) view.findViewById(R.id
                .all_chapter_loading_layout);
    }

    /**
     * 点击事件
     *
     * @param view View
     */
    private void setupActions(View view) {
        // All click wiring depends on the toolbar; without it sortButton stays null.
        if (toolbar != null) {
            //下载
            final View downloadButton = toolbar.findViewById(R.id.toolbar_download);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(getContext());
                    // comicId is 0 when no cached detail existed in onCreate, so the download
                    // screen opens only for a known comic, passing the from value built in
                    // onCreate.
                    if (comicId > 0) {
                        SelectChapterActivity.launchWithFrom(getActivity(), comicId, from);
                        MobclickAgent.onEvent(getActivity(), "comicdetail_download_click_V3");
                    }
                }
            });

            // The chapter total is written only when the static list is already filled at view
            // creation; later refresh events don't update it.
            if (isNotEmpty(staticChapters)) {
                TextView tvChapterTotal = ((TextView) view.findViewById(R.id
                        .all_chapter_info));
                tvChapterTotal.setText("全部共:" + staticChapters.size() + "章");
            }
            //排序按钮
            sortButton = (TextView) view.findViewById(R.id.all_chapter_sort);
            // The initial label follows the descending field.
            updateSortButton(sortButton);
            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(getContext());
                    // The current order is taken from the label: "倒序" means descending now, so a
                    // click switches to ascending, and "正序" the other way.
                    if (sortButton.getText().equals("倒序")) {
                        setOrderAscending();
                        chapterAdapter.setDescending(false);
                    } else if (sortButton.getText().equals("正序")) {
                        setOrderDescending();
                        chapterAdapter.setDescending(true);
                    }
                    if (chapterAdapter != null) {
                        chapterAdapter.refreshChapters();
                    }
                    // Re-enables the button that setOrderAscending or setOrderDescending disabled;
                    // everything runs inside this one handler.
                    sortButton.setEnabled(true);
                    MobclickAgent.onEvent(getActivity(), "comicdetail_chapter_order_change_click_V3");
                }
            });
        }
    }

    /**
     * 设置正序
     */
    private void setOrderAscending() {
        // Disables the button, then stores the order and rewrites the label that the click handler
        // reads next time.
        sortButton.setEnabled(false);
        descending = false;
        updateSortButton(sortButton);
    }

    /**
     * 设置RecyclerView
     *
     * @param view View
     */
    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id
                .all_chapter_recycler_view);
        // setMotionEventSplittingEnabled exists from API 11; turning splitting off keeps a second
        // finger from reaching a second grid child during the same gesture.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            recyclerView.setMotionEventSplittingEnabled(false);
        }
        // Chapters are laid out two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        //Adapter
        chapterAdapter = new ComicDetailChapterListNewAdapter(getActivity());
        // Adapter clicks are handed to openChapter with the static chapter, the realtime chapter
        // and the adapter's flag.
        chapterAdapter.setOnChapterClickListener(new ComicDetailChapterListNewAdapter.OnChapterClickListener() {
            @Override
            public void onChapterClick(ComicStaticChapter staticChapter, ComicRealtimeChapter realtimeChapter, Boolean openFlag) {
                openChapter(staticChapter, realtimeChapter, openFlag);
            }
        });
        recyclerView.setAdapter(chapterAdapter);
    }

    /**
     * 设置倒排
     */
    private void setOrderDescending() {
        // Mirror of setOrderAscending: disable, store true, relabel.
        sortButton.setEnabled(false);
        descending = true;
        updateSortButton(sortButton);
    }

    @Override
    public void showTab(int index) {
        // The tab index is ignored; showing the tab always forces a reload without auto-buy.
        loadChapters(true, false);
    }

    /**
     * 更新排序button
     *
     * @param sortButton TextView
     */
    public void updateSortButton(TextView sortButton) {
        if (descending) {
            sortButton.setText("倒序");
            Drawable orderDown = getResources().getDrawable(R.mipmap
                    .icon_comic_detail_chapters_order_down);
            // setCompoundDrawables draws with the bounds already set on the drawable, so bounds
            // are set to its minimum size first.
            orderDown.setBounds(0, 0, orderDown.getMinimumWidth(), orderDown.getMinimumHeight
                    ());
            sortButton.setCompoundDrawables(null, null, orderDown, null);
        } else {
            sortButton.setText("正序");
            Drawable orderUp = getResources().getDrawable(R.mipmap
                    .icon_comic_detail_chapters_order_up);
            orderUp.setBounds(0, 0, orderUp.getMinimumWidth(), orderUp.getMinimumHeight());
            sortButton.setCompoundDrawables(null, null, orderUp, null);
        }
    }

    /**
     * Shows the progress dialog, then picks one path: reload the detail when data is local and
     * force is set; buy the current chapter and open the comic when auto-subscription is 1 and
     * autoBuy is set; otherwise reload the detail. Reload results arrive through loadListener.
     */
    public void loadChapters(boolean force, boolean autoBuy) {
        if (getActivity() != null) {
            // Reuses a dialog already on screen so repeated calls don't stack dialogs.
            if (hintDialog2 == null || !hintDialog2.isShowing()) {
                hintDialog2 = new U17DetailHintDialog(getActivity());
                hintDialog2.setDialogDetailHintCallback(hintCallback);
                hintDialog2.setOnDismissListener(dismissListener);
                hintDialog2.show();
            }
            hintDialog2.showLoading("处理中...");
        }
        // 强制刷新
        if (getComicRealtimeData() != null && getComicRealtimeData().getComic() != null) {
            // Example: showTab passes force=true, so local data takes this branch; with
            // force=false and auto-subscription off the final else issues the same reload.
            if (getComicRealtimeData().isLocal() && force) {
                preLoadManager.loadComicDetail(MelsavioApp.getApp().getHandler(), true,
                        comicId, true, false);
                // 是否自动买,如果开关打开
            } else if (getComicRealtimeData().getComic().getIs_auto_subscription() == 1 && autoBuy) {
                // Reached only with auto-subscription 1 and autoBuy true, which onActivityResult
                // passes for request 4097 with result 291.
                if (getPresenter() == null || getPresenter().currentChapter == null) {
                    hintDialog2.showError("打开章节失败，请点击重试或者手动下拉刷新。");
                } else {
                    preLoadManager.autoBuyChapter(comicId, getPresenter().currentChapter
                            .getChapterId(), MelsavioApp.getApp().getHandler(), new ComicPreLoadManager
                            .AutoBuyLoadListener() {
                        @Override
                        public void onAutoBuyResult(int comicId, int chapterId, List<Integer>
                                                            purchasedIds) {
                            // The dialog may already be gone when the purchase finishes, so it is
                            // checked before showing success.
                            if (hintDialog2 != null && hintDialog2.isShowing()) {
                                hintDialog2.showSuccess("");
                            }
                            // The realtime data is taken from the manager's detail before
                            // openComic runs.
                            setComicRealtimeData(preLoadManager.getComicDetail().getRealtimeData());
                            // 开启漫画
                            AllChapterFragment.this.openComic();
                        }
                    });
                }
            } else {
                preLoadManager.loadComicDetail(MelsavioApp.getApp().getHandler(), true,
                        comicId, true, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4097 with result 291 reloads with auto-buy and adds the comic to favorites; 4100
        // with 1 reloads plainly; any other pair clears the presenter's pending chapter.
        if (requestCode == 4097 && resultCode == 291) {
            loadChapters(false, true);
            addFavorite(comicId);
        } else {
            if (requestCode == 4100 && resultCode == 1) {
                loadChapters(false, false);
            } else {
                getPresenter().clearPendingChapter();
            }
        }
        // Every result, whichever branch ran, is also forwarded to the share agent.
        UmengShareAgent.getInstance(getActivity()).onActivityResult2(requestCode, resultCode, data,
                getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Appends this screen's tag to the caller's value; with no "from" argument getString
            // returns null and the result is "null,all_chapter_list".
            from = getArguments().getString("from") + "," + "all_chapter_list";
        }
        ComicDetail comicDetail = preLoadManager.getComicDetail();
        // Without a cached detail comicId stays 0 and both lists stay null, so the view waits in
        // its loading state.
        if (comicDetail != null) {
            comicId = comicDetail.getComicId();
            ComicStaticReturnData staticData = comicDetail.getStaticData();
            staticChapters = staticData.getComicStaticChapterList();
            ComicRealtimeReturnData realtimeData = comicDetail.getRealtimeData();
            // Realtime data may be absent, in which case realtimeChapters is null and nothing is
            // drawn yet.
            realtimeChapters = (realtimeData == null ? null : realtimeData.getChapterList());
            setComicStaticData(staticData);
            setComicRealtimeData(realtimeData);
        }
        presenter = getPresenter();
        hintCallback = new U17DetailHintDialog.DialogDetailHintCallback() {
            @Override
            public void onRetry() {
                // Retry from the dialog reloads without force or auto-buy.
                loadChapters(false, false);
            }

            @Override
            public void onCancel() {

            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //注销反注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新漫画Data
     *
     * @param event 刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDynmaticComic(RefreshComicRealTimeEvent event) {
        // Events for other comics are ignored.
        if (event != null && event.getComicId() == comicId) {
            ComicDetail comicDetail = preLoadManager.getComicDetail();
            if (comicDetail != null) {
                loadingLayout.showContent();
                ComicStaticReturnData staticData = comicDetail.getStaticData();
                ComicRealtimeReturnData realtimeData = comicDetail.getRealtimeData();
                setComicStaticData(staticData);
                setComicRealtimeData(realtimeData);
                // Both lists are re-read from the manager, then the current order is reapplied,
                // which also reruns the read and download merge.
                staticChapters = staticData.getComicStaticChapterList();
                realtimeChapters = (realtimeData == null ? null : realtimeData.getChapterList());
                applySortOrder(descending);
            }
        }
    }

    /**
     * 更新下载数据
     *
     * @param deleteDownEvent 刷新实体
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLocalDownEvent(RefreshDownloadEvent deleteDownEvent) {
        // Only download events for this comic trigger a recount.
        if (deleteDownEvent.comicId == comicId) {
            refreshDownloadStates();
        }
    }

    /**
     * 刷新阅读记录
     *
     * @param event 刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRecord(RefreshComicRecordEvent event) {
        // Only record events for this comic refresh the read flags.
        if (event.getComicId() == comicId) {
            refreshReadStates();
        }
    }

    /**
     * 刷新下载
     */
    private void refreshDownloadStates() {
        // Recomputes download flags only. Example: tasks {5} set chapter 5 downloaded and clear
        // every other chapter; no tasks clear all.
        if (isNotEmpty(staticChapters) && isNotEmpty(realtimeChapters)) {
            new AsyncTask<Object, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Object[] params) {
                    final HashMap<Long, DbChapterTaskInfo> taskInfos = MelsavioApp.getApp().getDownloader().getChapterTaskDao()
                            .loadChapterTaskMap(comicId);
                    if (taskInfos != null && !taskInfos.isEmpty()) {
                        final Set<Long> taskIds = taskInfos.keySet();
                        for (ComicRealtimeChapter chapter : realtimeChapters) {
                            if (taskIds.contains((long) chapter.getChapterId())) {
                                chapter.setIsDownLoad(true);
                            } else {
                                chapter.setIsDownLoad(false);
                            }
                        }
                    } else {
                        for (ComicRealtimeChapter chapter : realtimeChapters) {
                            chapter.setIsDownLoad(false);
                        }
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    // success is always true here, so the check reduces to isAdded.
                    if (success && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chapterAdapter.refreshChapters();
                            }
                        });
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager holds a single detail listener; if another is installed it is replaced with
        // this fragment's listener on every resume.
        if (preLoadManager != null) {
            ComicPreLoadManager.ComicDetailLoadListener loadListener = preLoadManager
                    .getComicDetailListener();
            // equals on the anonymous listener compares identity, so only this exact instance
            // counts as already installed.
            if (loadListener == null || !loadListener.equals(this.loadListener)) {
                preLoadManager.setComicDetailLoadListener(this.loadListener);
            }
        }
    }

    private ComicPreLoadManager.ComicDetailLoadListener loadListener = new ComicPreLoadManager.
            ComicDetailLoadListener() {
        @Override
        public void onComicDetailStart(int comicId) {

        }

        @Override
        public void onComicDetailError(int comicId, int statusCode, String info, boolean
                firstInCreate, boolean auto) {
            // Callbacks can arrive after the fragment is detached; then they are dropped.
            if (!isAdded()) {
                return;
            }
            // An auto load with the dialog visible shows the message in the dialog; otherwise a
            // toast is chosen by status code: -30001 gives the network-failure text, -30002 the
            // timeout text, and any other code the server-error text.
            if (auto && hintDialog2 != null && hintDialog2.isShowing()) {
                hintDialog2.showError(info);
            } else {
                String tip = "服务器内部异常";
                if (statusCode == -30001) {
                    tip = "连接网络失败，下拉刷新试试";
                } else if (statusCode == -30002) {
                    tip = "连接超时，下拉刷新试试";
                }
                showToast(tip);
            }
        }

        @Override
        public void onComicStaticDataLoaded(int comicId, ComicStaticReturnData comicStaticData) {
            // Hides the loading state for this comic; a null static payload only adds an
            // invalid-comic toast.
            if (comicId == AllChapterFragment.this.comicId && isAdded()) {
                loadingLayout.showContent();
                if (comicStaticData == null) {
                    showToast("无效漫画");
                }
            }
        }

        @Override
        public void onComicDetailLoaded(int comicId, ComicDetail comicDetail, boolean
                firstInCreate) {
            // Callbacks for other comics, or after detach, are ignored; nothing happens when the
            // detail carries no realtime data.
            if (comicId == AllChapterFragment.this.comicId && isAdded()) {
                ComicRealtimeReturnData comicRealtimeData = comicDetail == null ? null :
                        comicDetail.getRealtimeData();
                if (comicRealtimeData != null) {
                    if (hintDialog2 != null && hintDialog2.isShowing()) {
                        hintDialog2.showSuccess("");
                    }
                    setComicRealtimeData(comicRealtimeData);
                    // The comic is opened only when the callback reports firstInCreate.
                    if (firstInCreate) {
                        AllChapterFragment.this.openComic();
                    }
                    // The event is delivered on the main thread to onRefreshDynmaticComic here,
                    // which reloads both lists from the manager and redraws.
                    EventBus.getDefault().post(new RefreshComicRealTimeEvent(comicId));
                }
            }
        }
    };
}
