/*
 * Lists a comic's chapters for download selection, one checkbox row per chapter. Selection state
 * comes from the inherited selectStateMap: 2 means selected, 3 or no entry means the row cannot be
 * toggled, and any other value means selectable but unselected. Per-chapter server data given
 * through setRealtimeChapters drives the availability and paid icons. A chapter whose realtime
 * isView is 3 turns a tap into a network lookup that ends in a FrozenUserDialog instead of a
 * selection change. Numbered labels follow the inherited sort mode.
 */
package com.melsavio.comic.phone.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.dialog.FrozenUserDialog;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.models.FrozenDayData;
import com.melsavio.utils.SoundPoolManager;

import java.util.HashMap;
import java.util.List;

public class SelectChaptersAdapter extends BaseSelectableAdapter<ComicStaticChapter, SelectChaptersAdapter.ChapterViewHolder> {
    private static final String TAG = SelectChaptersAdapter.class.getSimpleName();
    /**
     * Kept so that repeated taps do not stack a second dialog over one that is still showing.
     */
    private FrozenUserDialog frozenDialog;


    /**
     * Only ever called with true here, when a non-selectable row is bound with its bottom-right
     * icon visible.
     */
    public interface HasDownloadListener {
        void onDownloadStateChanged(boolean isDeAble);
    }

    private BaseActivity activity;

    public SelectChaptersAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        // Field initializers run before this line, so this assignment replaces the empty default
        // of indexFormat.
        indexFormat = activity.getString(R.string.download_chapter_index_formatter);
    }

    /**
     * A positive day count builds the dialog with that count; zero or a negative value, including
     * the -1 used on load errors, builds it without one. Nothing happens while the current dialog
     * is still showing.
     */
    private void notifyListener(int days) {
        if (frozenDialog == null || !frozenDialog.isShowing()) {
            if (days <= 0) {
                frozenDialog = new FrozenUserDialog(activity);
            } else {
                frozenDialog = new FrozenUserDialog(activity, days);
            }
            frozenDialog.show();
        }
    }

    private void updateSelectState() {
        // On error the dialog opens with no day count, and on success it opens with the returned
        // day. A null payload shows nothing.
        String freezeDayUrl =U17NetCfg.getFreezeDayUrl(activity);
        GsonVolleyLoaderFactory.createObjectLoader(activity, freezeDayUrl, FrozenDayData.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<FrozenDayData>() {
                    @Override
                    public void onError(int errorType, String errorMsg) {
                        notifyListener(-1);
                    }

                    @Override
                    public void onSuccess(FrozenDayData data) {
                        if(data != null){
                            notifyListener(data.getDay());
                        }
                    }
                }, SelectChaptersAdapter.this);
    }

    @Override
    public ChapterViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.item_select_chapter, parent, false);
        return new ChapterViewHolder(view);
    }

    /**
     * Keyed by the chapter id turned into a String, so every lookup must build its key the same
     * way, with chapterId + "".
     */
    private HashMap<String, ComicRealtimeChapter> realtimeChapters = new HashMap<>();
    private HasDownloadListener downloadListener;
    private HashMap<String, DbChapterTaskInfo> downloadTaskInfos = new HashMap<>();

    private String indexFormat = "";

    /**
     * Turns a chapter's position into a 1-based label. Sort mode 0 counts from the top, and any
     * other mode counts from the bottom. With 10 items and the chapter at index 2, mode 0 gives 3
     * and other modes give 8. An empty list or a chapter not in the list gives an empty string.
     */
    public String getChapterIndexLabel(ComicStaticChapter chapter) {
        if (isEmpty()) {
            return "";
        }
        int index = indexOf(chapter);
        if (index == -1) {
            return "";
        }

        if (sortMode == 0) {
            index = index + 1;
        } else {
            index = getItemCount() - index;
        }
        return String.format(indexFormat, index);
    }

    @Override
    public void onBindItemViewHolder(final ChapterViewHolder holder, int position) {

        final ComicStaticChapter chapter = getItem(position);
        if (chapter == null) {
            return;
        }
        holder.checkBox.setText(chapter.getName() == null ? "" : chapter.getName());
        final ComicRealtimeChapter comicRealtimeChapter = realtimeChapters.get(chapter.getChapterId() + "");
        final Integer mChapterState = selectStateMap.get(chapter);
        // A missing entry is treated like state 3: the row is unchecked and disabled. The
        // bottom-right icon shows when realtime data is missing or its isView is 1, and the
        // listener is told on each such bind.
        if (mChapterState == null || mChapterState == 3) {
            holder.checkBox.setChecked(false);
            holder.checkBox.setEnabled(false);
            holder.itemView.setClickable(true);
            holder.itemView.setEnabled(false);
            if (comicRealtimeChapter == null || comicRealtimeChapter.getIsView() == 1) {
                holder.rightBottomIcon.setVisibility(View.VISIBLE);
                if (downloadListener != null) {
                    downloadListener.onDownloadStateChanged(true);
                }
            } else {
                holder.rightBottomIcon.setVisibility(View.GONE);
            }

        } else if (mChapterState == 2) {
            // State 2: the row is selected and can be toggled; the icon is hidden but keeps its
            // space.
            holder.checkBox.setChecked(true);
            holder.checkBox.setEnabled(true);
            holder.itemView.setClickable(true);
            holder.itemView.setEnabled(true);
            holder.rightBottomIcon.setVisibility(View.INVISIBLE);
        } else {
            // Any other state: the row can be selected but is not selected yet.
            holder.checkBox.setChecked(false);
            holder.checkBox.setEnabled(true);
            holder.itemView.setClickable(true);
            holder.itemView.setEnabled(true);
            holder.rightBottomIcon.setVisibility(View.GONE);
        }

        if (chapter.getIsNew() == 1) { //是否是最新
            holder.rightTopIcon.setVisibility(View.VISIBLE);
            holder.rightTopIcon.setImageResource(R.mipmap.comic_detail_chapter_new);
        } else {
            holder.rightTopIcon.setVisibility(View.GONE);
        }

        // Type 2 chapters show a pay or paid badge from the realtime buy value: -1 or 0 shows pay,
        // 1 or 5 shows paid, and other values set no image. Without realtime data the pay badge
        // shows. Type 3 shows the vip badge, and types 0 and 1 hide the badge.
        switch (chapter.getType()) {
            case 0:
            case 1:
                holder.leftTopIcon.setVisibility(View.GONE);
                break;
            case 2:
                holder.leftTopIcon.setVisibility(View.VISIBLE);
                if (comicRealtimeChapter != null) {
                    if (comicRealtimeChapter.getBuyed() == -1 || comicRealtimeChapter.getBuyed() == 0) {
                        holder.leftTopIcon.setImageResource(R.mipmap.detail_chapter_pay);
                    } else if (comicRealtimeChapter.getBuyed() == 1 || comicRealtimeChapter.getBuyed() == 5) {
                        holder.leftTopIcon.setImageResource(R.mipmap.detail_chapter_paid);
                    }

                } else {
                    holder.leftTopIcon.setImageResource(R.mipmap.detail_chapter_pay);
                }
                break;
            case 3:// vip
                holder.leftTopIcon.setVisibility(View.VISIBLE);
                holder.leftTopIcon.setImageResource(R.mipmap.detail_chapter_vip);
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(SelectChaptersAdapter.this.mContext);
                // Read again at tap time rather than reusing the bound value, so realtime data
                // replaced after binding is used.
                final ComicRealtimeChapter comicRealtimeChapter = realtimeChapters.get(chapter.getChapterId() + "");
                if (comicRealtimeChapter != null && comicRealtimeChapter.getIsView() == 3) {
                    // send request
                    updateSelectState();
                    return;
                }

                if (!holder.checkBox.isChecked()) {
                    setSelected(chapter, true);
                    holder.checkBox.setChecked(true);
                } else {
                    // mChapterState is the value captured when this row was bound, not re-read
                    // when it is tapped.
                    if (mChapterState == 3) { // 已下载
                        activity.showToast("本章已下载╮(╯▽╰)╭");
                    } else {
                        setSelected(chapter, false);
                        holder.checkBox.setChecked(false);
                    }
                }
            }
        });
    }

    public void setDownloadListener(HasDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * Rebuilds the map from scratch, so a null or empty list leaves it empty, and every type 2
     * chapter then shows the pay badge. A later entry with the same chapter id replaces an earlier
     * one. refreshData then redraws the rows against the new map.
     */
    public void setRealtimeChapters(final List<ComicRealtimeChapter> realtimeChapters1) {
        realtimeChapters.clear();
        if (!DataTypeUtils.isEmpty(realtimeChapters1)) {
            for (ComicRealtimeChapter comicRealtimeChapter : realtimeChapters1) {
                realtimeChapters.put(comicRealtimeChapter.getChapterId() + "", comicRealtimeChapter);
            }
        }
        refreshData();
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView leftTopIcon;
        ImageView rightBottomIcon;
        ImageView rightTopIcon;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.id_select_download_chapter);
            leftTopIcon = (ImageView) itemView.findViewById(R.id.id_chapter_left_top_icon);
            rightBottomIcon = (ImageView) itemView.findViewById(R.id.id_chapter_right_bottom_icon);
            rightTopIcon = (ImageView) itemView.findViewById(R.id.id_chapter_right_top_icon);
        }
    }
}
