/*
 * Shows one comic's downloaded chapters in a DownloadBaseFragment, lets the user select and delete
 * them, and updates rows as download broadcasts arrive. onCreate registers ProgressReceiver for
 * the chapter-file and operation actions, binds the views and reads the comic id, name and task
 * ids from the Intent. Only then does it build the toolbar and the fragment, since both use those
 * fields. The toolbar's right button toggles a bottom bar with select-all and delete, and
 * selection changes come back through onSelectionChanged. A delete removes rows locally and asks
 * the Downloader to delete the tasks; further deletes stay blocked until the operation broadcast
 * reports code 3.
 */
package com.melsavio.comic.phone.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.DownloadDetailAdapter;
import com.melsavio.comic.phone.fragments.DownloadBaseFragment;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.utils.BroadCastHelper;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.event.RefreshDownloadEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadDetailActivity extends BaseActivity {

    public static final String KEY_COMIC_ID = "comic_id";
    public static final String KEY_COMIC_NAME = "comic_name";
    public static final String KEY_TASK_IDS = "task_ids";
    /**
     * Values for the availableState argument of updateSelectState; STATE_DISABLED, defined below,
     * is the third value.
     */
    public static final int STATE_ALL_SELECTED = 1;
    public static final int STATE_NONE_SELECTED = 0;
    /**
     * Passed to fragment.applyInitStates and compared with adapter.getEditMode. In this class
     * MODE_EDIT is applied when the bottom delete bar is hidden and the more-chapters row is
     * shown, and MODE_NORMAL when the delete bar is shown.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;
    public static final int STATE_DISABLED = -1;
    public static final String LABEL_SELECT_ALL = "全选";
    public static final String LABEL_DESELECT_ALL = "取消全选";
    private static final boolean FLAG_DEFAULT = false;
    private static final String TAG = DownloadDetailActivity.class.getSimpleName();
    private String from;
    @Bind( R.id.id_edit_select_all)
    protected TextView mSelector;
    @Bind( R.id.id_edit_delete)
    protected TextView mTvDelete;
    @Bind( R.id.ll_download_chapter_details_more)
    protected LinearLayout llMore;
    @Bind( R.id.rl_download_chapter_details_bottom_delete)
    protected RelativeLayout rlDelete;
    @Bind( R.id.tvRight)
    protected TextView tvRight;
    private DownloadBaseFragment fragment;
    private int comicId;
    private String freeSpaceFormat = "剩余空间%s";
    private SparseArray<DownloadDetailAdapter> adapterCache = new SparseArray<>();
    private ProgressReceiver progressReceiver = new ProgressReceiver();
    private String comicName;
    private Downloader downloader;
    /**
     * Cleared when a delete starts and set again only by the operation-3 broadcast, so a second
     * delete tap before the downloader reports back does nothing.
     */
    private boolean readyToDelete = true;
    /**
     * Task ids handed over by the launcher. getTaskIds exposes the live list and clearTaskIds
     * empties it.
     */
    private List<String> taskIds = new ArrayList<>();

    /**
     * Only the task ids of the given chapter infos travel in the Intent. A null or empty list adds
     * no KEY_TASK_IDS extra, and loadIntent then leaves taskIds empty.
     */
    public static void start(Context context, long mangaId,
                             String comicName, List<DbChapterTaskInfo> taskInfos) {
        Intent intent = new Intent(context, DownloadDetailActivity.class);
        intent.putExtra(KEY_COMIC_ID, mangaId);
        intent.putExtra(KEY_COMIC_NAME, comicName);
        if (!DataTypeUtils.isEmpty(taskInfos)) {
            ArrayList<String> taskIds = new ArrayList<>();
            for (DbChapterTaskInfo chapterTaskInfo : taskInfos) {
                taskIds.add(chapterTaskInfo.getTaskId());
            }
            intent.putStringArrayListExtra(KEY_TASK_IDS, taskIds);
        }
        context.startActivity(intent);
    }

    /**
     * Same as start plus a "from" tag, which setupMoreListener later passes on to
     * SelectChapterActivity.
     */
    public static void startWithFrom(Context context, long mangaId,
                                     String comicName, List<DbChapterTaskInfo> taskInfos, String from) {
        Intent intent = new Intent(context, DownloadDetailActivity.class);
        intent.putExtra(KEY_COMIC_ID, mangaId);
        intent.putExtra(KEY_COMIC_NAME, comicName);
        intent.putExtra("from", from);
        if (!DataTypeUtils.isEmpty(taskInfos)) {
            ArrayList<String> taskIds = new ArrayList<>();
            for (DbChapterTaskInfo chapterTaskInfo : taskInfos) {
                taskIds.add(chapterTaskInfo.getTaskId());
            }
            intent.putStringArrayListExtra(KEY_TASK_IDS, taskIds);
        }
        context.startActivity(intent);
    }

    private void loadIntent(Intent intent) {
        if(intent == null) {
            return;
        }
        from = intent.getStringExtra("from");
        // The id is written as a long and narrowed to int here; a missing extra gives -1.
        comicId = (int) intent.getLongExtra(KEY_COMIC_ID, -1);
        comicName = intent.getStringExtra(KEY_COMIC_NAME);
        ArrayList<String> taskIdsGet = intent.getStringArrayListExtra(KEY_TASK_IDS);
        // Cleared first so that a new Intent replaces the ids from an earlier one rather than
        // adding to them.
        taskIds.clear();
        if (!DataTypeUtils.isEmpty(taskIdsGet)) {
            taskIds.addAll(taskIdsGet);
        }
    }

    private void setupMoreListener() {
        llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(DownloadDetailActivity.this);

                // Opens chapter selection for the same comic and carries the source tag along.
                SelectChapterActivity.launchWithFrom(DownloadDetailActivity.this, comicId,from);
                MobclickAgent.onEvent(DownloadDetailActivity.this, "download_download_more_V3");
            }
        });
    }

    private void setupFragment() {
        // Reuses an existing fragment, so a repeated call only re-attaches it.
        if (fragment == null) {
            fragment = DownloadBaseFragment.newInstance(comicId, MODE_EDIT);
        }
        // replace drops whatever is in the container. commitAllowingStateLoss commits even after
        // state has been saved, where commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_download_chapter_details_content, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    private void initViews() {
        setupToolbar();
    }

    /**
     * Uses tvRight, which ButterKnife.bind must already have set, and comicName from loadIntent.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.icon_back);
        }

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(comicName);
        tvRight.setText("删除");
    }

    /**
     * The select-all view follows availableState. 0 shows the select-all label, 1 shows the
     * deselect-all label, -1 disables the view and keeps its text, and other values leave it
     * unchanged. The delete button is enabled with the highlighted background only while
     * selectedTotal is above 0; with 0 selected it turns grey and cannot be clicked.
     */
    public void updateSelectState(int availableState, int selectedTotal) {
        String selectLabel = mSelector.getText().toString().trim();
        if (availableState == STATE_NONE_SELECTED) {
            mSelector.setEnabled(true);
            if (!selectLabel.equals(LABEL_SELECT_ALL)) {
                mSelector.setText(LABEL_SELECT_ALL);
            }
        } else if (availableState == STATE_ALL_SELECTED) {
            mSelector.setEnabled(true);
            if (!selectLabel.equals(LABEL_DESELECT_ALL)) {
                mSelector.setText(LABEL_DESELECT_ALL);
            }
        } else if (availableState == STATE_DISABLED) {
            mSelector.setEnabled(false);
        }

        if (selectedTotal > 0) {
            mTvDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_monthly_ticket_vote));
            mTvDelete.setEnabled(true);
            mTvDelete.setClickable(true);
        } else {
            mTvDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rect_radius_7_5_cccccc));
            mTvDelete.setEnabled(false);
            mTvDelete.setClickable(false);
        }
    }

    /**
     * oldState is ignored; the selected count is read fresh from the fragment's adapter.
     */
    public void onSelectionChanged(int oldState, int newState) {
        int selectedTotal = fragment.getAdapter().getSelectedTotal();
        updateSelectState(newState, selectedTotal);
    }

    /**
     * Returns the list itself, so callers see later changes, including clearing.
     */
    public List<String> getTaskIds() {
        return taskIds;
    }

    /**
     * Also removes the extra from the current Intent, so a later loadIntent(getIntent()) cannot
     * bring the ids back.
     */
    public void clearTaskIds() {
        if (!DataTypeUtils.isEmpty(taskIds)) {
            taskIds.clear();
            Intent intent = getIntent();
            if (intent != null) {
                intent.removeExtra(KEY_TASK_IDS);
            }
        }
    }

    /**
     * When the delete bar is shown (adapter not in MODE_EDIT and rows present), back closes the
     * bar and reapplies MODE_EDIT instead of leaving. In every other case the activity goes back
     * as usual.
     */
    @Override
    public void onBackPressed() {
        boolean flag = FLAG_DEFAULT;
        DownloadDetailAdapter adapter = fragment.getAdapter();
        flag = (adapter.getEditMode() == MODE_EDIT)
                || (adapter.isDataEmpty());
        if(!flag){
            tvRight.setText("删除");
            rlDelete	.setVisibility(View.INVISIBLE);
            llMore.setVisibility(View.VISIBLE);
            fragment.applyInitStates(MODE_EDIT);
        } else {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.id_edit_select_all,
            R.id.id_edit_delete,
            R.id.tvRight
    })
    public void onClick( View view){
        SoundPoolManager.getInstance().play(this);
        boolean flag = FLAG_DEFAULT;
        switch (view.getId()){
            case R.id.id_edit_delete:
                // Ignored while a previous delete is still waiting for the operation-3 broadcast.
                if (readyToDelete) {
                    tvRight.setText("删除");
                    ArrayList<DbChapterTaskInfo> whatToDelete = fragment.getAdapter().getSelectedItems();
                    if (!DataTypeUtils.isEmpty(whatToDelete)) {
                        int size = whatToDelete.size();
                        // The progress dialog appears only for 100 or more items and only if none
                        // is already showing; the receiver dismisses it.
                        if (!isDialogShowing() && size >= 100) {
                            showDialog("删除", "正在删除中");
                        }
                        // Reached only when something is selected, so an empty selection leaves
                        // deletes enabled.
                        readyToDelete = false;
                        String[] taskIds = new String[size];
                        int index = 0;
                        // This local comicId shadows the field and is taken from the first
                        // selected item, so all selected tasks are sent under that one comic.
                        // Example: three selected chapters give a taskIds array of length 3, three
                        // adapter removals and subtractLoadedCount(3).
                        long comicId = 0;
                        for (DbChapterTaskInfo chapterTaskInfo : whatToDelete) {
                            if (index == 0) {
                                comicId = chapterTaskInfo.getComicId();
                            }
                            taskIds[index] = chapterTaskInfo.getTaskId();
                            // Rows leave the adapter at once, before the downloader confirms, so
                            // the list updates without waiting.
                            fragment.getAdapter().removeItem(chapterTaskInfo);
                            fragment.removeInitState(chapterTaskInfo);
                            index++;
                        }
                        downloader.deleteTasks(comicId, taskIds);
                        // Shows the fragment's error view once every row is gone.
                        if (fragment.getAdapter().isDataEmpty()) {
                            fragment.showError();
                        }
                        fragment.applyInitStates(MODE_EDIT);
                        fragment.subtractLoadedCount(size);
                        llMore.setVisibility(View.VISIBLE);
                        rlDelete.setVisibility(View.GONE);
                        MobclickAgent.onEvent(DownloadDetailActivity.this, "download_delete_V3");
                    }
                }
                break;
            case R.id.id_edit_select_all:
                // Any state other than STATE_NONE_SELECTED, including STATE_DISABLED, leads to
                // deselectAll.
                flag = (fragment.getAdapter().getSelectAllState()==STATE_NONE_SELECTED)?true:false;
                if(flag){
                    fragment.getAdapter().selectAll();
                    MobclickAgent.onEvent(DownloadDetailActivity.this, "download_delete_select_all_V3");
                } else {
                    fragment.getAdapter().deselectAll();
                }
                break;
            case R.id.tvRight:
                // Does nothing when the list is empty, so the delete bar cannot be opened with
                // nothing to select.
                boolean rightChanged = !fragment.getAdapter().isDataEmpty();
                if(rightChanged){
                    flag = (fragment.getAdapter().getEditMode() == MODE_EDIT)?true:false;
                    // Opening the bar switches the fragment to MODE_NORMAL and refreshes the
                    // select-all and delete states from the adapter. Closing it restores the
                    // toolbar label and the more row and reapplies MODE_EDIT.
                    if(flag){
                        tvRight.setText("取消");
                        rlDelete	.setVisibility(View.VISIBLE);
                        llMore.setVisibility(View.GONE);
                        fragment.applyInitStates(MODE_NORMAL);
                        updateSelectState(
                                fragment.getAdapter().getSelectAllState(),
                                fragment.getAdapter().getSelectedTotal());
                    } else {
                        tvRight.setText("删除");
                        llMore.setVisibility(View.VISIBLE);
                        rlDelete	.setVisibility(View.INVISIBLE);
                        fragment.applyInitStates(MODE_EDIT);
                    }
                }
                break;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloader = MelsavioApp.getApp().getDownloader();
        // The same receiver is registered for both actions through BroadCastHelper, which is given
        // both the local broadcast manager and the Downloader's context. onDestroy unregisters it
        // the same way.
        BroadCastHelper.registerReceiver(LocalBroadcastManager
                        .getInstance(this),
                Downloader.getInstance().getContext(),
                progressReceiver, "com.melsavio.comic.ComicLoadService.Load.chapter.file");
        BroadCastHelper.registerReceiver(LocalBroadcastManager
                        .getInstance(this),
                Downloader.getInstance().getContext(),
                progressReceiver, "com.melsavio.comic.ComicLoadService.Load.operation");
        setContentView(R.layout.activity_download_chapter_detail);
        // Binding must come before initViews, which writes to tvRight.
        ButterKnife.bind(this);
        // loadIntent precedes initViews and setupFragment because they read comicName and comicId.
        loadIntent(getIntent());
        initViews();
        setupFragment();
        setupMoreListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        BroadCastHelper.unregisterReceiver(LocalBroadcastManager
                        .getInstance(this),
                Downloader.getInstance().getContext(),
                progressReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields are refreshed; the toolbar title and the fragment are not rebuilt here.
        loadIntent(intent);
    }

    public class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.melsavio.comic.ComicLoadService.Load.chapter.file")) {
                // A chapter-file broadcast carries a DbZipTask under "task". The adapter updates
                // that task's row only when both the adapter and the task are present.
                DbZipTask task = intent.getParcelableExtra("task");
                DownloadDetailAdapter adapter = fragment.getAdapter();
                if (adapter != null && task != null) {
                    adapter.updateTask(task);
                }
            } else if (action.equals("com.melsavio.comic.ComicLoadService.Load.operation")) {
                // The operation code defaults to -1 when absent, and every code is forwarded to
                // the fragment.
                int operation = intent.getIntExtra(
                        "OPERATION", -1);
                if (fragment != null) {
                    fragment.onOperationFinished(operation);
                }
                // 3: deletion finished
                if (operation == 3) {
                    if (isDialogShowing()) {
                        dismissDialog();
                    }
                    // Lets the next delete start, and the event below carries this screen's comic
                    // id to subscribers.
                    readyToDelete = true;
                    //发送刷新事件
                    EventBus.getDefault().post(new RefreshDownloadEvent(comicId));
                }
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle
            outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }
}
