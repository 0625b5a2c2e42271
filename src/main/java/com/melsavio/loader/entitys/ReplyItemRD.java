/*
 * Response holding one reply, read from the replyItem key, plus counts of new comments and
 * replies; setters let callers build an instance locally.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReplyItemRD implements Serializable {
    private int newCommentCount;

    private int newReplyCount;

    /**
     * Because the class is Serializable, this field is serialized along with it, so a non-null
     * reply must also be Serializable or writing fails.
     */
    @SerializedName("replyItem")
    private ComicCommentReply comicCommentReply;

    public void setComicCommentReply(ComicCommentReply comicCommentReply) {
        this.comicCommentReply = comicCommentReply;
    }

    public void setNewCommentCount(int newCommentCount) {
        this.newCommentCount = newCommentCount;
    }

    public void setNewReplyCount(int newReplyCount) {
        this.newReplyCount = newReplyCount;
    }

    public int getNewCommentCount() {
        return newCommentCount;
    }

    public int getNewReplyCount() {
        return newReplyCount;
    }

    public ComicCommentReply getComicCommentReply() {
        return comicCommentReply;
    }
}
