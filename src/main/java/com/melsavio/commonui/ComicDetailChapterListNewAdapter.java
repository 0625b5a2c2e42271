/*
 * Both setChapters and setStaticChapters copy the chapter list, and setRealtimeChapters indexes
 * realtime entries by chapter id. On each bind the adapter maps the cell position to a chapter,
 * looks up that chapter's realtime entry by id, and builds the tag, the name colour and the click
 * handler from the pair. setDescending and setShowCount do not notify the list, so a refresh call
 * must follow them.
 */
package com.melsavio.commonui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.utils.SoundPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of chapter cells for the comic detail, all-chapters and reader catalog pages. Chapters are
 * shown in list order or reversed; a show count limits the cells to the first ones. Realtime
 * chapter data (read, bought, viewable) decorates the cells when present. A tap opens the chapter
 * through the listener; the third argument is always false, so every open goes through the
 * chapter checks.
 */
public class ComicDetailChapterListNewAdapter extends RecyclerView.Adapter<ComicDetailChapterListNewAdapter.ChapterHolder> {

    private final Context context;
    /**
     * Each setStaticChapters call replaces this with a new copy, so later changes to the caller's
     * list do not reach the adapter.
     */
    private List<ComicStaticChapter> staticChapters = new ArrayList<ComicStaticChapter>();
    /**
     * Keyed by getChapterId; a chapter without an entry gets null on lookup and is drawn as unread
     * and not bought.
     */
    private final SparseArray<ComicRealtimeChapter> realtimeChapters = new SparseArray<ComicRealtimeChapter>();
    /**
     * Read by getChapter on every bind, so it can change without reloading the chapters.
     */
    private boolean descending;
    /**
     * Cells shown at most; 0 shows every chapter.
     */
    private int showCount;
    private OnChapterClickListener onChapterClickListener;

    public interface OnChapterClickListener {
        void onChapterClick(ComicStaticChapter staticChapter, ComicRealtimeChapter realtimeChapter, Boolean bypassState);
    }

    public ComicDetailChapterListNewAdapter(Context context) {
        this.context = context;
    }

    public void setOnChapterClickListener(OnChapterClickListener listener) {
        this.onChapterClickListener = listener;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    /**
     * Sets the chapters and their order and shows them.
     */
    public void setChapters(List<ComicStaticChapter> chapters, boolean descending) {
        this.descending = descending;
        setStaticChapters(chapters, true);
    }

    /**
     * Sets the chapters; they are shown at once when refresh is true, else on the next refresh.
     */
    public void setStaticChapters(List<ComicStaticChapter> chapters, boolean refresh) {
        // A null list becomes an empty one, so getItemCount returns 0.
        staticChapters = chapters == null ? new ArrayList<ComicStaticChapter>() : new ArrayList<ComicStaticChapter>(chapters);
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void setRealtimeChapters(List<ComicRealtimeChapter> chapters) {
        // Cleared first so entries from an earlier call do not linger; null items are skipped, and
        // for a repeated chapter id the last entry wins.
        realtimeChapters.clear();
        if (chapters != null) {
            for (ComicRealtimeChapter chapter : chapters) {
                if (chapter != null) {
                    realtimeChapters.put(chapter.getChapterId(), chapter);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void refreshRealtimeChapters(List<ComicRealtimeChapter> chapters) {
        setRealtimeChapters(chapters);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshChapters() {
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    private ComicStaticChapter getChapter(int position) {
        // Example: with 10 chapters and descending set, position 0 gives index 9 and position 2
        // gives index 7; with a show count of 3 the cells hold the last three chapters, newest
        // first.
        int index = descending ? staticChapters.size() - 1 - position : position;
        return staticChapters.get(index);
    }

    @Override
    public int getItemCount() {
        int size = staticChapters.size();
        // Example: a show count of 20 with 12 chapters gives 12 cells, and 5 gives 5; 0 or a
        // negative count shows all 12.
        return showCount > 0 ? Math.min(showCount, size) : size;
    }

    @Override
    public ChapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comic_chapter_list_new, parent, false);
        return new ChapterHolder(view);
    }

    @Override
    public void onBindViewHolder(ChapterHolder holder, int position) {
        final ComicStaticChapter chapter = getChapter(position);
        // Null when no realtime entry exists for this chapter id.
        final ComicRealtimeChapter realtime = realtimeChapters.get(chapter.getChapterId());
        holder.nameView.setText(chapter.getName());
        String tag = "";
        // The read state is checked before the type, so a read chapter shows the read tag even if
        // it is type 3 or 2; other types get no tag.
        if (realtime != null && realtime.getReadState() > 0) {
            tag = "已读";
        } else if (chapter.getType() == 3) {
            tag = "VIP";
        } else if (chapter.getType() == 2) {
            // Type 2 picks one of two tags, depending on whether getBuyed is above 0.
            tag = (realtime != null && realtime.getBuyed() > 0) ? "已购" : "付费";
        }
        holder.tagView.setText(tag);
        // GONE rather than INVISIBLE, so an empty tag takes up no space.
        holder.tagView.setVisibility(tag.length() == 0 ? View.GONE : View.VISIBLE);
        boolean read = realtime != null && realtime.getReadState() > 0;
        // Read chapters get a grey name, others a dark one; it is set on every bind because
        // holders are reused.
        holder.nameView.setTextColor(read ? 0xFF999999 : 0xFF333333);
        // The handler captures the chapter and realtime entry of this bind; a later notify rebinds
        // the cell and replaces it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sound plays even when no listener is set.
                SoundPoolManager.getInstance().play(context);
                if (onChapterClickListener != null) {
                    onChapterClickListener.onChapterClick(chapter, realtime, Boolean.FALSE);
                }
            }
        });
    }

    public static class ChapterHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView tagView;

        ChapterHolder(View itemView) {
            super(itemView);
            // Both ids must exist in item_comic_chapter_list_new, or binding fails on a null view.
            nameView = (TextView) itemView.findViewById(R.id.tv_chapter_list_new_name);
            tagView = (TextView) itemView.findViewById(R.id.tv_chapter_list_new_tag);
        }
    }
}
