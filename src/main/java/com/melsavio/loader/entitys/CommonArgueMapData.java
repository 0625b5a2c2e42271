/*
 * Passes a name, an argument name, a value and a con number between Android components as a
 * Parcelable. writeToParcel flattens the four fields, and CREATOR rebuilds them through the
 * protected constructor.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonArgueMapData implements Parcelable {

    /**
     * Android finds this field by the name CREATOR to unparcel the class, so it must stay public
     * static with that name.
     */
    public static final Parcelable.Creator<CommonArgueMapData> CREATOR = new Parcelable.Creator<CommonArgueMapData>() {
        @Override
        public CommonArgueMapData createFromParcel(Parcel source) {
            return new CommonArgueMapData(source);
        }

        @Override
        public CommonArgueMapData[] newArray(int size) {
            return new CommonArgueMapData[size];
        }
    };

    public String name;
    public String argueName;
    public int argueValue;
    public int argueCon;

    /**
     * Reads in exactly the order writeToParcel writes: two strings, then two ints. Changing only
     * one side would shift every later field.
     */
    protected CommonArgueMapData(Parcel in) {
        this.name = in.readString();
        this.argueName = in.readString();
        this.argueValue = in.readInt();
        this.argueCon = in.readInt();
    }

    public CommonArgueMapData(String name, String argueName, int argueValue, int argueCon) {
        this.name = name;
        this.argueName = argueName;
        this.argueValue = argueValue;
        this.argueCon = argueCon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.argueName);
        dest.writeInt(this.argueValue);
        dest.writeInt(this.argueCon);
    }
}
