/*
 * Returns a newly posted comment, parsed from "commentItem", together with a new-comment count
 * that the caller may overwrite.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentItemRD implements Serializable {
    @SerializedName("commentItem")
    private ComicComment comicComment;//新评论
    /**
     * Defaults to 0 when absent.
     */
    private int newCommentCount;//新评论数

    public ComicComment getComicComment() {
        return comicComment;
    }

    public int getNewCommentCount() {
        return newCommentCount;
    }

    public void setNewCommentCount(int newCommentCount) {
        this.newCommentCount = newCommentCount;
    }
}
