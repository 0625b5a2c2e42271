/*
 * Holds one key/value string pair from a chapter ad's ext list. It crosses an Android Parcel as
 * two strings, key then val, and the Parcel constructor reads them back in that same order, so the
 * two methods must change together.
 */
package com.melsavio.loader.entitys.comic;

import android.os.Parcel;
import android.os.Parcelable;

public class ChapterAdExtEntity implements Parcelable {

    /**
     * ChapterAdEntity's createTypedArrayList uses this creator to rebuild each ext entry from the
     * parcel.
     */
    public static final Parcelable.Creator<ChapterAdExtEntity> CREATOR = new Parcelable.Creator<ChapterAdExtEntity>() {
        @Override
        public ChapterAdExtEntity createFromParcel(Parcel source) {
            return new ChapterAdExtEntity(source);
        }

        @Override
        public ChapterAdExtEntity[] newArray(int size) {
            return new ChapterAdExtEntity[size];
        }
    };
    private String key;
    private String val;

    public ChapterAdExtEntity() {
    }

    public ChapterAdExtEntity(String key, String val) {
        this.key = key;
        this.val = val;
    }

    protected ChapterAdExtEntity(Parcel in) {
        this.key = in.readString();
        this.val = in.readString();
    }

    public static Parcelable.Creator<ChapterAdExtEntity> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() {
        return key;
    }

    public String getVal() {
        return val;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setVal(String val) {
        this.val = val;
    }

    @Override
    public String toString() {
        return "ChapterAdExtEntity{" +
                "key='" + key + '\'' +
                ", val='" + val + '\'' +
                '}';
    }

    /**
     * Either string may be null; Parcel.writeString and readString carry a null through unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.val);
    }
}
