/*
 * Feedback tag entry with a category id; it overrides getTag from GetTagBase to return its own tag
 * field.
 */
package com.melsavio.loader.entitys;

public class ClassifyFeedBackItem extends GetTagBase {

    private String tag;
    private int cateId;


    public int getCateId() {
        return cateId;
    }

    @Override
    public String getTag() {
        return tag;
    }

}
