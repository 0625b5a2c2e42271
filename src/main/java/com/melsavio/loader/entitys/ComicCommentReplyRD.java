/*
 * Wraps one page of replies for the paging base class. getList returns the list parsed from
 * "replyList" and getDataPage returns page, while hasMore and getServerNextPage tell the caller
 * whether to load more and which page comes next.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ComicCommentReplyRD extends RecyclerViewReturnData<ComicCommentReply> implements Serializable {
    @SerializedName("replyList")
    private List<ComicCommentReply> comicCommentReplyList;
    private boolean hasMore;
    private String replyCount;
    /**
     * Both counters default to -1, and that value stays if the JSON leaves them out.
     */
    private int page = -1;
    private int serverNextPage = -1;

    public List<ComicCommentReply> getComicCommentReplyList() {
        return comicCommentReplyList;
    }

    @Override
    public int getDataPage() {
        return page;
    }

    @Override
    public List<ComicCommentReply> getList() {
        // Returns the field directly, so it is null when the response has no "replyList".
        return comicCommentReplyList;
    }

    public String getReplyCount() {
        return replyCount;
    }

    @Override
    public int getServerNextPage() {
        return serverNextPage;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Duplicates hasMore() for bean-style access.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    public void setComicCommentReplyList(List<ComicCommentReply> comicCommentReplyList) {
        this.comicCommentReplyList = comicCommentReplyList;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public void setServerNextPage(int serverNextPage) {
        this.serverNextPage = serverNextPage;
    }
}
