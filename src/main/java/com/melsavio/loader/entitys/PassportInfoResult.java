/*
 * Parcelable account record: phone, mail, session key, name and an int type. Only name and type
 * have setters, and the only constructor reads from a Parcel. writeToParcel and that constructor
 * must keep the order phone, mail, sesionkey, name, type.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

public class PassportInfoResult implements Parcelable {


    private String phone;
    private String mail;
    private String sesionkey;
    private String name;
    private int type;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Protected, so code outside this package and its subclasses rebuilds instances through
     * CREATOR; reads follow the write order exactly, and a new field must go at the same position
     * in both.
     */
    protected PassportInfoResult(Parcel in) {
        phone = in.readString();
        mail = in.readString();
        sesionkey = in.readString();
        name = in.readString();
        type = in.readInt();
    }

    public String getMail() {
        return mail;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSesionkey() {
        return sesionkey;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(mail);
        dest.writeString(sesionkey);
        dest.writeString(name);
        dest.writeInt(type);
    }

    public static final Creator<PassportInfoResult> CREATOR = new Creator<PassportInfoResult>() {
        @Override
        public PassportInfoResult createFromParcel(Parcel in) {
            return new PassportInfoResult(in);
        }

        @Override
        public PassportInfoResult[] newArray(int size) {
            return new PassportInfoResult[size];
        }
    };
}
