/*
 * Shows cached comic download tasks in a header/footer RecyclerView list, with one row per comic
 * keyed by comicId. setItems replaces the list and rebuilds comicInfoMap. updateOrAddItem merges a
 * progress update into the matching row or appends a new one, and drops rows whose download data
 * is gone. Each bound row shows the name, a status and progress line from buildProgressText, the
 * total size and the cover. Tapping a row opens DownloadDetailActivity, and deletes go through one
 * reused confirm dialog to the OnComicDeleteListener. release drops the dialog and the delete
 * listener.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.DownloadDetailActivity;
import com.melsavio.comic.phone.dialog.ComicDeleteConfirmDialog;
import com.melsavio.comic.phone.viewholders.ComicInfoTaskViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.dao4download.DbComicInfo;
import com.melsavio.downloader.DownloadManager;
import com.melsavio.downloader.File.DownloadEntityHandler;
import com.melsavio.downloader.db.ComicInfoDbHelper;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

import java.util.HashMap;
import java.util.List;

/**
 * 已缓存漫画任务Adapter
 */
public class ComicInfoTaskAdapter extends HFRecyclerViewAdapter<DbComicInfo, ComicInfoTaskViewHolder> {

    /**
     * Mirrors the adapter's list so that an update can find the shown row for a comicId. setItems,
     * updateOrAddItem and removeItem keep the map and the list in step.
     */
    private HashMap<Long, DbComicInfo> comicInfoMap = new HashMap<>(); // 以comicId为key的集合
    private boolean editMode; // 是否为编辑模式
    private boolean allSelected; // 是否已全选
    private DownloadEntityHandler downloadHandler; // 下载处理器
    /**
     * Replaced in the constructor by the default rank cover height dimension, then passed as the
     * size of every cover ImageRequest.
     */
    private int coverHeight = -1; // 封面图片高度
    /**
     * Static, so each constructor call replaces the array for all instances with the strings from
     * that context's resources. buildProgressText reads indexes 0 to 3.
     */
    private static String[] statusTexts; // 漫画下载状态描述
    /**
     * Status text, then the loaded and total chapter counts, so "7/10" follows the status word
     * with no space between them.
     */
    private static final String progressFormat = "%s%d/%d"; // 描述格式
    private static String[] ctrlTexts; // 下载控制描述
    private OnComicCtrlPannelListener ctrlPanelListener; // 漫画下载控制事件监听器
    private OnComicDeleteListener deleteListener; // 漫画删除事件监听器
    /**
     * Created on the first delete tap and then reused, with its message and position refreshed for
     * each row.
     */
    private ComicDeleteConfirmDialog deleteDialog; // 漫画删除确认对话框
    /**
     * updateOrAddItem uses it to check whether a comic still has a database record; setDbHelper
     * can swap it later.
     */
    private ComicInfoDbHelper dbHelper;

    public ComicInfoTaskAdapter(Context context, ComicInfoDbHelper dbHelper) {
        super(context);
        this.dbHelper = dbHelper;
        coverHeight = mContext.getResources().getDimensionPixelSize(R.dimen.rank_comic_cover_default_height);
        statusTexts = context.getResources().getStringArray(R.array.comic_download_status_array);
        ctrlTexts = context.getResources().getStringArray(R.array.comic_download_ctrl_array);
        downloadHandler = DownloadManager.getInstance().getEntityHandler();

    }

    public ComicInfoTaskViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_comic_info_task, parent, false);
        return new ComicInfoTaskViewHolder(itemView);
    }

    public void setOnComicCtrlPannelListener(OnComicCtrlPannelListener listener) {
        this.ctrlPanelListener = listener;
    }

    public void setOnComicDeleteListener(OnComicDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void bindItemView(final ComicInfoTaskViewHolder holder, final int position) {
        final DbComicInfo dbComicInfo = getItem(position);
        if (dbComicInfo == null) {
            return;
        }

        holder.getNameView().setText(dbComicInfo.getName());
        // Missing or unconvertible values fall back to 0, so the progress text and the size are
        // still built.
        int status = DataTypeUtils.toInt(dbComicInfo.getStatus(), 0);
        int loadingTaskSize = DataTypeUtils.toInt(dbComicInfo.getLoadingTaskSize(), 0);
        int loadedTaskSize = DataTypeUtils.toInt(dbComicInfo.getLoadedTaskSize(), 0);
        long loadingBytes = DataTypeUtils.toLong(dbComicInfo.getLoadingBytes(), 0L);
        long loadedBytes = DataTypeUtils.toLong(dbComicInfo.getLoadedBytes(), 0L);
        holder.getStatusView().setText(buildProgressText(status, loadingTaskSize, loadedTaskSize));
        // The size shown is finished bytes plus in-progress bytes, formatted as one string.
        String totalSize = ContextUtil.formatFileSize(loadedBytes + loadingBytes);
        holder.getSizeView().setText(String.format("%s", totalSize));
        // 设置漫画图标
        ImageRequest imageRequest = new ImageRequest(dbComicInfo.getCover(), coverHeight
                , "/melsavio/download/cover");

        // Tap-to-retry is off and animated covers play on their own.
        AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                .setImageRequest(imageRequest)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .build();
        holder.getCoverView().setController(controller);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(mContext);
                // 调转到章节详情
                Intent intent = new Intent(mContext, DownloadDetailActivity.class);
                // DownloadDetailActivity receives the comic id, the name and a "download" origin
                // marker as extras.
                intent.putExtra("comic_id", dbComicInfo.getComicId());
                intent.putExtra("comic_name", dbComicInfo.getName());
                intent.putExtra("from", "download");
                mContext.startActivity(intent);
            }
        });


        holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(mContext);
                // 展示删除确认窗口并删除
                if (deleteDialog == null) {
                    // The dialog hands the position back on confirm, and the item is looked up
                    // then. So this callback, built only once, still reaches whichever row the
                    // last setPosition chose.
                    deleteDialog = new ComicDeleteConfirmDialog(mContext
                            , "删除《" + dbComicInfo.getName() + "》准备完成，请指示。", position
                            , new ComicDeleteConfirmDialog.ComicDeleteSureListener() {
                        @Override
                        public void onDeleteSure(int position) {
                            if (deleteListener != null) {
                                deleteListener.onComicDelete(getItem(position));
                            }
                        }
                    });
                } else {
                    // Reuse path: retarget the existing dialog at this row's name and position
                    // before showing it.
                    deleteDialog.setMessage("删除《" + dbComicInfo.getName() + "》准备完成，请指示。");
                    deleteDialog.setPosition(position);
                }

                deleteDialog.show();
            }
        });

    }

    /**
     * 构建进度提示文字
     */
    private String buildProgressText(int status, int loadingTaskSize, int loadedTaskSize) {
        // The total is finished plus pending. For example, 7 loaded and 3 loading gives 10.
        int totalTaskSize = loadedTaskSize + loadingTaskSize;
        String progressText;
        // Status codes map to text indexes as 1→3, 2→2, 4→1, and any other code, 0 included, →0.
        // For example, status 4 with 2 loaded and 5 loading gives statusTexts[1] followed by
        // "2/7".
        switch (status) {
            case 1:
                progressText = String.format(progressFormat, statusTexts[3], loadedTaskSize, totalTaskSize);
                break;
            case 2:
                progressText = String.format(progressFormat, statusTexts[2], loadedTaskSize, totalTaskSize);
                break;
            case 4:
                progressText = String.format(progressFormat, statusTexts[1], loadedTaskSize, totalTaskSize);
                break;
            default:
                progressText = String.format(progressFormat, statusTexts[0], loadedTaskSize, totalTaskSize);
                break;
        }

        return progressText;
    }

    /**
     * 更新漫画下载控制按钮
     */
    private void updateCtrlButton(ImageView ctrlView, TextView textView, LinearLayout layout
            , final DbComicInfo dbComicInfo) {
        // Status 1 disables the panel. Statuses 2 and 4 (running, waiting) offer pause, and 0
        // (paused) offers start. Any other status leaves the icon, text and listener from the
        // previous binding.
        int status = dbComicInfo.getStatus();
        if (status == 1) {
            ctrlView.setImageResource(R.mipmap.icon_download_chapter_complete);
            textView.setText("已完成");
            // The panel is made unclickable, but no listener is removed here.
            layout.setClickable(false);

        } else if (status == 2
                || status == 4) {
            ctrlView.setImageResource(R.mipmap.icon_download_chapter_pause);
            textView.setText("全部开始");
            layout.setClickable(true);
            // The new listener captures this row's dbComicInfo and replaces any listener left on a
            // recycled view.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(mContext);
                    if (ctrlPanelListener != null) {
                        ctrlPanelListener.onResumeClick(dbComicInfo);
                    }
                }
            });
        } else if (status == 0) {
            ctrlView.setImageResource(R.mipmap.icon_download_chapter_play);
            textView.setText("全部暂停");
            layout.setClickable(true);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(mContext);
                    if (ctrlPanelListener != null) {
                        ctrlPanelListener.onPauseClick(dbComicInfo);
                    }
                }
            });
        }
    }

    /**
     * 计算百分比
     */
    private int calcPercent(int total, int finished) {
        // Multiplies in int, then divides as float and truncates. With total 3 and finished 7 the
        // result is 700 / 10 = 70. The divisor is finished plus total, so total counts the
        // unfinished part.
        int per = (int) ((float) (finished * 100) / (finished + total));
        return per;
    }

    /**
     * 新增或更新漫画任务
     */
    public void updateOrAddItem(DbComicInfo dbComicInfo, long progress) {
        // Lookup is by comicId rather than by object, so a fresh object from an update merges into
        // the row already shown.
        DbComicInfo memComicInfo = comicInfoMap.get(dbComicInfo.getComicId());
        if (memComicInfo == null) {
            comicInfoMap.put(dbComicInfo.getComicId(), dbComicInfo);
            addItem(dbComicInfo);
        } else {
            // The map holds the same instance as the list, so copying these five fields into it
            // changes the list entry in place.
            memComicInfo.setStatus(dbComicInfo.getStatus());
            memComicInfo.setLoadingBytes(dbComicInfo.getLoadingBytes());
            memComicInfo.setLoadedTaskSize(dbComicInfo.getLoadedTaskSize());
            memComicInfo.setLoadedBytes(dbComicInfo.getLoadedBytes());
            memComicInfo.setLoadingTaskSize(dbComicInfo.getLoadingTaskSize());
        }

        // Runs for new and existing rows alike. A new comic with nothing loading and no database
        // record is added and removed in the same call.
        if (dbComicInfo.getLoadingBytes() <= 0 && dbHelper.getComicInfo(dbComicInfo.getComicId()) == null) {
            // 没有下载中的数据且已不在数据库中的漫画移除
            comicInfoMap.remove(dbComicInfo.getComicId());
            // The overridden removeItem also clears the map entry.
            removeItem(dbComicInfo);
        }

        // The whole list is redrawn on every update.
        notifyDataSetChanged();
    }

    public void setDbHelper(ComicInfoDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public void removeItem(DbComicInfo dbComicInfo) {
        // Keeps comicInfoMap in step with the list before the base class removes the row.
        comicInfoMap.remove(dbComicInfo.getComicId());
        super.removeItem(dbComicInfo);
    }

    @Override
    public void setItems(List<DbComicInfo> itemList) {
        super.setItems(itemList);
        // Rebuilt from scratch. If comicIds repeat, the map keeps the last one while the list
        // keeps all of them.
        comicInfoMap.clear();
        if (!DataTypeUtils.isEmpty(itemList)) {
            for (DbComicInfo mangaInfo : itemList) {
                comicInfoMap.put(mangaInfo.getComicId(), mangaInfo);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * True while the blank head view that the fragment adds as a spacer is set.
     */
    public boolean isEmptyViewEnabled() {
        return hasHeader();
    }

    /**
     * Drops the spacer head view, as the other bookshelf lists drop their spacer footer when the
     * flag is off.
     */
    public void showEmptyView() {
        headViewHolder = null;
        notifyDataSetChanged();
    }

    /**
     * 资源释放
     */
    public void release() {
        if (deleteDialog != null) {
            // populateContents is called before the reference is dropped, so the next delete tap
            // builds a new dialog. ctrlPanelListener is left set.
            deleteDialog.populateContents();
            deleteDialog = null;
        }

        deleteListener = null;
    }

    @Override
    public void onBindItemViewHolder(ComicInfoTaskViewHolder viewHolder, int position) {
        bindItemView(viewHolder, position);
    }

    @Override
    public ComicInfoTaskViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getContentItemViewType(int position) {
        // Every content row uses a single view type.
        return 1;
    }


    /**
     * 漫画下载控制事件监听器
     */
    public interface OnComicCtrlPannelListener {
        void onPauseClick(DbComicInfo dbMangaDownload);

        void onResumeClick(DbComicInfo dbMangaDownload);

    }

    /**
     * 漫画删除事件监听器
     */
    public interface OnComicDeleteListener {
        void onComicDelete(DbComicInfo dbMangaDownload);
    }
}
