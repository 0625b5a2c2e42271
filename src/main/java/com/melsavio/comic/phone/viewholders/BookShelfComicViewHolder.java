/*
 * Caches the six child views of a bookshelf favourite cell when it is built and exposes them
 * through getters, so adapters can bind without repeated lookups. BookShelfComicHistoryHolder
 * extends it, so these lookups also run on history rows.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * Bookshelf favourite cell. It wraps a FavouriteComicView and finds the children by the ids that
 * view gives them; in a view without them the getters return null.
 */
public class BookShelfComicViewHolder extends RecyclerView.ViewHolder {
    private U17DraweeView coverView;
    private View updateMarkView;
    private ImageView deleteMarkView;
    private ImageView tagImageView;
    private TextView nameView;
    private TextView chapterView;

    public BookShelfComicViewHolder(View itemView) {
        super(itemView);

        coverView = (U17DraweeView) itemView.findViewById(R.id.iv_item_bookshelf_recycler_cover);
        // The update mark is kept as a plain View, so any widget type under this id fits. The
        // other fields are cast and would throw ClassCastException if their id named a different
        // widget type.
        updateMarkView = itemView.findViewById(R.id.iv_item_bookshelf_recycler_corner);
        deleteMarkView = (ImageView) itemView.findViewById(R.id.iv_item_bookshelf_recycler_delete_image);
        tagImageView = (ImageView) itemView.findViewById(R.id.iv_item_bookshelf_recycler_vip);
        nameView = (TextView) itemView.findViewById(R.id.tv_item_bookshelf_recycler_name);
        chapterView = (TextView) itemView.findViewById(R.id.tv_item_bookshelf_recycler_record);
    }

    public U17DraweeView getCoverView() {
        return coverView;
    }

    public View getUpdateMarkView() {
        return updateMarkView;
    }

    public ImageView getDeleteMarkView() {
        return deleteMarkView;
    }

    public ImageView getTagImageView() {
        return tagImageView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getChapterView() {
        return chapterView;
    }
}
