package com.melsavio.comic.phone.models;

import com.melsavio.loader.entitys.ReplyItemRD;

/**
 * Posted after a new reply to a comment was sent. The subscribers read the same data under two
 * sets of names (comic id / object id, reply / reply item, position / comment position).
 */
public class NewReplyEvent {
    private final ReplyItemRD reply;
    private final int commentPosition;
    private final int objectId;
    private final int commentId;

    public NewReplyEvent(ReplyItemRD reply, int commentPosition, int objectId, int commentId) {
        this.reply = reply;
        this.commentPosition = commentPosition;
        this.objectId = objectId;
        this.commentId = commentId;
    }

    public ReplyItemRD getReplyItemRD() {
        return reply;
    }

    public ReplyItemRD getReply() {
        return reply;
    }

    public int getCommentPosition() {
        return commentPosition;
    }

    public int getPosition() {
        return commentPosition;
    }

    public int getObjectId() {
        return objectId;
    }

    public int getComicId() {
        return objectId;
    }

    public int getCommentId() {
        return commentId;
    }
}
