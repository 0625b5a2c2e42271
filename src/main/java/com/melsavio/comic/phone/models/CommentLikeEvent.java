package com.melsavio.comic.phone.models;

/**
 * Posted when a comment is liked on the reply page, so the comment list refreshes that row.
 */
public class CommentLikeEvent {
    private final int position;
    private final int objectId;
    private final int commentId;

    public CommentLikeEvent(int position, int objectId, int commentId) {
        this.position = position;
        this.objectId = objectId;
        this.commentId = commentId;
    }

    public int getPosition() {
        return position;
    }

    public int getObjectId() {
        return objectId;
    }

    public int getCommentId() {
        return commentId;
    }
}
