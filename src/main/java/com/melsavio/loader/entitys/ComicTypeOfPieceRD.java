/*
 * One page of piece entries for the paging base class. getList returns the comics list, and
 * hasMore and getDataPage read the parsed flag and page.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class ComicTypeOfPieceRD extends RecyclerViewReturnData<ComicTypeOfPieceItem> {
    private List<ComicTypeOfPieceItem> comics;
    private boolean hasMore;
    private int page;

    public List<ComicTypeOfPieceItem> getComics() {
        return comics;
    }

    @Override
    public int getDataPage() {
        return page;
    }

    @Override
    public List getList() {
        return getComics();
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
