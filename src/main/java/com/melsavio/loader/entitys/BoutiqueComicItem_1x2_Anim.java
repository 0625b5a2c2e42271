/*
 * Item kind for comicType 9. Its accessors rename the stored fields: getCornerInfo and
 * setCornerInfo read and write content, and getName and setName read and write title. ext is
 * deserialized under its own name, since it carries no SerializedName.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class BoutiqueComicItem_1x2_Anim extends BoutiqueComicItem {
    private String content;
    private int linkType;
    private String title;
    private List<U17Map> ext;

    public String getCornerInfo() {
        return this.content;
    }

    public void setCornerInfo(String cornerInfo) {
        this.content = cornerInfo;
    }

    public List<U17Map> getExt() {
        return this.ext;
    }

    public void setExt(List<U17Map> ext) {
        this.ext = ext;
    }

    public int getLinkType() {
        return this.linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getName() {
        return this.title;
    }

    public void setName(String title) {
        this.title = title;
    }
}
