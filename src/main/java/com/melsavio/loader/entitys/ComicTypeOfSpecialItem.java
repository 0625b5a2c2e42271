/*
 * A read-only list entry that adds a title, subtitle, cover, url, deadline, expired flag and share
 * flag to the inherited comic id.
 */
package com.melsavio.loader.entitys;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * No code writes these fields, so the unwritten-field warning is suppressed; their values can only
 * arrive by reflection.
 */
@SuppressFBWarnings("UWF_UNWRITTEN_FIELD")
public class ComicTypeOfSpecialItem extends ComicListItem {
    private boolean canToolBarShare;
    /**
     * The string fields start empty rather than null. These defaults hold when a key is absent and
     * the object is built through its no-argument constructor, but an explicit JSON null still
     * overwrites them.
     */
    private String cover = "";
    private long deadLine;
    private String description = "";
    private int isComment;
    private boolean isExpired;
    private int specialId;
    private int specialType;
    private String subTitle = "";
    private int tag;
    private String title = "";
    private String url = "";

    public String getCover() {
        return cover;
    }

    public long getDeadLine() {
        return deadLine;
    }

    public String getDescription() {
        return description;
    }

    public int getIsComment() {
        return isComment;
    }

    public int getSpecialId() {
        return specialId;
    }

    public int getSpecialType() {
        return specialType;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCanToolBarShare() {
        return canToolBarShare;
    }

    public boolean isExpired() {
        return isExpired;
    }
}
