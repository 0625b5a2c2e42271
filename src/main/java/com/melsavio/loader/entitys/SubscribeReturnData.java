/*
 * One page of subscribed comics read from the datalist key, exposed through getList.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscribeReturnData extends RecyclerViewReturnData<SubscribeItem> {
    private int page;

    @SerializedName("datalist")
    private List<SubscribeItem> subscribeList;

    @SerializedName("hasMore")
    private boolean hasMore;

    @Override
    public int getDataPage() {
        return this.page;
    }

    @Override
    public List<SubscribeItem> getList() {
        // Returns the list Gson filled, or null when datalist was absent.
        return getSubscribeList();
    }

    @Override
    public boolean hasMore() {
        return this.hasMore;
    }

    public List<SubscribeItem> getSubscribeList() {
        return subscribeList;
    }

    @Override
    public String toString() {
        // Returns Object's identity-based text, so logs show none of the page contents.
        return super.toString();
    }
}
