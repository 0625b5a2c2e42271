/*
 * Holds one page of ranking items plus a header list. The paging base class gets the items through
 * getList and the headers through getRecyclerHead.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class ComicSignRD extends RecyclerViewReturnData<ComicTypeOfSignRankingItem> {
    private List<ComicTypeOfSignRankingItem> comics;
    private boolean hasMore;
    private List<BaseComicItem> headers;
    /**
     * Has no initializer, so a missing page reads as 0.
     */
    private int page;

    public List<ComicTypeOfSignRankingItem> getComics() {
        return comics;
    }

    public List<BaseComicItem> getHeader() {
        return headers;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Writes the same field that getRecyclerHead returns.
     */
    public void setHeader(List<BaseComicItem> headers) {
        this.headers = headers;
    }

    @Override
    public int getDataPage() {
        return page;
    }

    @Override
    public List<ComicTypeOfSignRankingItem> getList() {
        return getComics();
    }

    @Override
    public Object getRecyclerHead() {
        return headers;
    }

    @Override
    public boolean hasMore() {
        return isHasMore();
    }
}
