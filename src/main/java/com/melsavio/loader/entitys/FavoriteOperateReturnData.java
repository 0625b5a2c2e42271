/*
 * Result of a favorites operation as Gson decodes it. Ids under success and failed arrive as Long
 * lists, next to a favList of FavoriteComic. Only getters exist, so a list is null when its key is
 * missing from the response.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @ClassName FavoriteOperateReturnData
 *
 */
public class FavoriteOperateReturnData {

    @SerializedName("success")
    private List<Long> successList;
    @SerializedName("failed")
    private List<Long> failList;
    @SerializedName("favList")
    private List<FavoriteComic> favoriteList;

    public List<Long> getFailList() {
        return failList;
    }

    public List<FavoriteComic> getFavoriteList() {
        return favoriteList;
    }

    public List<Long> getSuccessList() {
        return successList;
    }
}
