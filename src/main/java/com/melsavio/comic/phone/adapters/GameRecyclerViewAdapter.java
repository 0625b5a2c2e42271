/*
 * Backs the main game list, on a base adapter with header and footer support, and shows each
 * game's cover, title, download count, size, type and a download progress button. Like the header
 * adapter it seeds taskMap from stored game tasks, picks each button's look and click status from
 * it while binding, and refreshes visible rows in onZipTaskUpdated. While binding it also uses
 * newDownload to send a start report when a game first seen without a task reaches status 2, and
 * an end report when it reaches status 1. It declares the click listener interface that both game
 * adapters use and lets callers read the map through getZipTask.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dd.processbutton.imp.SubmitProcessButton;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.GameRecyclerViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.database.dao4download.DbGameTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.db.GameTaskDbHelper;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.GameItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.SoundPoolManager;

import java.util.HashMap;
import java.util.List;

public class GameRecyclerViewAdapter extends HFRecyclerViewAdapter<GameItem, GameRecyclerViewHolder> {

    private static final boolean DEBUG = false;
    private static final String TAG = GameRecyclerViewAdapter.class.getSimpleName();
    /**
     * The only content view type; getContentItemViewType returns it for every position.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private RecyclerView recyclerView;
    private Downloader downloader;
    private GameTaskDbHelper gameTaskDbHelper;
    private ZipTaskDbHelper zipTaskDbHelper;
    /**
     * Key is the game id parsed as an int; value is the zip task found for that game's task id,
     * read by binds and getZipTask.
     */
    private SparseArray<DbZipTask> taskMap = new SparseArray<DbZipTask>();
    private Context context;
    private int iconHeight = -1;

    private OnGameItemProgressButtonClickListener clickListener;

    // per app id: whether the start / end of a download still has to be reported
    private HashMap<String, String> newDownload = new HashMap<>();


    public GameRecyclerViewAdapter(Context context, RecyclerView recyclerView,
                                   OnGameItemProgressButtonClickListener listener) {
        super(context);
        this.context = context;
        this.clickListener = listener;
        this.recyclerView = recyclerView;
        // Uses a different dimension from the header adapter for the cover size.
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.game_item_icon_height);
        downloader = MelsavioApp.getApp().getDownloader();
        gameTaskDbHelper = downloader.getGameTaskDbHelper();
        zipTaskDbHelper = downloader.getZipTaskDbHelper();
        // Seeded only here; later changes arrive through onZipTaskUpdated.
        List<DbGameTaskInfo> gameTasks = gameTaskDbHelper.getAllGameTasks();
        if (!DataTypeUtils.isEmpty(gameTasks)) {
            for (DbGameTaskInfo gameTaskInfo : gameTasks) {
                DbZipTask dbZipTask = zipTaskDbHelper.getZipTaskById(gameTaskInfo.getTaskId());
                String gameId = gameTaskInfo.getGameId();
                if (!DataTypeUtils.isEmpty(gameId)) {
                    taskMap.put(Integer.parseInt(gameId), dbZipTask);
                }
            }
        }
    }


    private void bindProgressButton(SubmitProcessButton submitProcessButton, final GameItem gameItem) {
        DbZipTask dbZipTask = taskMap.get(gameItem.getAppId());
        // 8: no download task, 7: package already installed
        int status = 8;
        if (dbZipTask != null) {
            // An installed package overrides the stored task status with 7, but only when a task
            // exists; with no task the status stays 8.
            if (MelsavioApp.installedPackages.contains(gameItem.getAppPackageName())) {
                status = 7;
            } else {
                status = dbZipTask.getStatus();
            }
        }
        final int statu = status;
        // Set on every bind so a recycled view reports this row's item and status.
        setClickHandler(submitProcessButton, gameItem, statu);

        if (dbZipTask == null) {
            submitProcessButton.a();
            // Every bind without a task resets the entry to "new", even if it was "downloading"
            // before.
            newDownload.put(gameItem.getAppId() + "", "new");
        } else {
            switch (statu) {
                case 0:
                    submitProcessButton.e(getProgressPercent(dbZipTask));
                    break;
                case 1:
                    submitProcessButton.b();
                    // Any entry, "new" or "downloading", triggers the end report, and the removal
                    // makes it fire once. Trace: a bind with no task stores "new", a bind at 2
                    // sends the start report and stores "downloading", a bind at 1 sends the end
                    // report and removes the key, and later binds at 1 send nothing.
                    if (newDownload.containsKey( gameItem.getAppId() + "")) {
                        newDownload.remove(gameItem.getAppId() + "");
                        String url = U17NetCfg.gameDownloadInfoUdate(context,gameItem.getAppId() + "","end_dl_android");
                        // The callbacks are empty, so the response and any error are ignored and
                        // the row is not redrawn.
                        GsonVolleyLoaderFactory.createObjectLoader(context, url, Object.class)
                                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object mangaModel) {

                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                    }
                                }, context);
                    }
                    break;
                case 2:
                    // The start report is sent only for "new"; later binds at status 2 just write
                    // "downloading" again.
                    if (newDownload.containsKey(gameItem.getAppId() + "") && newDownload.get(gameItem.getAppId() + "")
                            .equals("new")) {
                        newDownload.remove(gameItem.getAppId() + "");
                        String url = U17NetCfg.gameDownloadInfoUdate(context,gameItem.getAppId() + "","start_dl_android");
                        GsonVolleyLoaderFactory.createObjectLoader(context, url, Object.class)
                                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object mangaModel) {

                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                    }
                                }, context);
                    }
                    // Written even with no earlier entry, so a game first bound at status 2 gets
                    // no start report but still gets the end report at status 1.
                    newDownload.put(gameItem.getAppId() + "", "downloading");
                    // falls through
                case 3:
                // Status 2 falls through to this case, so it draws the same progress as 3 and 4.
                case 4:
                    submitProcessButton.f(getProgressPercent(dbZipTask));
                    break;
                case 6:
                    submitProcessButton.f(getProgressPercent(dbZipTask));
                    break;
                case 7:
                    submitProcessButton.c();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The status is captured at bind time and passed unchanged to the listener.
     */
    private void setClickHandler(SubmitProcessButton submitProcessButton, final GameItem gameItem, final int status) {
        submitProcessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 SoundPoolManager.getInstance().play(context);
                if (clickListener != null) {
                    clickListener.onProgressButtonClick(gameItem, status);
                }
            }
        });
    }

    private int getProgressPercent(DbZipTask zipTask) {
        long total = zipTask.getTotalBytes();
        long downloadedBytes = zipTask.getCurrBytes();
        // Long arithmetic with the multiply first: 1 500 of 3 000 bytes gives 150 000 / 3 000 =
        // 50; a zero total gives 0.
        return total > 0 ? (int) (downloadedBytes * 100 / total) : 0;
    }

    @Override
    public GameRecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View gameView = LayoutInflater.from(context).inflate
                (R.layout.main_game_item_type, parent, false);
        GameRecyclerViewHolder holder = new GameRecyclerViewHolder(gameView);
        return holder;
    }

    @Override
    public void onBindItemViewHolder(GameRecyclerViewHolder holder, int position) {
        final GameItem gameItem = getItem(position);
        if (gameItem != null) {
            // Only the large cover is used here, with no fallback to the normal cover as in the
            // header adapter.
            ImageRequest imageRequest = new ImageRequest(gameItem.getLargeCoverUrl(),
                    iconHeight, "/melsavio/cache/lrucache");
            AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                    .setImageRequest(imageRequest)
                    .setTapToRetryEnabled(false)
                    .setAutoPlayAnimations(true)
                    .build();
            holder.coverView.setController(controller);
            holder.titleView.setText(gameItem.getTitle());
            // The formatted download count is followed by a fixed text suffix.
            holder.downloadCountView.setText(DataTypeUtils.formatCount(gameItem.getDownloadTimes()) + "次下载");
            holder.sizeView.setText(DataTypeUtils.formatFileSize(gameItem.getSize()));
            holder.typeView.setText(gameItem.getGameType());
            bindProgressButton(holder.downloadButton, gameItem);
        }
    }

    public interface OnGameItemProgressButtonClickListener {
        /**
         * status is 8 with no task, 7 when the package is installed, otherwise the zip task's
         * stored status.
         */
        void onProgressButtonClick(GameItem gameItem, int status);
    }


    /**
     * Unlike the header adapter, an empty game id only skips the map update, and a null item does
     * not stop the scan of visible rows.
     */
    public void onZipTaskUpdated(DbZipTask dbZipTask) {
        DbGameTaskInfo gameTask = gameTaskDbHelper.getGameTaskByTaskId(dbZipTask.getTaskId());
        if (gameTask != null) {
            String gameId = gameTask.getGameId();
            if (!DataTypeUtils.isEmpty(gameId)) {
                taskMap.put(Integer.parseInt(gameId), dbZipTask);
            }

            if (recyclerView == null
                    || recyclerView.getLayoutManager() == null
                    || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
                return;

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            // Only rows in the visible range are rebound; off-screen rows pick up the new map
            // entry when they next bind.
            for (int i = first; i <= last; i++) {
                GameItem item = getItem(i);

                if (item != null) {
                    // Game id "42" matches app id 42 because both are compared as strings.
                    if (gameTask.getGameId().equals("" + item.getAppId())) {
                        refreshItem(i);
                    }
                }
            }
        }
    }

    @Override
    public int getContentItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    /**
     * Returns null when the app has no entry in the map.
     */
    public DbZipTask getZipTask(int appId) {
       return taskMap.get(appId);
    }
}
