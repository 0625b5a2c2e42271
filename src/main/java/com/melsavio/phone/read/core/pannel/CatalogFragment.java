/*
 * Shows the comic's chapter catalog as a two-column grid inside the reader, with a toolbar, a
 * chapter count and an ascending/descending toggle. onCreate registers for EventBus and pulls the
 * comic id and both chapter lists from the ComicPreLoadManager singleton; onViewCreated then
 * builds the views from those lists, so the data must be loaded before the view is created.
 * Background AsyncTasks merge the stored read records and download tasks into flags on the
 * realtime chapter objects, then ask the adapter to refresh. EventBus events for the same comic id
 * re-run only the affected part: buy state, download flags or read flags.
 */
package com.melsavio.phone.read.core.pannel;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.ComicDetailChapterListNewAdapter;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.database.IChapterRecordItem;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbChapterRecord;
import com.melsavio.downloader.Downloader;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.phone.read.core.ComicReadActivity;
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

public class CatalogFragment extends BaseFragment {

    /**
     * Taken once when the fragment is constructed; loadComicDetail reads the current ComicDetail
     * from it on create and again on each buy-state event.
     */
    private ComicPreLoadManager preLoadManager = ComicPreLoadManager.getInstance();

    private View rootView;
    private RecyclerView recyclerView;
    private NewU17LoadingLayout loadingLayout;
    private TextView sortText;
    private TextView chapterCountText;
    private ImageView downloadButton;

    private ComicDetailChapterListNewAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Rows handed to the adapter; its size also feeds the chapter count label.
     */
    private List<ComicStaticChapter> staticChapters;
    /**
     * Carries the per-chapter isRead and isDownLoad flags that the background tasks set in place
     * before the adapter is refreshed.
     */
    private List<ComicRealtimeChapter> realtimeChapters;
    /**
     * Stays 0 until loadComicDetail finds a detail; every event handler compares its event's comic
     * id against this.
     */
    private int comicId;
    /**
     * False pairs with the "正序" label and true with "倒序" in updateSortText, which the click
     * handler reads back to decide the next order.
     */
    private boolean sortDescending = false;

    /**
     * Order matters: the loading layout, toolbar and sort label are bound first, and
     * setupRecyclerView must create the adapter before applyChapterOrder uses it.
     */
    private void setupViews() {
        bindLoadingLayout();
        setupToolbar();
        setupChapterCountAndSort();
        setupRecyclerView();

        // Both lists must be non-empty; if either is null or empty the empty state is shown and no
        // chapters are given to the adapter.
        if (isNotEmpty(staticChapters) && isNotEmpty(realtimeChapters)) {
            loadingLayout.showContent();
            // onViewCreated already runs on the main thread, so runOnUiThread executes this block
            // at once rather than deferring it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyChapterOrder(false);
                    sortText.setEnabled(true);
                }
            });
        } else
            loadingLayout.showEmpty();
    }
    /**
     * Gives the static chapters and the flag to the adapter, then starts the async pass that sets
     * read and download flags and calls refreshRealtimeChapters when it finishes.
     */
    private void applyChapterOrder(boolean ascending) {
        adapter.setChapters(staticChapters, ascending);
        loadChapterReadAndDownloadState();
    }

    /**
     * Raw List, so it accepts either chapter list; null and empty both count as empty.
     */
    private boolean isNotEmpty(List l) {
        return (l != null && !l.isEmpty());
    }

    private void setupChapterCountAndSort() {
        chapterCountText = (TextView) rootView.findViewById(R.id.id_catalog_chapter_count);
        sortText = (TextView) rootView.findViewById(R.id.id_catalog_chapter_sort);

        // Set only when there are chapters, e.g. 120 chapters gives "全部共:120章"; otherwise the
        // layout's own text stays.
        if (isNotEmpty(staticChapters))
            chapterCountText.setText("全部共:" + staticChapters.size() + "章");

        updateSortText(sortText);

        // The toggle is decided by the label currently shown: "倒序" switches to ascending, "正序" to
        // descending, and the label is rewritten to match.
        sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                if (CatalogFragment.this.sortText.getText().equals("倒序")) {
                    // sortAscending and sortDescending disable the label; it is turned back on
                    // below after the adapter has been told about the new order.
                    sortAscending();
                    adapter.setDescending(false);
                } else if (CatalogFragment.this.sortText.getText().equals("正序")) {
                    sortDescending();
                    adapter.setDescending(true);
                }
                if (adapter != null)
                    adapter.notifyDataChanged();
                sortText.setEnabled(true);
            }
        });
    }

    private void bindLoadingLayout() {
        loadingLayout = (NewU17LoadingLayout) rootView.findViewById(R.id.id_catalog_loading_layout);
    }

    private void setupRecyclerView() {
        recyclerView =(RecyclerView) rootView.findViewById(R.id.id_comic_catalog);

        // With splitting off, a multi-touch gesture is not sent to two different chapter cells at
        // once, so two chapters cannot be opened by one tap.
        if (Build.VERSION.SDK_INT >= 11)
            recyclerView.setMotionEventSplittingEnabled(false);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ComicDetailChapterListNewAdapter(getActivity());
        adapter.setOnChapterClickListener(new ComicDetailChapterListNewAdapter.OnChapterClickListener() {
            @Override
            public void onChapterClick(ComicStaticChapter staticChapter, ComicRealtimeChapter realtimeChapter, Boolean isOrderReversed) {
                // Navigation happens only when hosted by ComicReadActivity and always opens page 0
                // of the tapped chapter; the realtime chapter and the order flag are not used
                // here.
                if (getActivity() instanceof ComicReadActivity) {
                    ((ComicReadActivity) getActivity()).turnToPageFromCatalog(staticChapter.getChapterId(), 0);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }


    private void setupToolbar() {
        // The host must be an AppCompatActivity, otherwise the casts here throw
        // ClassCastException.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.icon_back);
        }

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("全部目录");
        downloadButton = (ImageView) toolbar.findViewById(R.id.btRight);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // Implicit intent resolved by its action string; the comic id travels as the
                // "comic_id" extra.
                Intent intent = new Intent("com.melsavio.comic.download_activity");
                intent.putExtra("comic_id", comicId);
                startActivity(intent);
                MobclickAgent.onEvent(getActivity(), "comicdetail_download_click_V3");
            }
        });
        downloadButton.setImageResource(R.drawable.selector_catalog_download);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // Pops the catalog off the back stack, then undoes what onActivityCreated did by
                // showing page numbers again and clearing the reader's current fragment tag.
                getActivity().getSupportFragmentManager().popBackStack();
                if (getActivity() instanceof ComicReadActivity) {
                    ((ComicReadActivity) getActivity()).currentFragmentTag = null;
                    ((ComicReadActivity) getActivity()).setPageNumberVisible(true);
                }
            }
        });
    }
    /**
     * Combined pass run after the order is applied: on a background thread it loads the download
     * task map and the read records for comicId, then on the main thread hands the updated
     * realtime list to the adapter.
     */
    private void loadChapterReadAndDownloadState() {
        if (isNotEmpty(staticChapters) && isNotEmpty(realtimeChapters)) {
            new AsyncTask<Void, Void, Boolean>() {

                private boolean hasReadRecords = false;

                @Override
                protected Boolean doInBackground(Void[] params) {
                    Set<Long> downloadChapterIds = null;
                    // Keys of the returned map are chapter ids, used below as the set of
                    // downloaded chapters.
                    HashMap<Long, DbChapterTaskInfo> downloadTasks = Downloader.getInstance().getDownloadTaskDbHelper().getChapterMapByChapterId((long) comicId);

                    if (downloadTasks != null && !downloadTasks.isEmpty())
                        downloadChapterIds = downloadTasks.keySet();

                    List<IChapterRecordItem> records = DatabaseManGreenDaoImp.getInstance(getContext()).loadChapterRecordItems(getContext(), comicId);
                    List<Long> recordIds = null;
                    if (records != null && !records.isEmpty()) {
                        recordIds = new ArrayList<>();
                        for (IChapterRecordItem record : records) {
                            // Each record's id is what gets matched against chapter ids.
                            DbChapterRecord dbRecord = (DbChapterRecord) record.getDaoInfo();
                            recordIds.add(dbRecord.getId());
                        }
                        if (!recordIds.isEmpty())
                            hasReadRecords = true;
                    }

                    for (ComicRealtimeChapter realtimeChapter : realtimeChapters) {
                        // Read flags are only ever raised: e.g. record ids [5, 7] mark unread
                        // chapter 7 as read, while chapter 9 keeps whatever flag it already had.
                        if (hasReadRecords && !realtimeChapter.isRead() && isNotEmpty(recordIds)) {
                            if (recordIds.contains((long) realtimeChapter.getChapterId()))
                                realtimeChapter.setIsRead(true);
                        }
                        if (downloadChapterIds != null && !downloadChapterIds.isEmpty()) {
                            if (downloadChapterIds.contains((long) realtimeChapter.getChapterId())) {
                                realtimeChapter.setIsDownLoad(true);
                                // continue skips the reset below, so only chapters without a
                                // download task end up with isDownLoad false.
                                continue;
                            }
                        }
                        realtimeChapter.setIsDownLoad(false);
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // The task can outlive the fragment; isAdded stops it from touching the
                    // adapter after the fragment is removed.
                    if (isAdded()) {
                        adapter.refreshRealtimeChapters(realtimeChapters);
                    }
                }
            }.execute();
        }
    }

    /**
     * Read-flag-only pass for RefreshComicRecordEvent; it returns whether any record exists so the
     * adapter is refreshed only when flags could have changed.
     */
    private void loadReadRecords() {
        if (isNotEmpty(staticChapters) && isNotEmpty(realtimeChapters)) {
            new AsyncTask<Void, Void, Boolean>() {

                private boolean hasReadRecords = false;

                @Override
                protected Boolean doInBackground(Void[] params) {
                    List<IChapterRecordItem> records = DatabaseManGreenDaoImp.getInstance(getContext()).loadChapterRecordItems(getContext(), comicId);
                    List<Long> recordIds = null;
                    if (records != null && !records.isEmpty()) {
                        recordIds = new ArrayList<>();
                        for (IChapterRecordItem record : records) {
                            DbChapterRecord dbRecord = (DbChapterRecord) record.getDaoInfo();
                            recordIds.add(dbRecord.getId());
                        }
                        if (!recordIds.isEmpty())
                            hasReadRecords = true;
                    }

                    if (hasReadRecords) {
                        for (ComicRealtimeChapter realtimeChapter : realtimeChapters) {
                            if (!realtimeChapter.isRead()) {
                                if (recordIds.contains((long) realtimeChapter.getChapterId()))
                                    realtimeChapter.setIsRead(true);
                            }
                        }
                    }
                    return hasReadRecords;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result && isAdded()) {
                        // onPostExecute already runs on the main thread, so this Runnable executes
                        // immediately.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataChanged();
                            }
                        });
                    }
                }
            }.execute();
        }
    }

    /**
     * Download-flag-only pass for RefreshDownloadEvent; every chapter's flag is recomputed, so a
     * chapter whose task was removed goes back to false.
     */
    private void loadDownloadState() {
        if (isNotEmpty(staticChapters) && isNotEmpty(realtimeChapters)) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void[] params) {
                    HashMap<Long, DbChapterTaskInfo> downloadTasks = Downloader.getInstance().getDownloadTaskDbHelper().getChapterMapByChapterId((long) comicId);
                    if (downloadTasks != null && !downloadTasks.isEmpty()) {
                        Set<Long> downloadChapterIds = downloadTasks.keySet();
                        for (ComicRealtimeChapter realtimeChapter : realtimeChapters) {
                            if (downloadChapterIds.contains((long) realtimeChapter.getChapterId())) {
                                realtimeChapter.setIsDownLoad(true);
                            } else
                                realtimeChapter.setIsDownLoad(false);
                        }
                    } else {
                        // No download tasks at all clears the flag on every chapter.
                        for (ComicRealtimeChapter realtimeChapter : realtimeChapters) {
                            realtimeChapter.setIsDownLoad(false);
                        }
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataChanged();
                            }
                        });
                    }
                }
            }.execute();
        }
    }

    /**
     * When no detail is cached, the previous id and lists are left as they were.
     */
    private void loadComicDetail() {
        ComicDetail comicDetail = preLoadManager.getComicDetail();
        if (comicDetail != null) {
            comicId = comicDetail.getComicId();
            staticChapters = comicDetail.getStaticDetail().getComicStaticChapterList();
            realtimeChapters = comicDetail.getRealtimeDetail().getChapterList();
        }
    }

    /**
     * Page numbers are hidden while the catalog is shown; the toolbar back button shows them
     * again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ComicReadActivity) {
            ((ComicReadActivity) getActivity()).setPageNumberVisible(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any event can matter and unregistered in onDestroy, so handlers only
        // run between create and destroy.
        EventBus.getDefault().register(this);
        loadComicDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_catalog, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshBuyState(RefreshComicRealTimeEvent event) {
        if (event.getComicId() == comicId) {
            loadComicDetail();
            if (adapter != null)
                adapter.refreshRealtimeChapters(realtimeChapters);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLocalDownEvent(RefreshDownloadEvent event) {
        if (event.comicId == comicId) {
            loadDownloadState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRecord(RefreshComicRecordEvent event) {
        if (event.getComicId() == comicId) {
            loadReadRecords();
        }
    }

    private void sortAscending() {
        sortText.setEnabled(false);
        sortDescending = false;
        updateSortText(sortText);
    }

    private void sortDescending() {
        sortText.setEnabled(false);
        sortDescending = true;
        updateSortText(sortText);
    }


    /**
     * setCompoundDrawables uses the drawable's own bounds, so each icon's bounds are set to its
     * minimum size first or it would not be drawn at the right size.
     */
    public void updateSortText(TextView sort) {
        if (sortDescending) {
            sort.setText("倒序");
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_comic_detail_chapters_order_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sort.setCompoundDrawables(null, null, drawable, null);
        } else {
            sort.setText("正序");
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_comic_detail_chapters_order_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sort.setCompoundDrawables(null, null, drawable, null);
        }
    }
}
