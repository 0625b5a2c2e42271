/*
 * Response for the boutique page, presented as a single non-paging RecyclerView result:
 * getDataPage always returns 1 and hasMore always returns false. getList returns the comic section
 * list, and getRecyclerHead returns the gallery ads. The notice ads come from the JSON key
 * textItems, and getNotice exposes only the first one.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BoutiqueReturnData extends RecyclerViewReturnData<BoutiqueComicListItem> {

    private List<BoutiqueComicListItem> boutiqueComicListItemList;

    @SerializedName("textItems")
    private List<AD> boutiqueNoticeItemList;

    @SerializedName("galleryItems")
    private List<AD> boutiqueGalleryItemList;

    @Override
    public int getDataPage() {
        return 1;
    }


    @Override
    public List<BoutiqueComicListItem> getList() {
        return boutiqueComicListItemList;
    }


    /**
     * Returned as Object, so a caller must cast it back to a List of AD.
     */
    @Override
    public Object getRecyclerHead() {
        return boutiqueGalleryItemList;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    public List<BoutiqueComicListItem> getBoutiqueComicListItemList() {
        return boutiqueComicListItemList;
    }

    public void setBoutiqueComicListItemList(List<BoutiqueComicListItem> boutiqueComicListItemList) {
        this.boutiqueComicListItemList = boutiqueComicListItemList;
    }

    public List<AD> getBoutiqueGalleryItemList() {
        return boutiqueGalleryItemList;
    }

    public void setBoutiqueGalleryItemList(List<AD> boutiqueGalleryItemList) {
        this.boutiqueGalleryItemList = boutiqueGalleryItemList;
    }


    /**
     * Returns the first notice, or null when the list is absent or empty.
     */
    public AD getNotice() {
        AD notice = null;
        if (boutiqueNoticeItemList != null && !boutiqueNoticeItemList.isEmpty()) {
            notice = boutiqueNoticeItemList.get(0);
        }
        return notice;
    }

    @SerializedName("comicLists")
    public void setBoutiqueNoticeItemList(List<AD> boutiqueNoticeItemList) {
        this.boutiqueNoticeItemList = boutiqueNoticeItemList;

    }

    @Override
    public String toString() {
        return super.toString();
    }
}
