/*
 * Ranking-list grid cell that adds a category id, a like flag, an arg name and value, and an edit
 * flag; getCopy produces a shallow copy through clone.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

public class ClassifyGridItemBottom extends ClassifyGridItem implements Cloneable{
    /**
     * Filled from the JSON key sortId.
     */
    @SerializedName("sortId")
    private int cateId;
    private boolean isLike;

    private String argName;
    private int argValue;

    public String getArgName() {
        return argName;
    }

    public int getArgValue() {
        return argValue;
    }

    public int getCateId() {
        return cateId;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    /**
     * Defaults to true and has no setter here.
     */
    private boolean canEdit = true;

    /**
     * Object.clone copies field by field, so primitives such as isLike become independent in the
     * copy while String fields are shared. Since the class is Cloneable, the catch path, which
     * returns null, is not taken.
     */
    public ClassifyGridItemBottom getCopy() {
        ClassifyGridItemBottom argNameValueEntity = null;
        try {
            argNameValueEntity = (ClassifyGridItemBottom) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return argNameValueEntity;

    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }


    public void setCateId(int cateId) {
        this.cateId = cateId;
    }
}
