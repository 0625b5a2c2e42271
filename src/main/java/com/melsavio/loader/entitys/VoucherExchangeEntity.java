/*
 * Parcelable holder of a message string and a jump flag. writeToParcel writes msg and then the
 * flag as one byte. The protected Parcel constructor reads them back in the same order, treating
 * any nonzero byte as true.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

public class VoucherExchangeEntity implements Parcelable{
    public static final Creator<VoucherExchangeEntity> CREATOR = new Creator<VoucherExchangeEntity>() {

        @Override
        public VoucherExchangeEntity createFromParcel(Parcel in) {
            return new VoucherExchangeEntity(in);
        }

        @Override
        public VoucherExchangeEntity[] newArray(int size) {
            return new VoucherExchangeEntity[size];
        }
    };
    private String msg;
    private boolean is_jump;

    protected VoucherExchangeEntity(Parcel in) {
        msg = in.readString();
        is_jump = in.readByte() != 0;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean is_jump() {
        return is_jump;
    }

    public void setIs_jump(boolean is_jump) {
        this.is_jump = is_jump;
    }

    @Override
    public String toString() {
        return "VoucherExchangeEntity{"+
                "msg='"+msg+'\''+
                ", is_jump="+is_jump+
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        // The order must match the Parcel constructor, string first and then the flag byte, or
        // both fields read back shifted.
        dest.writeByte((byte)(is_jump ? 1:0));
    }
}
