/*
 * Value object for a list's default filter choice. Two instances with the same selection, argument
 * and tag type count as equal and get the same hash.
 */
package com.melsavio.loader.entitys;

public class ComicCommonListDefault {
    private int defaultArgCon;
    private String defaultConTagType = "";
    private int defaultSelection;

    @Override
    public boolean equals(Object object) {
        // For another instance, all three fields must match. For any other argument, including
        // null, this falls back to Object's identity check, which gives false.
        return (object instanceof ComicCommonListDefault) ?
                getDefaultSelection() == ((ComicCommonListDefault) object).getDefaultSelection() &&
                        getDefaultArgCon() == ((ComicCommonListDefault) object).getDefaultArgCon() &&
                        getDefaultConTagType().equals(((ComicCommonListDefault) object).getDefaultConTagType()) :
                super.equals(object);
    }

    @Override
    public int hashCode() {
        // Folds the three fields together with the usual multiplier of 31. With selection 2,
        // argument 3 and a null tag: 31*2+3=65, then 31*65+0=2015.
        int result = getDefaultSelection();
        result = 31 * result + getDefaultArgCon();
        result = 31 * result + (getDefaultConTagType() == null ? 0 : getDefaultConTagType().hashCode());
        return result;
    }

    public int getDefaultArgCon() {
        return defaultArgCon;
    }

    public String getDefaultConTagType() {
        return defaultConTagType;
    }

    public int getDefaultSelection() {
        return defaultSelection;
    }

    public void setDefaultArgCon(int defaultArgCon) {
        this.defaultArgCon = defaultArgCon;
    }

    public void setDefaultConTagType(String defaultConTagType) {
        this.defaultConTagType = defaultConTagType;
    }

    public void setDefaultSelection(int defaultSelection) {
        this.defaultSelection = defaultSelection;
    }
}
