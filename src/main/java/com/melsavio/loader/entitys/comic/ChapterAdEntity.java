/*
 * Holds one chapter advertisement: its ids, image size, link type and key/value extras, plus an
 * open/closed state that lasts for one day. The SerializedName annotations map the JSON keys to
 * fields. The object can pass through an Android Parcel, which writes and reads nine values in one
 * fixed order. The date-aware isAvailable reopens a closed ad once the calendar day differs from
 * the stored day stamp.
 */
package com.melsavio.loader.entitys.comic;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.List;

public class ChapterAdEntity implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Parcelable.Creator<ChapterAdEntity> CREATOR = new Parcelable.Creator<ChapterAdEntity>() {
        @Override
        public ChapterAdEntity createFromParcel(Parcel source) {
            return new ChapterAdEntity(source);
        }

        @Override
        public ChapterAdEntity[] newArray(int size) {
            return new ChapterAdEntity[size];
        }
    };

    @SerializedName("ads_id")
    private int adsId;
    @SerializedName("comic_id")
    private int comicId;
    @SerializedName("image_url")
    private String imageUrl;
    private int width;
    private int height;
    @SerializedName("link_type")
    private int linkType;
    /**
     * Starts as true, so a new or JSON-built ad is open until setAvailable(false) or a parcel sets
     * it otherwise.
     */
    private boolean isAvailable = true;
    private List<ChapterAdExtEntity> ext;
    private String saveDate; //这个时间是用来判断广告关闭和开启状态的，广告关闭会一直关闭到第二天新的一天会重新打开

    public ChapterAdEntity() {
    }

    /**
     * Leaves saveDate null and isAvailable true, so both availability checks report this ad as
     * open.
     */
    public ChapterAdEntity(int adsId, int comicId, String imageUrl, int width, int height, int linkType, List<ChapterAdExtEntity> ext) {
        this.adsId = adsId;
        this.comicId = comicId;
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
        this.linkType = linkType;
        this.ext = ext;
    }

    protected ChapterAdEntity(Parcel in) {
        this.adsId = in.readInt();
        this.comicId = in.readInt();
        this.imageUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.linkType = in.readInt();
        this.saveDate = in.readString();
        // createTypedArrayList rebuilds each ext entry with ChapterAdExtEntity.CREATOR, pairing
        // with writeTypedList on the writing side.
        this.ext = in.createTypedArrayList(ChapterAdExtEntity.CREATOR);
        this.isAvailable = in.readByte() != 0;
    }

    public static Parcelable.Creator<ChapterAdEntity> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAdsId() {
        return adsId;
    }

    public int getComicId() {
        return comicId;
    }

    public List<ChapterAdExtEntity> getExt() {
        return ext;
    }

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getSaveDate() {
        return saveDate;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns the stored flag with no date check; isAvailable(long) is the variant that applies
     * the daily reset.
     */
    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * Formats currentTime, in milliseconds, as a yyyyMMdd stamp in the device's default time zone
     * and compares it with saveDate. On the same day the stored flag is returned. On a different
     * day saveDate becomes today's stamp, the flag resets to true and true is returned. A null or
     * empty saveDate returns true and changes nothing, so a stored false only takes effect once
     * saveDate holds the current day's stamp.
     */
    public boolean isAvailable(long currentTime) {
        boolean isAvailable = true;
        if (!TextUtils.isEmpty(saveDate)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            String today = simpleDateFormat.format(currentTime);
            if (saveDate.equalsIgnoreCase(today)) {
                // The comparison with false yields the stored flag unchanged.
                isAvailable = this.isAvailable != false;
            }else{
                // The check itself records the new stamp, so later calls on the same day take the
                // branch above and honour any later setAvailable(false).
                setSaveDate(today);
                this.isAvailable = true;
            }
        }
        return isAvailable;
    }

    public void setAdsId(int adsId) {
        this.adsId = adsId;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public void setExt(List<ChapterAdExtEntity> ext) {
        this.ext = ext;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setSaveDate(String saveDate) {
        this.saveDate = saveDate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "ChapterAdEntity{" +
                "adsId=" + adsId +
                ", comicId=" + comicId +
                ", imageUrl='" + imageUrl + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", linkType=" + linkType +
                ", ext=" + ext +
                ", saveDate=" + saveDate +
                '}';
    }

    /**
     * Order must match the Parcel constructor: four ints and strings as listed, saveDate, the
     * ext list, then the isAvailable flag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.adsId);
        dest.writeInt(this.comicId);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.linkType);
        dest.writeString(this.saveDate);
        dest.writeTypedList(this.ext);
        dest.writeByte(this.isAvailable ? (byte) 1 : (byte) 0);
    }
}
