/*
 * Holds the static description of a comic, such as its id, name, cover, description, status, theme
 * ids, type and VIP flag, filled by Gson from the annotated JSON keys or rebuilt from a Parcel.
 * writeToParcel and the Parcel constructor move the same fifteen fields in the same fixed order.
 * Adding a field means changing both at the same position. isTComic derives a boolean by comparing
 * the type string with a constant.
 */
package com.melsavio.loader.entitys.comic;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComicStatic implements Parcelable {

    /**
     * The thread id is kept as a String while the comic id is an int, so each is parceled with the
     * matching write and read call.
     */
    @SerializedName("thread_id")
    private String threadId;
    @SerializedName("comic_id")
    private int comicId;
    private String cover;
    private String description;
    @SerializedName("last_update_time")
    private long lastUpdateTime;
    private String name;
    private String ori;
    @SerializedName("series_status")
    private String seriesStatus;
    /**
     * The type value that isTComic treats as a match.
     */
    private static final String TYPE_TCOMIC = "1";

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public int getComicId() {
        return comicId;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOri() {
        return ori;
    }

    public void setOri(String ori) {
        this.ori = ori;
    }

    public String getSeriesStatus() {
        return seriesStatus;
    }

    public void setSeriesStatus(String seriesStatus) {
        this.seriesStatus = seriesStatus;
    }

    public List<String> getThemeIds() {
        return themeIds;
    }

    public void setThemeIds(List<String> themeIds) {
        this.themeIds = themeIds;
    }

    @SerializedName("theme_ids")
    private List<String> themeIds;
    private String short_description;

    /**
     * Has no setter, so only Gson or the Parcel constructor fills this field.
     */
    public String getShort_description() {
        return short_description;
    }

    public String getType() {
        return type;
    }

    private String type;

    /**
     * TextUtils.equals is null-safe. A null or missing type returns false, and only the exact
     * string "1" returns true.
     */
    public boolean isTComic() {
        return TextUtils.equals(TYPE_TCOMIC, getType());
    }

    public void setType(String type) {
        this.type = type;
    }

    @SerializedName("is_vip")
    private String isVip;

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    @SerializedName("author")
    private ComicStaticAuthor comicStaticAuthor;

    public ComicStaticAuthor getComicStaticAuthor() {
        return comicStaticAuthor;
    }

    public void setComicStaticAuthor(ComicStaticAuthor comicStaticAuthor) {
        this.comicStaticAuthor = comicStaticAuthor;
    }


    /**
     * The no-arg constructor lets Gson create the object before setting fields by reflection.
     */
    public ComicStatic() {
    }

    /**
     * The order here is the wire format. The Parcel constructor reads the same types in the same
     * sequence, and any shift corrupts every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.threadId);
        dest.writeInt(this.comicId);
        dest.writeString(this.cover);
        dest.writeString(this.description);
        dest.writeLong(this.lastUpdateTime);
        dest.writeString(this.name);
        dest.writeString(this.ori);
        dest.writeString(this.seriesStatus);
        // writeStringList keeps a null list distinguishable, so createStringArrayList in the
        // constructor gives back null rather than an empty list.
        dest.writeStringList(this.themeIds);
        dest.writeString(this.short_description);
        dest.writeString(this.type);
        dest.writeString(this.isVip);
        // The last three fields are written after the annotated ones and must stay last here and
        // in the constructor.
        dest.writeInt(this.accredit);
        dest.writeString(this.cate_id);
        dest.writeString(this.last_update_week);
    }

    /**
     * Mirrors writeToParcel one to one. themeIds comes back as a new ArrayList instance.
     */
    protected ComicStatic(Parcel in) {
        this.threadId = in.readString();
        this.comicId = in.readInt();
        this.cover = in.readString();
        this.description = in.readString();
        this.lastUpdateTime = in.readLong();
        this.name = in.readString();
        this.ori = in.readString();
        this.seriesStatus = in.readString();
        this.themeIds = in.createStringArrayList();
        this.short_description = in.readString();
        this.type = in.readString();
        this.isVip = in.readString();
        this.accredit = in.readInt();
        this.cate_id = in.readString();
        this.last_update_week = in.readString();
    }

    public static final Creator<ComicStatic> CREATOR = new Creator<ComicStatic>() {
        @Override
        public ComicStatic createFromParcel(Parcel source) {
            return new ComicStatic(source);
        }

        @Override
        public ComicStatic[] newArray(int size) {
            return new ComicStatic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    private int accredit;

    public int getAccredit() {
        return accredit;
    }

    public void setAccredit(int accredit) {
        this.accredit = accredit;
    }

    /**
     * This field and last_update_week have getters but no setters. They are filled only by Gson,
     * under their own names as keys, or by the Parcel constructor.
     */
    private String cate_id;

    public String getCate_id() {
        return cate_id;
    }

    private String last_update_week;

    public String getLast_update_week() {
        return last_update_week;
    }
}
