/*
 * Carries a picture id and its praise total, which Gson maps from the JSON keys image_id and
 * total_praise. The two values are parceled as ints, read back in the same order writeToParcel
 * writes them: imageId, then totalPraise.
 */
package com.melsavio.loader.entitys.comic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SealPictureLikeEntity implements Parcelable {
    public SealPictureLikeEntity() {

    }

    @SerializedName("image_id")
    private int imageId;

    @SerializedName("total_praise")
    private int totalPraise;

    public SealPictureLikeEntity(int imageId, int totalPraise) {
        this.imageId = imageId;
        this.totalPraise = totalPraise;
    }

    protected SealPictureLikeEntity(Parcel in) {
        imageId = in.readInt();
        totalPraise = in.readInt();
    }

    /**
     * Rebuilds instances through the parcel constructor; newArray returns an array of nulls of the
     * requested length.
     */
    public static final Creator<SealPictureLikeEntity> CREATOR = new Creator<SealPictureLikeEntity>() {
        @Override
        public SealPictureLikeEntity createFromParcel(Parcel in) {
            return new SealPictureLikeEntity(in);
        }

        @Override
        public SealPictureLikeEntity[] newArray(int size) {
            return new SealPictureLikeEntity[size];
        }
    };

    /**
     * Exposes the shared CREATOR instance through a getter.
     */
    public static Creator<SealPictureLikeEntity> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getImageId() {
        return imageId;
    }

    public int getTotalPraise() {
        return totalPraise;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setTotalPraise(int totalPraise) {
        this.totalPraise = totalPraise;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay imageId then totalPraise, matching the reads in the parcel constructor.
        dest.writeInt(imageId);
        dest.writeInt(totalPraise);
    }

    @Override
    public String toString() {
        return "SealPictureLikeEntity{" +
                "imageId=" + imageId +
                ", totalPraise=" + totalPraise +
                '}';
    }
}
