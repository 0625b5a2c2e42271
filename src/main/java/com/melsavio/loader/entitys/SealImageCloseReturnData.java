/*
 * One page of sealed images from the imageList key, plus paging fields and a price.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SealImageCloseReturnData extends RecyclerViewReturnData<SealImageCloseItem> {

    @SerializedName("imageList")
    private List<SealImageCloseItem> sealImageCloseItemList;
    private boolean hasMore;
    private int page;

    /**
     * The implicit no-argument constructor keeps this at -1 when the response has no price key, so
     * -1 means no price was sent.
     */
    private int price = -1;

    public int getPrice() {
        return price;
    }

    public List<SealImageCloseItem> getSealImageCloseItemList() {
        return sealImageCloseItemList;
    }

    @Override
    public int getDataPage() {
        return this.page;
    }

    @Override
    public List<SealImageCloseItem> getList() {
        return getSealImageCloseItemList();
    }

    @Override
    public boolean hasMore() {
        return this.hasMore;
    }
}
