/*
 * Holds only a comment id, fixed at construction and read back through its getter.
 */
package com.melsavio.loader.entitys;

public class CommentLikeOffLineItem {
    private int commentId;

    public CommentLikeOffLineItem(int commentId) {
        this.commentId = commentId;
    }

    public int getCommentId() {
        return commentId;
    }
}
