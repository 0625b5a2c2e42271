/*
 * Decodes one page of the game list and exposes it through the RecyclerViewReturnData contract.
 * getList returns the itemList entries, getRecyclerHead returns the GameHeader, getDataPage
 * returns the page number, and hasMore reports whether another page follows.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @ClassName GameReturnData
 */

public class GameReturnData extends RecyclerViewReturnData<GameItem> {

    @SerializedName("itemList")
    private List<GameItem> gameItemList;
    /**
     * Matched by field name to the key gameheader. It is null when that key is absent.
     */
    private GameHeader gameheader;
    private int page;
    private boolean hasMore;


    @Override
    public int getDataPage() {
        return page;
    }

    public List<GameItem> getGameItemList() {
        return gameItemList;
    }

    @Override
    public List<GameItem> getList() {
        // Delegates to getGameItemList, so both methods return the same list instance.
        return getGameItemList();
    }

    @Override
    public Object getRecyclerHead() {
        return gameheader;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Reads the same flag as hasMore().
     */
    public boolean isHasMore() {
        return hasMore;
    }
}
