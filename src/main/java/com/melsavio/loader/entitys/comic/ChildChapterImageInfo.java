/*
 * Holds one child image of a chapter page: size, id, sort key, two image strings and a chosen URL,
 * all exposed through getters only.
 */
package com.melsavio.loader.entitys.comic;

import android.text.TextUtils;

public class ChildChapterImageInfo {
    private int height;
    private String id;
    private String img05;
    private String img50;
    private String sort;
    private int width;
    private String selectedUrl;

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getImg05() {
        return img05;
    }

    public String getImg50() {
        return img50;
    }

    /**
     * Returns id when selectedUrl is null or empty; if both are null the result is null.
     */
    public String getSelectedUrl() {
        return !TextUtils.isEmpty(selectedUrl) ? selectedUrl : id;
    }

    public String getSort() {
        return sort;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "ChildChapterImageInfo{" +
                "height=" + height +
                ", id='" + id + '\'' +
                ", sort='" + sort + '\'' +
                ", width=" + width +
                ", img05='" + img05 + '\'' +
                ", img50='" + img50 + '\'' +
                ", selectedUrl='" + selectedUrl + '\'' +
                '}';
    }
}
