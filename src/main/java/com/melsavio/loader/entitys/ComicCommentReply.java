/*
 * A comment reply that nests further replies of its own type under the "reply" key, so a reply
 * tree can be any depth. The shared comment fields come from ComicCommentCommon.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ComicCommentReply extends ComicCommentCommon implements Serializable {
    @SerializedName("reply")
    private List<ComicCommentReply> comicCommentReplyList;
    /**
     * The "total_reply" count is kept as a string, not a number.
     */
    @SerializedName("total_reply")
    private String totalReply;

    public List<ComicCommentReply> getComicCommentReplyList() {
        return comicCommentReplyList;
    }

    public String getTotalReply() {
        return totalReply;
    }

    public void setComicCommentReplyList(List<ComicCommentReply> comicCommentReplyList) {
        this.comicCommentReplyList = comicCommentReplyList;
    }

    public void setTotalReply(String totalReply) {
        this.totalReply = totalReply;
    }
}
