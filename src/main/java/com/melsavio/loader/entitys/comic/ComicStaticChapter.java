/*
 * Describes one chapter from the static comic data, including image counts, name, times, sizes,
 * chapter type, new flag and locked-image details. It can come from Gson, from parseJson on a
 * JSONObject, or from a Parcel. The chapter id is stored in ComicChapterBase. It is set from a
 * String and read back as an int. equals and hashCode depend only on that id, which lets the
 * static response use chapters as map keys that collapse by id.
 */
package com.melsavio.loader.entitys.comic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ComicStaticChapter extends ComicChapterBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written as a String, for example 1024 becomes "1024", because the Parcel
        // constructor restores it through setChapterId with a String.
        dest.writeString(this.getChapterId() + "");
        dest.writeInt(this.imageTotal);
        dest.writeString(this.name);
        dest.writeLong(this.passTime);
        dest.writeString(this.releaseTime);
        dest.writeLong(this.zipWebpHighSize);
        dest.writeLong(this.size);
        dest.writeInt(this.type);
        dest.writeInt(this.isNew);
        // The boolean is written as 1 or 0. The constructor reads it back with "> 0".
        dest.writeInt(this.isHasLockedImage ? 1 : 0);
        dest.writeInt(this.lockedImageTotal);
    }

    public static final Creator<ComicStaticChapter> CREATOR = new Creator<ComicStaticChapter>() {
        @Override
        public ComicStaticChapter createFromParcel(Parcel source) {
            return new ComicStaticChapter(source);
        }

        @Override
        public ComicStaticChapter[] newArray(int size) {
            return new ComicStaticChapter[size];
        }
    };

    public int getImageTotal() {
        return imageTotal;
    }

    public void setImageTotal(int imageTotal) {
        this.imageTotal = imageTotal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPassTime() {
        return passTime;
    }

    public void setPassTime(long passTime) {
        this.passTime = passTime;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public long getZipWebpHighSize() {
        return zipWebpHighSize;
    }

    public void setZipWebpHighSize(long zipWebpHighSize) {
        this.zipWebpHighSize = zipWebpHighSize;
    }

    private long size;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setHasLockedImage(boolean hasLockedImage) {
        isHasLockedImage = hasLockedImage;
    }

    public void setLockedImageTotal(int lockedImageTotal) {
        this.lockedImageTotal = lockedImageTotal;
    }

    @SerializedName("image_total")
    private int imageTotal;
    private String name;
    @SerializedName("pass_time")
    private long passTime;
    @SerializedName("release_time")
    private String releaseTime;
    @SerializedName("zip_high_webp")
    private long zipWebpHighSize;
    private int type;//章节类型:0普通话；1特殊话；2订阅话；3Vip话
    @SerializedName("is_new")
    private int isNew;
    @SerializedName("has_locked_image")
    private boolean isHasLockedImage;//图片是否加锁


    /**
     *  加锁图片数量
     */
    @SerializedName("locked_image_count")
    private int lockedImageTotal = 0;

    public boolean isHasLockedImage() {
        return isHasLockedImage;
    }

    @Override
    public String toString() {
        return "ComicStaticChapter{" +
                "imageTotal=" + imageTotal +
                ", name='" + name + '\'' +
                ", passTime=" + passTime +
                ", releaseTime='" + releaseTime + '\'' +
                ", zipWebpHighSize=" + zipWebpHighSize +
                ", size=" + size +
                ", type=" + type +
                ", isNew=" + isNew +
                ", isHasLockedImage=" + isHasLockedImage +
                '}';
    }

    /**
     * The defaults set first are overwritten by the reads below. The read order must match
     * writeToParcel exactly, starting with the String chapter id.
     */
    public ComicStaticChapter(Parcel in) {
        isHasLockedImage = false;
        lockedImageTotal = 0;
        setChapterId(in.readString());
        this.imageTotal = in.readInt();
        this.name = in.readString();

        this.passTime = in.readLong();
        this.releaseTime = in.readString();
        this.zipWebpHighSize = in.readLong();
        this.size = in.readLong();
        this.type = in.readInt();
        this.isNew = in.readInt();
        this.isHasLockedImage = in.readInt() > 0;
        this.lockedImageTotal = in.readInt();
    }

    /**
     * Used by parseJson and by Gson. It sets the locked-image state to false and 0 before any data
     * arrives.
     */
    public ComicStaticChapter() {
        isHasLockedImage = false;
        lockedImageTotal = 0;
    }

    public int getLockedImageTotal() {
        return lockedImageTotal;
    }

    /**
     * Two chapters are equal when their ids match, even if every other field differs. Null and
     * objects of other classes give false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof ComicStaticChapter) {
            return (this.getChapterId() == ((ComicStaticChapter)obj).getChapterId());
        }
        return isEqual;
    }

    /**
     * Uses the int chapter id as the hash, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return getChapterId();
    }

    /**
     * Returns null for a null object. Any missing key falls back to the opt* default: 0 for
     * numbers, an empty string for strings and false for the lock flag. The result is a complete
     * chapter even from sparse JSON.
     */
    public static ComicStaticChapter parseJson(JSONObject object) {
        if (object == null) {
            return null;
        } else {
            String chapterId = object.optString("chapter_id");
            ComicStaticChapter comicStaticChapter = new ComicStaticChapter();
            comicStaticChapter.setChapterId(chapterId);
            comicStaticChapter.setImageTotal(object.optInt("image_total"));
            comicStaticChapter.setName(object.optString("name"));
            comicStaticChapter.setPassTime(object.optLong("pass_time"));
            comicStaticChapter.setZipWebpHighSize(object.optLong("zip_high_webp"));
            comicStaticChapter.setReleaseTime(object.optString("release_time"));
            comicStaticChapter.setSize(object.optLong("size"));
            comicStaticChapter.setType(object.optInt("type"));
            comicStaticChapter.setIsNew(object.optInt("is_new"));
            comicStaticChapter.setHasLockedImage(object.optBoolean("has_locked_image"));
            comicStaticChapter.setLockedImageTotal(object.optInt("locked_image_count"));
            return comicStaticChapter;
        }
    }

    /**
     * 普通话
     */
    public static final int TYPE_NORMAL = 0;

    /**
     * 特殊话
     */
    public static final int TYPE_SPECIAL = 1;

    /**
     * 订阅话
     */
    public static final int TYPE_SUBSCRIBE = 2;
    /**
     * VIP
     */
    public static final int TYPE_VIP = 3;

}
