/*
 * Holds one favorites group: id, name, sort order, comic count and a color. Gson fills id, sort
 * and comicNum from group_id, sort and comic_num, and fills name and color by field name.
 * writeToParcel and CREATOR carry id, name, sort and comicNum, in that order. color is not in the
 * parcel, so it is 0 on a rebuilt copy.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GroupInfo implements Parcelable {

    @SerializedName("group_id")
    private int id;
    private String name;
    @SerializedName("sort")
    private int sort;
    @SerializedName("comic_num")
    private int comicNum;
    /**
     * Held as a long and set only through setColor or decoding. It does not take part in
     * parceling.
     */
    private long color;

    public long getColor() {
        return color;
    }

    public int getComicNum() {
        return comicNum;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }

    public void setColor(long color) {
        this.color = color;
    }

    public void setComicNum(int comicNum) {
        this.comicNum = comicNum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is int, String, int, int. CREATOR reads these in the same order, so
        // changing one side alone would misplace sort and comicNum.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(sort);
        dest.writeInt(comicNum);
    }

    /**
     * 描述：Parcelable的实现类
     */
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel source) {
            // Builds the group from the no-arg constructor and setters, reading id, name, sort and
            // comicNum in write order.
            GroupInfo mGroupInfo = new GroupInfo();
            mGroupInfo.setId(source.readInt());
            mGroupInfo.setName(source.readString());
            mGroupInfo.setSort(source.readInt());
            mGroupInfo.setComicNum(source.readInt());
            return mGroupInfo;
        }

        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };
}
