/*
 * Looks up every view of a floor comment once: the author and content part, the like and gift
 * part, two reply previews with their containers, and the view-all footer. The last five fields
 * are second names for views already found, assigned after the lookups so code written against
 * either set of names reaches the same widgets. Ids missing from a layout leave their fields null.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.custom_ui.StaticLayoutView;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * One floor comment with up to two reply previews. The reply page shows the same row as its
 * header; the *View fields there name the same views as the list's fields.
 */
public class ComicCommentViewHolder extends RecyclerView.ViewHolder {
    /**
     * Stored as given by the caller for bind code; it is not taken from itemView.
     */
    public Context context;

    public U17DraweeView avatarView;
    public TextView nickNameText;
    public TextView levelText;
    public TextView timeText;
    public TextView replyButton;
    public TextView tvReport;
    public StaticLayoutView contentLayout;

    public View likeLayout;
    public ImageView likeIcon;
    public TextView likeCountText;
    public U17DraweeView giftImageView;
    public TextView giftCountText;

    /**
     * replyContainer wraps the first reply preview under the comment_reply_1 id; its children are
     * read below under the reply1 names.
     */
    public View replyContainer;
    public TextView reply1NameText;
    public TextView reply1LevelText;
    public TextView reply1TimeText;
    public StaticLayoutView reply1ContentLayout;

    /**
     * The second preview mirrors the first, with its own container and children under the
     * comment_reply_2 ids.
     */
    public View reply2Container;
    public TextView reply2NameText;
    public TextView reply2LevelText;
    public TextView reply2TimeText;
    public StaticLayoutView reply2ContentLayout;

    public View moreDivider;
    public TextView viewAllText;

    public TextView levelView;
    public TextView replyView;
    public ImageView likeIconView;
    public TextView giftCountView;
    public U17DraweeView giftView;

    public ComicCommentViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        avatarView = (U17DraweeView) itemView.findViewById(R.id.comment_avatar);
        nickNameText = (TextView) itemView.findViewById(R.id.comment_nickname);
        levelText = (TextView) itemView.findViewById(R.id.comment_level);
        timeText = (TextView) itemView.findViewById(R.id.comment_time);
        replyButton = (TextView) itemView.findViewById(R.id.comment_reply_button);
        tvReport = (TextView) itemView.findViewById(R.id.tvReport);
        contentLayout = (StaticLayoutView) itemView.findViewById(R.id.comment_content);

        likeLayout = itemView.findViewById(R.id.comment_like_layout);
        likeIcon = (ImageView) itemView.findViewById(R.id.comment_like_icon);
        likeCountText = (TextView) itemView.findViewById(R.id.comment_like_count);
        giftImageView = (U17DraweeView) itemView.findViewById(R.id.comment_gift_image);
        giftCountText = (TextView) itemView.findViewById(R.id.comment_gift_count);

        replyContainer = itemView.findViewById(R.id.comment_reply_1);
        reply1NameText = (TextView) itemView.findViewById(R.id.comment_reply_1_name);
        reply1LevelText = (TextView) itemView.findViewById(R.id.comment_reply_1_level);
        reply1TimeText = (TextView) itemView.findViewById(R.id.comment_reply_1_time);
        reply1ContentLayout = (StaticLayoutView) itemView.findViewById(R.id.comment_reply_1_content);

        reply2Container = itemView.findViewById(R.id.comment_reply_2);
        reply2NameText = (TextView) itemView.findViewById(R.id.comment_reply_2_name);
        reply2LevelText = (TextView) itemView.findViewById(R.id.comment_reply_2_level);
        reply2TimeText = (TextView) itemView.findViewById(R.id.comment_reply_2_time);
        reply2ContentLayout = (StaticLayoutView) itemView.findViewById(R.id.comment_reply_2_content);

        // The divider and the "view all" text are separate views found by id.
        moreDivider = itemView.findViewById(R.id.comment_more_divider);
        viewAllText = (TextView) itemView.findViewById(R.id.comment_more);

        // These aliases must come after the lookups above; placed earlier, they would copy null.
        // They point to the same objects, so if a field above is later reassigned, its alias keeps
        // the old view unless both are updated together.
        levelView = levelText;
        replyView = replyButton;
        likeIconView = likeIcon;
        giftCountView = giftCountText;
        giftView = giftImageView;
    }
}
