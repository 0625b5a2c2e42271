/*
 * Classify page response: a recommended search text that defaults to "", the bottom grid cells
 * from the JSON key rankingList, and the top cells from topList. Either list is null when its key
 * is absent.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClassifyGridReturnData {

    private String recommendSearch = "";

    @SerializedName("rankingList")
    private List<ClassifyGridItemBottom> classifyGridItemBottomList;


    @SerializedName("topList")
    private List<ClassifyGridItemTop> classifyGridItemTopList;



    public String getRecommendSearch() {
        return recommendSearch;
    }


    public List<ClassifyGridItemBottom> getClassifyGridItemBottomList() {
        return classifyGridItemBottomList;
    }


    public List<ClassifyGridItemTop> getClassifyGridItemTopList() {
        return classifyGridItemTopList;
    }



}
