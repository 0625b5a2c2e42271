/*
 * Holds one page of special entries for the paging base class, along with the list's default
 * parameters from "defaultParameters" and its spinner list. Both of those can be replaced through
 * setters after parsing. getList, getDataPage and hasMore read the comics, page and hasMore
 * fields.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComicTypeOfSpecialRD extends RecyclerViewReturnData<ComicTypeOfSpecialItem> {
    @SerializedName("defaultParameters")
    private ComicCommonListDefault comicCommonListDefault;
    private List<ComicTypeOfSpecialItem> comics;
    private boolean hasMore;
    private int page;//当前页
    private List<U17ComicListSpinner> spinnerList;

    public ComicCommonListDefault getComicCommonListDefault() {
        return comicCommonListDefault;
    }

    public List<ComicTypeOfSpecialItem> getComics() {
        return comics;
    }

    @Override
    public int getDataPage() {
        return page;
    }

    @Override
    public List<ComicTypeOfSpecialItem> getList() {
        return getComics();
    }

    public List<U17ComicListSpinner> getSpinnerList() {
        return spinnerList;
    }

    @Override
    public boolean hasMore() {
        // Goes through isHasMore, so the override and the bean accessor always agree.
        return isHasMore();
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setComicCommonListDefault(ComicCommonListDefault comicCommonListDefault) {
        this.comicCommonListDefault = comicCommonListDefault;
    }

    public void setSpinnerList(List<U17ComicListSpinner> spinnerList) {
        this.spinnerList = spinnerList;
    }
}
