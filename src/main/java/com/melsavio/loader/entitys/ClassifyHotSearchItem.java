/*
 * Hot search entry whose single field is returned as the tag through getTag.
 */
package com.melsavio.loader.entitys;

public class ClassifyHotSearchItem extends GetTagBase {

    private String tag;

    @Override
    public String getTag() {
        return tag;
    }
}
