/*
 * Parcelable holder of three public strings: a scheme, an SP number and an SMS message text. Its
 * only constructor is protected and reads a Parcel, so instances are rebuilt through CREATOR.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

public class PayWayRD implements Parcelable {
    public String scheme;
    public String spnumber;
    public String sms_msg;

    /**
     * Reads scheme, spnumber and sms_msg in that order, the order writeToParcel writes them; a
     * mismatch would swap the strings.
     */
    protected PayWayRD(Parcel in) {
        scheme = in.readString();
        spnumber = in.readString();
        sms_msg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scheme);
        dest.writeString(spnumber);
        dest.writeString(sms_msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayWayRD> CREATOR = new Creator<PayWayRD>() {
        @Override
        public PayWayRD createFromParcel(Parcel in) {
            return new PayWayRD(in);
        }

        @Override
        public PayWayRD[] newArray(int size) {
            return new PayWayRD[size];
        }
    };
}
