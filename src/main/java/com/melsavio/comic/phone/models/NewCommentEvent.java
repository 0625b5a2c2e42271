package com.melsavio.comic.phone.models;

import com.melsavio.loader.entitys.CommentItemRD;

/**
 * Posted after a new comment on a comic was sent.
 */
public class NewCommentEvent {
    private final CommentItemRD comment;
    private final int comicId;

    public NewCommentEvent(CommentItemRD comment, int comicId) {
        this.comment = comment;
        this.comicId = comicId;
    }

    public CommentItemRD getComment() {
        return comment;
    }

    public int getComicId() {
        return comicId;
    }
}
