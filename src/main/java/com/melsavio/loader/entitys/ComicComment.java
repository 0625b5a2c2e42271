/*
 * Top-level comic comment that adds its replies, read from the JSON key reply, and the reply total
 * from total_reply, kept as a String. The other comment fields come from ComicCommentCommon.
 * Because the class is Serializable, Java serialization also writes the reply list and needs its
 * elements to be serializable too.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ComicComment extends ComicCommentCommon implements Serializable{


    @SerializedName("reply")
    private List<ComicCommentReply> comicCommentReplyList;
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
