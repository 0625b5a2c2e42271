/*
 * Extends the favourite-cell holder so that history rows can be passed wherever that type is
 * expected, and adds lookups for the history row's own views. Every view is found once in the
 * constructor and exposed through getters. The holder itself binds nothing.
 */
package com.melsavio.comic.phone.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * Bookshelf history row. It wraps a ReadRecordView and finds the children by the ids that view
 * gives them.
 */
public class BookShelfComicHistoryHolder extends BookShelfComicViewHolder {
    private U17DraweeView historyCoverView;
    private TextView comicNameView;
    private TextView extraView;
    private TextView updatedTagView;
    private TextView readChapterView;
    private TextView updateChapterView;
    private TextView updateTimeView;
    private TextView continueReadView;
    private CheckBox checkBox;

    public BookShelfComicHistoryHolder(View itemView) {
        // The base constructor runs first and looks up the favourite cell's ids. Where the history
        // view lacks them, those inherited getters return null, and history code relies on the
        // getters below.
        super(itemView);

        // Each lookup yields null if the wrapped view gives no child this id.
        historyCoverView = (U17DraweeView) itemView.findViewById(R.id.id_comic_cover);
        comicNameView = (TextView) itemView.findViewById(R.id.id_comic_name);
        // The extra label is found under the tvIsVip id, not under a history-specific one.
        extraView = (TextView) itemView.findViewById(R.id.tvIsVip);
        updatedTagView = (TextView) itemView.findViewById(R.id.id_comic_update_tag);
        readChapterView = (TextView) itemView.findViewById(R.id.id_comic_read_chapter);
        updateChapterView = (TextView) itemView.findViewById(R.id.id_comic_update_chapter);
        updateTimeView = (TextView) itemView.findViewById(R.id.id_comic_update_time);
        continueReadView = (TextView) itemView.findViewById(R.id.id_comic_history_continue_read);
        // The checkbox comes from the row's delete id; its checked state is left to the adapter.
        checkBox = (CheckBox) itemView.findViewById(R.id.id_comic_history_delete_cb);
    }

    public U17DraweeView getHistoryCoverView() {
        return historyCoverView;
    }

    public TextView getComicNameView() {
        return comicNameView;
    }

    public TextView getExtraView() {
        return extraView;
    }

    public TextView getUpdatedTagView() {
        return updatedTagView;
    }

    public TextView getReadChapterView() {
        return readChapterView;
    }

    public TextView getUpdateChapterView() {
        return updateChapterView;
    }

    public TextView getUpdateTimeView() {
        return updateTimeView;
    }

    public TextView getContinueReadView() {
        return continueReadView;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }
}
