/*
 * Holds the image list read from the JSON key @items and converts it entry by entry, keeping the
 * order, to ChapterImageInfo.
 */
package com.melsavio.loader.entitys.old;

import com.google.gson.annotations.SerializedName;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.comic.ChapterImageInfo;

import java.util.ArrayList;
import java.util.List;

public class OImages {

    @SerializedName("@items")
    List<OImage> list;

    public List<ChapterImageInfo> convertToChapterImageInfoList() {
        // A null or empty source list yields a new empty list, never null.
        List<ChapterImageInfo> list = new ArrayList<ChapterImageInfo>();
        if (!DataTypeUtils.isEmpty(this.list)) {
            for (OImage oImage : this.list) {
                list.add(oImage.convertToChapterImageInfo());
            }
        }
        return list;
    }

    public List<OImage> getList() {
        return list;
    }
}
