/*
 * Represents one chapter: its id, page images, unlock images, first/last flags, index, type and
 * download state, read from JSON under the annotated names and passable through an Android Parcel.
 * Identity is the chapter id alone. equals and hashCode use it, and so does merg, which overlays a
 * fresher list of chapters onto an existing one. Setting the image list also numbers each page by
 * its position.
 */
package com.melsavio.loader.entitys.comic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.IChapterJson;

import java.util.ArrayList;
import java.util.List;

public class ChapterInfo implements Parcelable, IChapterJson {
    public static final Parcelable.Creator<ChapterInfo>
            CREATOR = new Parcelable.Creator<ChapterInfo>() {
        @Override
        public ChapterInfo createFromParcel(Parcel source) {
            return new ChapterInfo(source);
        }

        @Override
        public ChapterInfo[] newArray(int size) {
            return new ChapterInfo[size];
        }
    };
    private static final boolean DEBUG = false;
    @SerializedName("chapter_id")
    private int mChapterId;
    private boolean downloaded = false;
    @SerializedName("image_list")
    private List<ChapterImageInfo> chapterImageInfoList;
    private boolean isLastOne = false;//是否是本章最后一话
    private boolean isFirstOne = false;//是否是本章的第一话
    private int chapterIndex = 0;
    private int type;

    @SerializedName("zip_file_high")
    private String zipHighWebpAddress;
    /**
     * Origin flag; isFromNet counts only the value 1 as coming from the network.
     */
    private int mFrom;
    @SerializedName("unlock_image")
    private List<SealPictureEntity> sealPictureEntitys;

    public ChapterInfo(int chapterId) {
        mChapterId = chapterId;
    }

    /**
     * Reads seven values in the order writeToParcel writes them; fields outside those seven keep
     * their defaults in the rebuilt object.
     */
    protected ChapterInfo(Parcel in) {
        this.mChapterId = in.readInt();
        this.downloaded = in.readByte() != 0;
        this.isLastOne = in.readByte() != 0;
        this.isFirstOne = in.readByte() != 0;
        this.chapterIndex = in.readInt();
        this.zipHighWebpAddress = in.readString();
        this.type = in.readInt();
    }

    /**
     * Returns a new list the size of left, where each element is replaced by a right element with
     * the same chapter id. Entries found only in right are not added, and neither input list is
     * modified. If right holds the same id twice, the later one wins because the inner loop keeps
     * scanning. Example: left ids [1, 2, 3] and right ids [2', 4'] give [1, 2', 3]. The work grows
     * with the size of left times the size of right.
     */
    public static List<ChapterInfo> merg(List<ChapterInfo> left, List<ChapterInfo> right) {
        List<ChapterInfo> merged = new ArrayList<>();
        merged.addAll(left);

        int mergedIndex = 0;
        int rightSize = right.size();
        int mergedSize = merged.size();
        while (mergedIndex < mergedSize) {
            int rightIndex = 0;
            while (rightIndex < rightSize) {
                // Re-read on every pass, so after a replacement the later comparisons use the
                // replacement, which has the same id.
                ChapterInfo leftValue = merged.get(mergedIndex);
                ChapterInfo rightValue = right.get(rightIndex);
                if (leftValue.getChapterId() == rightValue.getChapterId()) {
                    merged.set(mergedIndex, rightValue);
                }
                rightIndex++;
            }
            mergedIndex++;
        }
        return merged;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChapterInfo that = (ChapterInfo) o;

        return mChapterId == that.mChapterId;

    }

    @Override
    public int getChapterId() {
        return mChapterId;
    }

    @Override
    public List<ChapterImageInfo> getChapterImageInfoList() {
        return chapterImageInfoList;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getFrom() {
        return mFrom;
    }

    public List<SealPictureEntity> getSealPictureEntitys() {
        return sealPictureEntitys;
    }

    public int getType() {
        return type;
    }

    public String getZipHighWebpAddress() {
        return zipHighWebpAddress;
    }

    @Override
    public int hashCode() {
        return mChapterId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isFirstOne() {
        return isFirstOne;
    }

    public boolean isFromNet() {
        return mFrom == 1;
    }

    public boolean isLastOne() {
        return isLastOne;
    }

    /**
     * Numbers the pages 0, 1, 2 and so on in list order by writing each image's index, so a list
     * of three images gets indexes 0 to 2. A null or empty list is stored without iterating. Gson
     * fills the field directly without calling this setter, so a JSON-parsed list keeps index 0 on
     * every page until this method is called with it.
     */
    @Override
    public void setChapterImageInfoList(List<ChapterImageInfo> chapterImageInfoList) {
        this.chapterImageInfoList = chapterImageInfoList;
        if (!DataTypeUtils.isEmpty(chapterImageInfoList)) {
            for (int i = 0, len = chapterImageInfoList.size(); i < len; i++) {
                ChapterImageInfo it = chapterImageInfoList.get(i);
                it.setIndex(i);
            }
        }

    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setFirstOne(boolean firstOne) {
        isFirstOne = firstOne;
    }

    public void setFrom(int from) {
        mFrom = from;
    }

    public void setLastOne(boolean lastOne) {
        isLastOne = lastOne;
    }

    public void setSealPictureEntitys(List<SealPictureEntity> sealPictureEntitys) {
        this.sealPictureEntitys = sealPictureEntitys;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setZipHighWebpAddress(String zipHighWebpAddress) {
        this.zipHighWebpAddress = zipHighWebpAddress;
    }

    public void setmChapterId(int mChapterId) {
        this.mChapterId = mChapterId;
    }

    @Override
    public String toString() {
        return "ChapterInfo{" +
                "mChapterId=" + mChapterId +
                ", downloaded=" + downloaded +
                ", isLastOne=" + isLastOne +
                ", isFirstOne=" + isFirstOne +
                ", chapterIndex=" + chapterIndex +
                ", type=" + type +
                "}";
    }

    /**
     * Must stay in step with the Parcel constructor: the id, three booleans as bytes 1 or 0,
     * chapterIndex, the zip address, then type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mChapterId);
        dest.writeByte(this.downloaded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLastOne ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFirstOne ? (byte) 1 : (byte) 0);
        dest.writeInt(this.chapterIndex);
        dest.writeString(this.zipHighWebpAddress);
        dest.writeInt(this.type);
    }
}
