/*
 * Describes one choice in a comic-list filter: a display name, an int argument and a tag string
 * bound from the JSON key conTag. Two choices are equal only when all three values match.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

public class U17ComicListSpinner {
    private String name;
    @SerializedName("conTag")
    private String conTagType = "";
    private int argCon;

    public U17ComicListSpinner(String name, int argCon) {
        this.name = name;
        this.argCon = argCon;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof U17ComicListSpinner)) {
            // For any argument that is not a U17ComicListSpinner, this falls back to Object
            // identity, which for such an argument is always false.
            return super.equals(o);
        }
        // The comparison calls equals on this object's name, so name is expected to be set.
        if (!(this.name.equals(((U17ComicListSpinner) o).getName()))) {
            return false;
        }
        if (this.argCon != ((U17ComicListSpinner) o).getArgCon()) {
            return false;
        }
        if (!(this.conTagType.equals(((U17ComicListSpinner) o).getConTagType()))) {
            return false;
        }
        return true;
    }

    public int getArgCon() {
        return argCon;
    }

    public String getConTagType() {
        return conTagType;
    }

    public String getName() {
        return name;
    }

    public void setArgCon(int argCon) {
        this.argCon = argCon;
    }

    public void setConTagType(String conTagType) {
        this.conTagType = conTagType;
    }

    public void setName(String name) {
        this.name = name;
    }
}
