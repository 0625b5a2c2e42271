/*
 * Extra block of a top grid cell: the toolbar title comes from the JSON key title and defaults to
 * "", and the tab list comes from tabList and is null when that key is absent.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClassifyGridItemTopExtra {

    @SerializedName("title")
    private String toolBarTitle = "";

    @SerializedName("tabList")
    private ArrayList<ClassifyGridItemTopTab> classifyGridItemTopTabArrayList;


    public ArrayList<ClassifyGridItemTopTab> getClassifyGridItemTopTabArrayList() {
        return classifyGridItemTopTabArrayList;
    }

    public String getToolBarTitle() {
        return toolBarTitle;
    }
}
