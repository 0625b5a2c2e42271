/*
 * One page of images for a sealed comic, read from the imageList key together with the page number
 * and hasMore flag.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SealImageOpenReturnData extends RecyclerViewReturnData<SealImageOpenItem> {
    private boolean hasMore;

    private int page;
    /**
     * Desc 封印仓库中的某个漫画内容集合
     */
    @SerializedName("imageList")
    private List<SealImageOpenItem> sealImageOpenItemList;

    public List<SealImageOpenItem> getSealImageOpenItemList() {
        return sealImageOpenItemList;
    }

    @Override
    public int getDataPage() {
        return this.page;
    }

    @Override
    public List<SealImageOpenItem> getList() {
        // Delegates to the named getter, returning the same list that Gson filled, or null if the
        // key was absent.
        return getSealImageOpenItemList();
    }

    @Override
    public boolean hasMore() {
        return this.hasMore;
    }
}
