/*
 * Item kind that BoutiqueComicListItem.parseJson builds for comicType 8, adding a description and
 * an author name to the general fields.
 */
package com.melsavio.loader.entitys;

public class BoutiqueComicItem_1_1x3 extends BoutiqueComicItemGeneral {
    private String description;

    private String author_name;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }
}
