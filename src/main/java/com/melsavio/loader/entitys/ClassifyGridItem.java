/*
 * Base grid cell exposing a cover and a sort name, with no setters in this class; it is Cloneable
 * so subclasses can copy themselves.
 */
package com.melsavio.loader.entitys;

public class ClassifyGridItem implements Cloneable{

    private String cover;
    private String sortName;

    public String getCover() {
        return cover;
    }

    public String getSortName() {
        return sortName;
    }
}
