/*
 * Holds one advertisement entry that Gson fills from JSON, with the "ext" key landing in mapList,
 * and that can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same five fields in the same order: cover, linkType, id, content, then
 * the typed list. A field added to one must therefore be added at the same position in the other.
 * As a Page it reports page type 1, resource id 0 and its cover as its URL.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * AD资源类
 */
public class AD extends Page implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates,
     * leaving every slot null.
     */
    public static final Creator<AD> CREATOR = new Creator<AD>() {
        @Override
        public AD createFromParcel(Parcel in) {
            return new AD(in);
        }

        @Override
        public AD[] newArray(int size) {
            return new AD[size];
        }
    };
    private String cover;
    private int linkType;
    /**
     * Stays -1 when no id is set or parsed.
     */
    private int id = -1;
    private String content = "";
    @SerializedName("ext")
    private List<U17Map> mapList;

    public AD() {
    }

    protected AD(Parcel in) {
        cover = in.readString();
        linkType = in.readInt();
        id = in.readInt();
        content = in.readString();
        // A new list is created first because readTypedList fills the list it is given.
        mapList = new ArrayList<>();
        in.readTypedList(mapList, U17Map.CREATOR);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    @Override
    public int getPageType() {
        return 1;
    }

    @Override
    public int getResId() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover);
        dest.writeInt(linkType);
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeTypedList(mapList);
    }

    public List<U17Map> getMapList() {
        return mapList;
    }

    public void setMapList(List<U17Map> mapList) {
        this.mapList = mapList;
    }

    @Override
    public String getUrl() {
        return cover;
    }
}
