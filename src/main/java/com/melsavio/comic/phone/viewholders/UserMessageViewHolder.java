/*
 * Keeps the views of one user message row, looked up once by id from the inflated row for the
 * adapter to fill.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * User message row: unread dot, sender, time, description and an optional cover.
 */
public class UserMessageViewHolder extends RecyclerView.ViewHolder {
    public View unreadPoint;
    public TextView senderNameText;
    public TextView timeText;
    public TextView descriptionText;
    public U17DraweeView coverImage;

    public UserMessageViewHolder(View itemView) {
        super(itemView);

        // unreadPoint stays an uncast View, so the layout may use any view type for the dot. A
        // missing id leaves its field null.
        unreadPoint = itemView.findViewById(R.id.user_message_unread_point);
        senderNameText = (TextView) itemView.findViewById(R.id.user_message_sender);
        timeText = (TextView) itemView.findViewById(R.id.user_message_time);
        descriptionText = (TextView) itemView.findViewById(R.id.user_message_description);
        coverImage = (U17DraweeView) itemView.findViewById(R.id.user_message_cover);
    }
}
