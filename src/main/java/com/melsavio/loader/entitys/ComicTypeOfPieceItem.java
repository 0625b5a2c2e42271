/*
 * A read-only comic entry with a cover, description, grade and name.
 */
package com.melsavio.loader.entitys;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * No code writes these fields, so the unwritten-field warning is suppressed; their values can only
 * arrive by reflection.
 */
@SuppressFBWarnings("UWF_UNWRITTEN_FIELD")
public class ComicTypeOfPieceItem extends ComicListItem {
    private String cover;
    private String description;
    private String grade;
    private String name;

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getGrade() {
        return grade;
    }

    public String getName() {
        return name;
    }
}
