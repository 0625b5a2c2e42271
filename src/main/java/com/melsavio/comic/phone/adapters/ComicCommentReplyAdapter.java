/*
 * Fills each row of a reply list from a ComicCommentReply: nickname, formatted time, a "V" level
 * badge for group users, and the prepared text layout. onCreateItemViewHolder and
 * onBindItemViewHolder delegate to inflateViewHolder and bindViewHolder, and every content row
 * reports view type 1.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.ComicCommentReplyViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.loader.entitys.ComicCommentReply;
import com.melsavio.loader.entitys.U17StaticLayout;
import com.melsavio.utils.StringUtil;

public class ComicCommentReplyAdapter extends HFRecyclerViewAdapter<ComicCommentReply ,ComicCommentReplyViewHolder> {

    public ComicCommentReplyAdapter(Context context) {
        super(context);
    }

    public ComicCommentReplyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the RecyclerView attaches the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.comment_reply_recycler_item,parent,false);

        return new ComicCommentReplyViewHolder(context, v);
    }

    /**
     * A null item returns early and leaves the holder's old values. Otherwise each view's text or
     * visibility is set, because holders are recycled.
     */
    public void bindViewHolder(ComicCommentReplyViewHolder comicCommentReplyViewHolder, final int position) {
        ComicCommentReply comicCommentReply = getItem(position);

        if (comicCommentReply == null) return;

        comicCommentReplyViewHolder.nameText.setText(comicCommentReply.getNickName());  //set user's name
        String time = comicCommentReply.getCreateTime();   // set time
        comicCommentReplyViewHolder.timeText.setText(StringUtil.formatDateFromSeconds(time));


        // A reply whose group flag is "1" shows "V" plus its level, so level 2 gives "V2"; any
        // other value hides the badge.
        if(comicCommentReply.getGroupUser().equals("1")) {

            comicCommentReplyViewHolder.levelText.setVisibility(View.VISIBLE);
            int i = comicCommentReply.getComicCommentLevel().getLevel();

            comicCommentReplyViewHolder.levelText.setText("V"+i);
        } else {
            comicCommentReplyViewHolder.levelText.setVisibility(View.GONE);
        }

        U17StaticLayout staticLayout= comicCommentReply.getStaticLayout();  //set comment content

        // A null layout hides the content view.
        if (staticLayout!=null){
            comicCommentReplyViewHolder.contentLayout.setVisibility(View.VISIBLE);
            comicCommentReplyViewHolder.contentLayout.setLayout(staticLayout);
            comicCommentReplyViewHolder.contentLayout.invalidate();
        } else {
            comicCommentReplyViewHolder.contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A single content view type, so all reply rows share one holder pool.
     */
    @Override
    public int getContentItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindItemViewHolder(ComicCommentReplyViewHolder viewHolder, int position) {
        bindViewHolder(viewHolder, position);
    }

    @Override
    public ComicCommentReplyViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

}
