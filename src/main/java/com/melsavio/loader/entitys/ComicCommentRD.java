/*
 * Carries one page of comments and its paging state, and meets the paging contract of
 * RecyclerViewReturnData. getList hands back the list parsed from the "commentList" key and
 * getDataPage returns page. hasMore and getServerNextPage tell the caller whether to fetch again
 * and from which page. The setters let a caller fill in or correct these values after parsing.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ComicCommentRD extends RecyclerViewReturnData<ComicComment> implements Serializable {
    @SerializedName("commentList")
    private List<ComicComment> comicCommentList;
    /**
     * The count and the object id are kept as strings and default to "0" when the JSON leaves them
     * out.
     */
    private String commentCount = "0";
    private boolean hasMore;
    private String objectId = "0";
    /**
     * Both page counters start at -1, so a response that omits them reads as -1 rather than 0.
     */
    private int page = -1;
    private String objectType;
    private int serverNextPage = -1; //服务器返回的下一页
    private String pageCount;

    public List<ComicComment> getComicCommentList() {
        return comicCommentList;
    }

    public String getCommentCount() {
        return commentCount;
    }

    @Override
    public int getDataPage() {
        return page;
    }

    @Override
    public List<ComicComment> getList() {
        return getComicCommentList();
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public int getPage() {
        return page;
    }

    public String getPageCount() {
        return pageCount;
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
     * Returns the same field as hasMore(), so the override and this bean-style accessor always
     * agree.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    public void setComicCommentList(List<ComicComment> comicCommentList) {
        this.comicCommentList = comicCommentList;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setServerNextPage(int serverNextPage) {
        this.serverNextPage = serverNextPage;
    }

}
