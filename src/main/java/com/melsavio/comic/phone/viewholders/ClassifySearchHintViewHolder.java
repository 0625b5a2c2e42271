/*
 * Caches the single TextView of a search suggestion line, found once by id, so the adapter only
 * needs to set its text.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;

/**
 * One search suggestion line.
 */
public class ClassifySearchHintViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;

    public ClassifySearchHintViewHolder(View itemView) {
        super(itemView);

        nameView = (TextView) itemView.findViewById(R.id.classify_search_hint_name);
    }
}
