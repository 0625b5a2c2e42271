/*
 * Carries one page of general comic entries together with filter data for the list. That data is
 * the default parameters parsed from "defaultParameters", the spinner list and a total comic
 * count. getList, getDataPage and hasMore serve the paging base class, and the setters let the
 * caller replace the defaults and the spinner list after parsing.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComicTypeOfGeneralRD extends RecyclerViewReturnData<ComicTypeOfGeneralItem> {
    @SerializedName("defaultParameters")
    private ComicCommonListDefault comicCommonListDefault;
    private int comicNum;
    private List<ComicTypeOfGeneralItem> comics;
    private boolean hasMore;
    /**
     * Has no initializer, so a missing page reads as 0.
     */
    private int page;
    private List<U17ComicListSpinner> spinnerList;

    public ComicCommonListDefault getComicCommonListDefault() {
        return comicCommonListDefault;
    }

    public int getComicNum() {
        return comicNum;
    }

    public List<ComicTypeOfGeneralItem> getComics() {
        return comics;
    }

    @Override
    public int getDataPage() {
        return page;
    }

    @Override
    public List<ComicTypeOfGeneralItem> getList() {
        return getComics();
    }


    public List<U17ComicListSpinner> getSpinnerList() {
        return spinnerList;
    }

    @Override
    public boolean hasMore() {
        // Delegates to isHasMore, so both report the same field.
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
