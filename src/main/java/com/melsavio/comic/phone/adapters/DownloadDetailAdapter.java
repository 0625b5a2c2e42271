/*
 * Shows one comic's chapter downloads in a RecyclerView. Each chapter item is paired with its zip
 * task through a map keyed by task id, and the task's status drives a label, a percentage, a
 * progress bar and a play/pause button. That button starts or stops the chapter through the
 * app-wide Downloader and changes the in-memory status at once. setData and putTask fill the maps
 * alongside the base adapter's item list, updateTask copies fresh progress into the held task, and
 * the bulk resume/pause methods rewrite statuses in memory. After such changes the aggregate state
 * is recomputed and reported only when it differs. findVisiblePosition reads the attached
 * RecyclerView's layout manager, so onAttachedToRecyclerView must have run before button clicks or
 * updateTask.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.DownloadDetailActivity;
import com.melsavio.comic.phone.dialog.TaskDialog;
import com.melsavio.comic.phone.viewholders.DownloadDetailViewHolder;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.DbChapterTaskComparatorOfChapterId;
import com.melsavio.downloader.DownloadException;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.db.DownloadTaskDbHelper;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.ULog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DownloadDetailAdapter extends BaseSelectableAdapter<DbChapterTaskInfo, DownloadDetailViewHolder> {
    private static final boolean debug = false;
    private String logTag2 = DownloadDetailActivity.class.getSimpleName();
    private BaseActivity activity;
    private Downloader downloader;

    private DownloadTaskDbHelper downloadTaskDbHelper;
    private ZipTaskDbHelper zipTaskDbHelper;

    /**
     * Keyed by chapter id, filled and emptied together with zipTaskMap.
     */
    private HashMap<Long, DbChapterTaskInfo> chapterTaskMap = new HashMap<>();
    /**
     * Keyed by task id. The same instance is handed to the sort comparators in setData, so it is
     * cleared and refilled rather than replaced.
     */
    private HashMap<String, DbZipTask> zipTaskMap = new HashMap<>();

    private RecyclerView recyclerView;

    private String downloadSource = "%s/%s";

    public interface OnDownloadStateChangeListener {
        /**
         * @param state -1: there's no entry in list
         *              0: some task in the list is paused or failed
         *              1: no task in the list is paused or failed
         */
        void onStateChanged(int state);
    }


    /**
     * Last state reported to the listener, starting at 0. A first computed state of 0 therefore
     * sends no callback, while -1 or 1 does.
     */
    private int downloadState = 0;
    public OnDownloadStateChangeListener stateChangeListener;

    /**
     * The context is cast to BaseActivity, so it must be one; its toasts and reader launches go
     * through that activity. The helpers are taken from the shared Downloader so this adapter
     * reads the same task stores.
     */
    public DownloadDetailAdapter(Context context, int downType) {
        super(context);
        activity = (BaseActivity) context;
        downloader = MelsavioApp.getApp().getDownloader();
        zipTaskDbHelper = downloader.getZipTaskDbHelper();
        downloadTaskDbHelper = downloader.getDownloadTaskDbHelper();
    }

    /**
     * Recomputes the overall state from the zip tasks of all items and notifies only when it
     * differs from the last value. An empty list gives state -1.
     */
    private void updateDownloadState() {
        List<DbChapterTaskInfo> list = getItems();
        int state = -1;
        if (!DataTypeUtils.isEmpty(list)) {
            state = 1;
            // Stops at the first paused or failed task. Items without a zip task are skipped, so a
            // list whose tasks are all missing from the map still yields 1.
            for (int i = list.size() - 1; i >= 0; i--) {
                DbChapterTaskInfo chapterTask = list.get(i);
                DbZipTask zipTask = zipTaskMap.get(chapterTask.getTaskId());
                if (zipTask != null) {
                    // 0: paused, 6: failed
                    if (zipTask.getStatus() == 0 || zipTask.getStatus() == 6) {
                        state = 0;
                        break;
                    }
                }
            }
        }
        // downloadState only moves while a listener is set, so getDownloadState reflects the last
        // value actually reported.
        if (stateChangeListener != null) {
            if (state != downloadState) {
                downloadState = state;
                stateChangeListener.onStateChanged(state);
            }
        }

    }

    /**
     * Chapters seen waiting for download; when one of them finishes, the medal info is reported once.
     */
    private HashMap<String, String> newDownload = new HashMap<>();


    /**
     * Sets the row's label, percentage and button icon from the zip task's status and attaches a
     * click handler bound to this exact task object. Each handler first writes the new status into
     * that object, so the row refresh right after shows the new state before the Downloader
     * reports anything back.
     */
    private void bindStatus(final DbChapterTaskInfo chapterTask, final DbZipTask zipTask, ImageView stateButton, TextView percentView, TextView stateView) {

        switch (zipTask.getStatus()) {
            // Paused: the play button restarts the chapter, but only with a network connection;
            // otherwise it shows a toast and changes nothing.
            case 0: {
                stateView.setText("已暂停");
                percentView.setVisibility(View.GONE);

                stateButton.setImageResource(R.mipmap.icon_download_chapter_play);
                stateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(mContext);
                        if (!ContextUtil.isNetworkConnected(activity)) {
                            activity.showToast(activity.getString(R.string.download_no_net_tip));
                        } else {
                            // Status 4 is the waiting state, so the refreshed row shows the
                            // waiting label until progress arrives through updateTask.
                            zipTask.setStatus(4);
                            downloader.startChapterTask(chapterTask.getChapterId());
                            updateDownloadState();
                            // Only a row currently on screen is refreshed; an off-screen row picks
                            // up the new status when it is bound again on scrolling.
                            int index = findVisiblePosition(zipTask);
                            if (index != -1) {
                                refreshItem(index);
                            }
                            MobclickAgent.onEvent(mContext,"download_start_one_V3");
                        }
                    }
                });
            }
            break;

            // Statuses 2 and 5 show the downloading label with a percentage computed from current
            // and total bytes, and the button pauses.
            case 2:
            case 5: {
                stateView.setText("下载中");
                percentView.setVisibility(View.VISIBLE);
                percentView.setText(ContextUtil.getPercentage(zipTask.getCurrBytes(), zipTask.getTotalBytes()));
                stateButton.setImageResource(R.mipmap.icon_download_chapter_pause);
                stateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(mContext);
                        zipTask.setStatus(0);
                        downloader.stopChapterTask(chapterTask.getChapterId());
                        updateDownloadState();
                        int index = findVisiblePosition(zipTask);
                        if (index != -1) {
                            refreshItem(index);
                        }
                        MobclickAgent.onEvent(mContext,"download_pause_one_V3");
                    }
                });
                break;
            }
            // Status 3 shares the downloading label but hides the percentage and shows the play
            // icon; a click still pauses the chapter.
            case 3: {
                stateView.setText("下载中");
                percentView.setVisibility(View.GONE);
                stateButton.setImageResource(R.mipmap.icon_download_chapter_play);
                stateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(mContext);
                        zipTask.setStatus(0);
                        downloader.stopChapterTask(chapterTask.getChapterId());
                        updateDownloadState();
                        int index = findVisiblePosition(zipTask);
                        if (index != -1) {
                            refreshItem(index);
                        }
                        MobclickAgent.onEvent(mContext,"download_pause_one_V3");
                    }
                });
                break;
            }
            case 4:
                // Remembers this chapter as waiting. When a later bind finds it completed, the
                // medal request in case 1 runs once for it.
                newDownload.put(chapterTask.getChapterId() + "", "new");
                stateView.setText("等待中");
                percentView.setVisibility(View.GONE);
                stateButton.setImageResource(R.mipmap.icon_download_chapter_pause);
                stateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(mContext);
                        zipTask.setStatus(0);
                        downloader.stopChapterTask(chapterTask.getChapterId());
                        updateDownloadState();
                        int index = findVisiblePosition(zipTask);
                        if (index != -1) {
                            refreshItem(index);
                        }
                        MobclickAgent.onEvent(mContext,"download_pause_one_V3");
                    }
                });
                break;
            // Completed: no button action. If the chapter was seen waiting in this adapter, its
            // entry is removed before the request, so a rebind of the finished row does not
            // request again.
            case 1: {
                stateView.setText("已完成");
                percentView.setVisibility(View.GONE);
                stateButton.setImageResource(R.mipmap.icon_download_chapter_complete);
                if (newDownload.containsKey(chapterTask.getChapterId() + "")) {
                    newDownload.remove(chapterTask.getChapterId() + "");
                    // On success, TaskDialog is asked about the first-download task with empty
                    // callbacks; request errors are ignored.
                    String url2 = U17NetCfg.getMedalInfo(activity, chapterTask.getComicId() + "", "download");
                    GsonVolleyLoaderFactory.createObjectLoader(activity, url2, Object.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                        @Override
                        public void onSuccess(Object response) {
                            TaskDialog.isTaskComplete(activity, "taskActFirstDownload", new TaskDialog.CallBack() {
                                @Override
                                public void requestFailed(int error, String responseString) {
                                }

                                @Override
                                public void noShowDialog() {

                                }

                                @Override
                                public void close() {
                                }
                            });
                        }

                        @Override
                        public void onError(int error, String responseString) {
                        }
                    }, activity);
                }
                // Cleared because the holder may be recycled from a row that had a start or pause
                // handler.
                stateButton.setOnClickListener(null);
            }
            break;

            // Failed: the label is the message for the task's error code, and retry follows the
            // same network check as resuming a paused task.
            case 6: {
                stateView.setText(DownloadException.getExceptionMsg(zipTask.getErrorCode()));
                percentView.setVisibility(View.GONE);

                stateButton.setImageResource(R.mipmap.icon_download_chapter_play);
                stateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(mContext);
                        if (!ContextUtil.isNetworkConnected(activity)) {
                            activity.showToast(activity.getString(R.string.download_no_net_tip));
                        } else {
                            zipTask.setStatus(4);
                            downloader.startChapterTask(chapterTask.getChapterId());
                            updateDownloadState();
                            int index = findVisiblePosition(zipTask);
                            if (index != -1) {
                                refreshItem(index);
                            }
                            MobclickAgent.onEvent(mContext,"download_start_one_V3");
                        }
                    }
                });
            }
            break;

            // Any other status leaves the views as the holder's previous bind set them.
            default:
                break;
        }
    }

    @Override
    public DownloadDetailViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new DownloadDetailViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_download_chapter, parent, false));
    }

    /**
     * Scans only the rows between the first and last visible positions and compares task ids with
     * equals. It returns the adapter position, or -1 when the task's row is not on screen.
     */
    private int findVisiblePosition(DbZipTask zipTask) {
        LinearLayoutManager layoutManager = null;
        if (recyclerView != null && recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            DbChapterTaskInfo info = getItem(i);
            if (null != info && info.getTaskId().equals(zipTask.getTaskId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A completed task reports 100 whatever its byte counts. Otherwise the bytes are multiplied by
     * 100 as a long before the float division, and the cast truncates: 512 of 2048 bytes gives
     * 51200 / 2048 = 25.
     */
    private int computeProgress(DbZipTask zipTask) {
        if (zipTask.getStatus() == 1) {
            return 100;
        }
        int progress = (int) ((float) (zipTask.getCurrBytes() * 100L) / zipTask.getTotalBytes());
        return progress;
    }

    public void setOnDownloadStateChangeListener(OnDownloadStateChangeListener listener) {
        stateChangeListener = listener;
    }


    /**
     * Does nothing further when the position has no item or the item's task is not in zipTaskMap.
     */
    @Override
    public void onBindItemViewHolder(final DownloadDetailViewHolder holder, final int position) {

        final DbChapterTaskInfo chapterTask = getItem(position);
        if (chapterTask == null) {
            return;
        }

        final DbZipTask zipTask = zipTaskMap.get(chapterTask.getTaskId());
        if (zipTask == null) {
            return;
        }

        String name = chapterTask.getName();

        holder.getTitleView().setText(name);

        holder.getProgressBar().setIndeterminate(false);

        int progress = computeProgress(zipTask);
        holder.getProgressBar().setProgress(progress);

        bindStatus(chapterTask, zipTask, holder.getStateButton(), holder.getPercentView(), holder.getStateView());

        // Set before setChecked below, so a change of the checked value made there also reaches
        // setSelected.
        holder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSelected(chapterTask, isChecked);
            }
        });

        // Edit mode swaps the state button for the checkbox. The box is checked only for select
        // state 2.
        if (isEditMode()) {
            holder.getCheckBox().setVisibility(View.VISIBLE);
            holder.getStateButton().setVisibility(View.GONE);
            // 2: fully selected
            if (getSelectState(chapterTask) == 2) {
                holder.getCheckBox().setChecked(true);
            } else {
                holder.getCheckBox().setChecked(false);
            }
        } else {
            holder.getCheckBox().setVisibility(View.GONE);
            holder.getStateButton().setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(mContext);
                if (isEditMode()) {
                    // Toggles selection: a fully selected item is unselected, any other state
                    // becomes selected. The full refresh redraws every checkbox.
                    setSelected(chapterTask, getSelectState(chapterTask) != 2);
                    notifyDataSetChanged();
                } else {
                    // Looked up again at click time instead of using the task captured at bind, so
                    // a task replaced by setData is the one checked.
                    DbZipTask zipTask = zipTaskMap.get(chapterTask.getTaskId());
                    if (zipTask != null) {
                        if (zipTask.getStatus() == 1) {
                            DbChapterTaskInfo info = getItem(position);
                            if (info != null) {
                                long downloadComicId = info.getComicId();
                                long downloadChapterId = info.getChapterId();
                                // Any non-empty downloadSource is used as it stands. The reader
                                // gets it followed by ",download_list", and the comic and chapter
                                // ids narrowed to int.
                                if (TextUtils.isEmpty(downloadSource)) {
                                    downloadSource = "unknown";
                                }
                                ComicReadActivity.launchReaderFrom(activity, (int) downloadComicId, (int) downloadChapterId, -1, downloadSource + "," + "download_list");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps both maps in step with the base list and recomputes the aggregate state, which may
     * drop to -1 when the last item goes.
     */
    @Override
    public void removeItem(DbChapterTaskInfo t) {
        super.removeItem(t);
        chapterTaskMap.remove(t.getChapterId());
        zipTaskMap.remove(t.getTaskId());
        updateDownloadState();
    }

    /**
     * Adds the item and registers both lookups. The aggregate state is not recomputed here; the
     * next updateTask, removeItem or setData does that.
     */
    public void putTask(DbChapterTaskInfo chapterTask, DbZipTask zipTask) {

        addItem(chapterTask);
        chapterTaskMap.put(chapterTask.getChapterId(), chapterTask);
        zipTaskMap.put(zipTask.getTaskId(), zipTask);

    }

    /**
     * Merges the new values into the task object already held, because bind-time click handlers
     * and the comparators refer to that object. Tasks not already in the map are ignored.
     */
    public void updateTask(DbZipTask zipTask) {
        DbZipTask task = zipTaskMap.get(zipTask.getTaskId());
        int index = findVisiblePosition(zipTask);
        if (task != null) {
            if (task.getStatus().intValue() != zipTask.getStatus().intValue()) {
                task.setStatus(zipTask.getStatus());
            }

            task.setCurrBytes(zipTask.getCurrBytes());
            task.setTotalBytes(zipTask.getTotalBytes());
            task.setErrorCode(zipTask.getErrorCode());
            task.setErrorInfo(zipTask.getErrorInfo());

            if (index != -1) {
                refreshItem(index);
            }

            updateDownloadState();
        }
    }


    /**
     * Rebuilds both maps from the given list, then hands the list, comparators and selection
     * states to the base adapter. Afterwards it recomputes the aggregate state and redraws every
     * row.
     */
    public void setData(List<DbChapterTaskInfo> dataList,
                        HashMap<String, DbZipTask> zipTasks,
                        SparseArray<DbChapterTaskComparatorOfChapterId> comparators,
                        HashMap<DbChapterTaskInfo, Integer> selectStates) {
        chapterTaskMap.clear();
        zipTaskMap.clear();

        // Comparators get the map reference before it is filled, so they see the entries added
        // below.
        if (!DataTypeUtils.isEmpty(comparators)) {
            int size = comparators.size();
            for (int i = 0; i < size; i++) {
                comparators.valueAt(i).setZipTasks(zipTaskMap);
            }
        }

        if (!DataTypeUtils.isEmpty(dataList)) {
            for (DbChapterTaskInfo info : dataList) {
                // The task id is turned into a string to match the keys of zipTasks. Items without
                // a matching task stay in the list passed to the base adapter but bind nothing.
                DbZipTask zipTask = zipTasks.get(info.getTaskId() + "");
                if (zipTask != null) {
                    zipTaskMap.put(zipTask.getTaskId(), zipTask);
                    chapterTaskMap.put(info.getChapterId(), info);
                }
            }
        }

        super.setDataWithStates(dataList, comparators, selectStates);
        updateDownloadState();
        notifyDataSetChanged();
    }

    @Override
    public void onSelectionReset() {
        printAllTaskStates();
    }

    private void printAllTaskStates() {
        List<DbChapterTaskInfo> list = getItems();
        for (DbChapterTaskInfo chapterTask : list) {
            DbZipTask zipTask = zipTaskMap.get(chapterTask.getTaskId());
            if (zipTask == null) {
                continue;
            }
            ULog.log(logTag2, "printAllTaskState,task id:" + zipTask.getTaskId() + ",task name:" + chapterTask.getName() + ",task status:" + zipTask.getStatus());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so findVisiblePosition can ask its LinearLayoutManager which rows are on screen.
        this.recyclerView = recyclerView;
    }

    @SuppressWarnings("unchecked")
    public void resumeAllTasks() {
        Set set = zipTaskMap.keySet();
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            DbZipTask zipTask = zipTaskMap.get(it.next());
            if (zipTask == null) {
                continue;
            }

            if (zipTask.getStatus() != 5
                    && zipTask.getStatus() != 3
                    && zipTask.getStatus() != 2
                    && zipTask.getStatus() != 1
                    && zipTask.getStatus() != 4) {
                zipTask.setStatus(4);
            }
        }
        updateDownloadState();
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void pauseAllTasks() {
        Set set = zipTaskMap.keySet();
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            DbZipTask zipTask = zipTaskMap.get(it.next());
            if (zipTask == null) {
                continue;
            }
            if (zipTask.getStatus() == 5
                    || zipTask.getStatus() == 3
                    || zipTask.getStatus() == 2
                    || zipTask.getStatus() == 4) {
                zipTask.setStatus(0);
            }
        }
        updateDownloadState();
        notifyDataSetChanged();
    }

    /**
     * Items whose task is downloading or waiting (2, 3, 5 or 4), the ones pauseAllTasks pauses.
     */
    public List<DbChapterTaskInfo> getDownloadingTasks() {
        List<DbChapterTaskInfo> downloadingTasks = new ArrayList<>();
        List<DbChapterTaskInfo> list = getDataList();
        if (list != null) {
            for (DbChapterTaskInfo chapterTask : list) {
                DbZipTask zipTask = zipTaskMap.get(chapterTask.getTaskId());
                if (zipTask != null && (zipTask.getStatus() == 5
                        || zipTask.getStatus() == 3
                        || zipTask.getStatus() == 2
                        || zipTask.getStatus() == 4)) {
                    downloadingTasks.add(chapterTask);
                }
            }
        }
        return downloadingTasks;
    }

    /**
     * The last state sent to the listener, or 0 if none has been sent.
     */
    public int getDownloadState() {
        return downloadState;
    }

    /**
     * Sends a medal-info request for the given id and action without waiting for it; both success
     * and error are ignored.
     */
    public static void updateInfo(Context context, String id, String act) {
        String url = U17NetCfg.getMedalInfo(context, id, act);
        GsonVolleyLoaderFactory.createObjectLoader(context, url, Object.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                    }

                    @Override
                    public void onError(int statusCode, String msg) {
                    }
                }, context);
    }
}
