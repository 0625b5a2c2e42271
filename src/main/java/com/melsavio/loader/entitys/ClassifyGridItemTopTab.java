/*
 * Tab of a top grid cell holding a title, an arg name and value, and argCon. It is Parcelable so
 * it can be passed through Android bundles and intents.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassifyGridItemTopTab implements Parcelable{

    private String tabTitle;
    private String argName;
    private int argValue;
    private int argCon;

    public int getArgCon() {
        return argCon;
    }
    public String getArgName() {
        return argName;
    }

    public int getArgValue() {
        return argValue;
    }

    public String getTabTitle() {
        return tabTitle;
    }



    /**
     * Must read in the same order that writeToParcel writes, two strings then two ints; reordering
     * either side shifts values into the wrong fields.
     */
    protected ClassifyGridItemTopTab(Parcel in) {
        tabTitle = in.readString();
        argName = in.readString();
        argValue = in.readInt();
        argCon = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays when unparceling.
     */
    public static final Creator<ClassifyGridItemTopTab> CREATOR = new Creator<ClassifyGridItemTopTab>() {
        @Override
        public ClassifyGridItemTopTab createFromParcel(Parcel in) {
            return new ClassifyGridItemTopTab(in);
        }

        @Override
        public ClassifyGridItemTopTab[] newArray(int size) {
            return new ClassifyGridItemTopTab[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tabTitle);
        dest.writeString(argName);
        dest.writeInt(argValue);
        dest.writeInt(argCon);
    }
}
