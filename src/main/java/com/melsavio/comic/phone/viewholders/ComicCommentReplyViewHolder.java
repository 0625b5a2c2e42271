/*
 * Holds the name, level, time and content views of one reply, found once by id, together with the
 * context passed in by the adapter.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.custom_ui.StaticLayoutView;

/**
 * One reply of the reply page: name, level, time and the prebuilt text layout.
 */
public class ComicCommentReplyViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    public TextView nameText;
    public TextView levelText;
    public TextView timeText;
    public StaticLayoutView contentLayout;

    public ComicCommentReplyViewHolder(Context context, View itemView) {
        super(itemView);
        // The context is stored as given by the caller and is public for the bind code; it is not
        // taken from itemView.
        this.context = context;

        nameText = (TextView) itemView.findViewById(R.id.comment_reply_name);
        levelText = (TextView) itemView.findViewById(R.id.comment_reply_level);
        timeText = (TextView) itemView.findViewById(R.id.comment_reply_time);
        // The content view is a StaticLayoutView, so bind code hands it a prebuilt text layout
        // rather than plain text.
        contentLayout = (StaticLayoutView) itemView.findViewById(R.id.comment_reply_content);
    }
}
