/*
 * Shows a row of recommended games taken from a GameHeader, each with a cover, title, type, size
 * and a download progress button. The constructor fills taskMap once from every stored game task,
 * keyed by numeric game id. Each bind looks up the row's app id in that map to choose the button's
 * look and the status its click reports. onZipTaskUpdated keeps the map current as downloads
 * change and rebinds the visible rows of that game. Items are copied into GameItem objects so the
 * click listener type declared by GameRecyclerViewAdapter can be reused here.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dd.processbutton.imp.SubmitProcessButton;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.GameDetailActivity;
import com.melsavio.comic.phone.viewholders.GameHeadRecyclerViewHolder;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.dao4download.DbGameTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.db.GameTaskDbHelper;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.loader.entitys.GameHeader;
import com.melsavio.loader.entitys.GameHeaderRecommandsItem;
import com.melsavio.loader.entitys.GameItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.SoundPoolManager;

import java.util.List;

/**
 * 游戏adapter
 */
public class GameHeadRecyclerViewAdapter extends BaseRecyclerViewAdapter<GameHeaderRecommandsItem, GameHeadRecyclerViewHolder> {

    private RecyclerView recyclerView;
    /**
     * Key is the game id parsed as an int; value is whatever getZipTaskById returned for that
     * game's task id. Binds only read it, the constructor and onZipTaskUpdated write it.
     */
    private SparseArray<DbZipTask> taskMap = new SparseArray<DbZipTask>();
    private Context context;
    private GameRecyclerViewAdapter.OnGameItemProgressButtonClickListener clickListener;

    private Downloader downloader;
    private GameTaskDbHelper gameTaskDbHelper;
    private ZipTaskDbHelper zipTaskDbHelper;
    /**
     * Stays -1 until the constructor reads the dimension; it is passed to every ImageRequest as
     * the image size.
     */
    private int iconHeight = -1;

    public GameHeadRecyclerViewAdapter(Context context, RecyclerView recyclerView,
                                       GameRecyclerViewAdapter.OnGameItemProgressButtonClickListener listener) {
        super(context);
        this.context = context;
        this.clickListener = listener;
        this.recyclerView = recyclerView;
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.game_head_item_icon_height);
        downloader = MelsavioApp.getApp().getDownloader();
        gameTaskDbHelper = downloader.getGameTaskDbHelper();
        zipTaskDbHelper = downloader.getZipTaskDbHelper();
        // The map is seeded only here; later changes reach it only through onZipTaskUpdated.
        List<DbGameTaskInfo> gameTasks = gameTaskDbHelper.getAllGameTasks();
        if (!DataTypeUtils.isEmpty(gameTasks)) {
            for (DbGameTaskInfo gameTaskInfo : gameTasks) {
                DbZipTask dbZipTask = zipTaskDbHelper.getZipTaskById(gameTaskInfo.getTaskId());
                String gameId = gameTaskInfo.getGameId();
                // Tasks with an empty game id are skipped because the map key must be an int.
                if (!DataTypeUtils.isEmpty(gameId)) {
                    taskMap.put(Integer.parseInt(gameId), dbZipTask);
                }
            }
        }
    }

    /**
     * Copies only the fields the click listener and detail screen use; the description is set
     * empty and any field not copied keeps GameItem's default.
     */
    private GameItem getGameItem(GameHeaderRecommandsItem item){
        GameItem gameItem = new  GameItem();
        gameItem.setTitle(item.getTitle());
        gameItem.setAppId(item.getAppId());
        gameItem.setAppPackageName(item.getAppPackageName());
        gameItem.setCoverUrl(item.getCoverUrl());
        gameItem.setDesc("");
        gameItem.setDowmLoadUrl(item.getDowmLoadUrl());
        gameItem.setDownUrl(item.getDownUrl());
        gameItem.setSize(item.getSize());
        return gameItem;
    }

    /**
     * The status is captured when the row is bound, so a click reports the state from the last
     * bind; refreshItem rebinds and replaces both listeners.
     */
    private void setOnClickListener(SubmitProcessButton submitProcessButton, LinearLayout layout, final GameItem gameItem, final int status) {

        submitProcessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                if (clickListener != null) {
                    clickListener.onProgressButtonClick(gameItem, status);
                }
            }
        });


        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // A tap anywhere on the row layout opens the detail screen by app id, while the
                  // button goes to the shared listener.
                  SoundPoolManager.getInstance().play(context);
                  GameDetailActivity.start(context, gameItem.getAppId());
            }
        });
    }


    private void bindProgressButton(SubmitProcessButton submitProcessButton, LinearLayout layout,
                                    GameItem gameItem, String packageName) {
        // The same app id links the recommendation to the map key built from the stored game id.
        DbZipTask dbZipTask = taskMap.get(gameItem.getAppId());
        // 8: no download task, 7: package already installed
        int status = 8;
        if (dbZipTask != null) {
            // The installed check is made only when a task exists, so an installed game with no
            // stored task still gets status 8.
            if (MelsavioApp.installedPackages.contains(packageName)) {
                status = 7;
            } else {
                status = dbZipTask.getStatus();
            }
        }

        // Listeners are set on every bind, before the look is chosen, so a recycled view never
        // keeps the previous row's handlers.
        setOnClickListener(submitProcessButton, layout, gameItem, status);

        if (dbZipTask == null) {
            submitProcessButton.a();
        } else {
            switch (status) {
                case 0:
                    submitProcessButton.e(getProgressPercent(dbZipTask));
                    break;
                case 1:
                    submitProcessButton.b();
                    break;
                case 2:
                // Statuses 2, 3, 4 and 6 all draw the same progress call; any other status, such
                // as 5, leaves the button as it last looked.
                case 3:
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

    private int getProgressPercent(DbZipTask zipTask) {
        long total = zipTask.getTotalBytes();
        long downloadedBytes = zipTask.getCurrBytes();
        // Multiplies before dividing so integer division keeps precision, in long arithmetic so
        // large files do not overflow; for example 512 of 2048 bytes gives 51200 / 2048 = 25, and
        // a total of 0 gives 0.
        return total > 0 ? (int) (downloadedBytes * 100 / total) : 0;
    }

    @Override
    public GameHeadRecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View gameView = LayoutInflater.from(context).inflate
                (R.layout.fragment_main_game_head_item, parent, false);
        GameHeadRecyclerViewHolder holder = new GameHeadRecyclerViewHolder(gameView, context);
        return holder;
    }

    @Override
    public void onBindItemViewHolder(GameHeadRecyclerViewHolder holder, int position) {
        final GameHeaderRecommandsItem gameHeaderRecommandsItem = getItem(position);
        if (gameHeaderRecommandsItem != null) {
            // The large cover is preferred; an empty one falls back to the normal cover URL.
            String imgUrl = gameHeaderRecommandsItem.getLargeCoverUrl();
            if(DataTypeUtils.isEmpty(imgUrl)) {
                imgUrl = gameHeaderRecommandsItem.getCoverUrl();
            }
            ImageRequest imageRequest = new ImageRequest(imgUrl, iconHeight, "/melsavio/cache/lrucache");
            AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                    .setImageRequest(imageRequest)
                    .setTapToRetryEnabled(false)
                    .setAutoPlayAnimations(true)
                    .build();
            holder.coverView.setController(controller);
            holder.titleView.setText(gameHeaderRecommandsItem.getTitle());
            holder.typeView.setText(gameHeaderRecommandsItem.getGameType());
            holder.sizeView.setText(DataTypeUtils.formatFileSize(gameHeaderRecommandsItem.getSize()));

            // The package name comes from the recommendation item, and the installed check in
            // bindProgressButton uses it.
            bindProgressButton(holder.downloadButton, holder.layout, getGameItem(gameHeaderRecommandsItem),
                    gameHeaderRecommandsItem.getAppPackageName());
        }
    }


    public void onZipTaskUpdated(DbZipTask dbZipTask) {
        // Maps the zip task back to its game; an update for a task with no game record is ignored
        // entirely.
        DbGameTaskInfo gameTask = gameTaskDbHelper.getGameTaskByTaskId(dbZipTask.getTaskId());
        if (gameTask != null) {
            String gameId = gameTask.getGameId();
            // A null or non-numeric game id makes parseInt throw, and the update then ends without
            // changing the map or refreshing rows.
            try {
                taskMap.put(Integer.parseInt(gameId), dbZipTask);
            } catch (NumberFormatException e) {
                return;
            }

            // Only a LinearLayoutManager gives the visible range; without one the map is still
            // updated, so the next bind shows the new state.
            if (recyclerView == null
                    || recyclerView.getLayoutManager() == null
                    || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
                return;

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                GameHeaderRecommandsItem item = getItem(i);
                // A null item ends the scan, so later visible rows are not checked.
                if (item == null)
                    return;
                // Compares as strings, so game id "42" matches app id 42.
                if (gameTask.getGameId().equals("" + item.getAppId())) {
                    refreshItem(i);
                }
            }
        }
    }


    /**
     * A null header is ignored and the current items stay.
     */
    public void setHeader(GameHeader header) {
        if(header != null) {
            List<GameHeaderRecommandsItem> items = header.getRecommandsItemList();
            setData(items);
        }
    }
}
