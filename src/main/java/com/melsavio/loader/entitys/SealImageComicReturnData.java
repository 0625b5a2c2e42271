/*
 * One page of sealed-image comics read from the comicList key, exposed through the
 * RecyclerViewReturnData contract.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SealImageComicReturnData extends RecyclerViewReturnData<SealImageComicItem> {
    private boolean hasMore;
    private int page;
    /**
     * Desc 封印仓库漫画列表
     */
    @SerializedName("comicList")
    private List<SealImageComicItem> sealImageComicItemList;

    @Override
    public int getDataPage() {
        return this.page;
    }

    @Override
    public List<SealImageComicItem> getList() {
        // Returns the same list instance as getSealImageComicItemList, so changes made through
        // either getter are shared.
        return getSealImageComicItemList();
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    public List<SealImageComicItem> getSealImageComicItemList() {
        return sealImageComicItemList;
    }
}
