/*
 * Top-list grid cell that adds an extra block, read from the JSON key extra, and a layout weight.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

public class ClassifyGridItemTop extends ClassifyGridItem implements Cloneable{

    @SerializedName("extra")
    private ClassifyGridItemTopExtra classifyGridItemTopExtra;
    /**
     * Defaults to 3 and has no setter, so it changes only when the response supplies uiWeight.
     */
    private int uiWeight = 3;


    public ClassifyGridItemTopExtra getClassifyGridItemTopExtra() {
        return classifyGridItemTopExtra;
    }

    public int getUiWeight() {
        return uiWeight;
    }


}
