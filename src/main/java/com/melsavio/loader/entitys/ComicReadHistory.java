/*
 * Records where a comic was last read: the chapter, the page, and the creation and update times.
 * The string id and update time can also be read as longs.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ComicReadHistory implements Serializable {
    private static final boolean DEBUG = false;

    @SerializedName("chapter_id")
    private String chapterId;
    /**
     * This field has no annotation, so its JSON key is the field name itself.
     */
    private long create_time;

    @SerializedName("update_time")
    private String updateTime;//最后更新时间
    private long page;

    public String getChapterId() {
        return chapterId;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getLongChapterId() {
        // Long.parseLong throws NumberFormatException when chapterId is null or is not a plain
        // decimal number.
        return Long.parseLong(chapterId);
    }

    public long getLongUpdateTime() {
        // Applies the same parsing rule as getLongChapterId to updateTime.
        return Long.parseLong(updateTime);
    }

    public long getPage() {
        return page;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
