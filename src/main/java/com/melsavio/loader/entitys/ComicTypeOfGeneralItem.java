/*
 * A comic entry with display fields such as author, cover, description and tags, and it inherits
 * the comic id from ComicListItem. Only the newest chapter can be changed after parsing.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class ComicTypeOfGeneralItem extends ComicListItem {
    private String author;
    private String conTag;
    private String cover;
    private String description;
    private int flag;
    private String name;
    private int newestChapter;//最新章节数
    /**
     * Stays null when the JSON has no tags key, so check it before iterating.
     */
    private List<String> tags;

    public String getAuthor() {
        return author;
    }

    public String getConTag() {
        return conTag;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public int getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public int getNewestChapter() {
        return newestChapter;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setNewestChapter(int newestChapter) {
        this.newestChapter = newestChapter;
    }
}
