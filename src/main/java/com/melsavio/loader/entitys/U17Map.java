/*
 * Carries one key/value string pair that can be passed between Android components as a Parcelable
 * and duplicated through getCopy. writeToParcel writes key then val, and the Parcel constructor
 * used by CREATOR reads them back in that same order, so the two must change together.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * No setter exists, so key and val are written only by the Parcel constructor; the suppression
 * covers the resulting unwritten-field warning.
 */
@SuppressFBWarnings("UWF_UNWRITTEN_FIELD")
public class U17Map implements Parcelable, Cloneable {
    public static final Creator<U17Map> CREATOR = new Creator<U17Map>() {
        public U17Map createFromParcel(Parcel in) {
            return new U17Map(in);
        }

        public U17Map[] newArray(int size) {
            return new U17Map[size];
        }
    };

    protected U17Map(Parcel in) {
        key = in.readString();
        val = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(val);
    }

    private String key;
    private String val;

    public U17Map() {
    }

    public String getKey() {
        return key;
    }

    public String getVal() {
        return val;
    }

    /**
     * Returns a shallow copy made by Object.clone, which is permitted because the class implements
     * Cloneable; on CloneNotSupportedException the trace is printed and null is returned.
     */
    public U17Map getCopy() {
        U17Map map = null;
        try {
            map = (U17Map) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public String toString() {
        return "U17Map{" +
                "key='" + key + '\'' +
                ", val='" + val + '\'' +
                '}';
    }
}
