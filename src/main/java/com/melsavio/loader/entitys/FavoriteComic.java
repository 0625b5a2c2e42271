/*
 * Holds one favorited comic as Gson decodes it from a favorites response, where each
 * @SerializedName maps a snake_case key such as comic_id or last_read_time onto a field. It
 * implements Parcelable so the object can be passed between Android components. writeToParcel
 * writes eleven fields in a fixed sequence, and CREATOR reads them back through the setters in
 * that same sequence. mFirstLetter, readImageId, sort and flag are not part of that sequence, so
 * on a copy rebuilt from a parcel they keep their Java defaults of null or zero.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * @ClassName FavoriteComic
 * @Description 作品实体类
 *
 */

public class FavoriteComic implements Parcelable {

    /**
     * 漫画id
     */
    @SerializedName("comic_id")
    private int  comicId;
    /**
     * 漫画名称
     */
    private String  name;
    /**
     * 首字母
     */
    @SerializedName("first_letter")
    private String mFirstLetter;
    /**
     * 漫画封皮
     */
    private String  cover;
    /**
     * 最后更新章节id
     */
    @SerializedName("last_update_chapter_id")
    private int  updateChapterId;
    /**
     * 最后更新章节名
     */
    @SerializedName("last_update_chapter_name")
    private String  updateChapterName;
    /**
     * 最后更新时间
     */
    @SerializedName("last_update_time")
    private long  updateTime;
    /**
     * 最后读取章节名
     */
    @SerializedName("last_read_chapter_name")
    private String  readChapterName;

    /**
     * 最后读取时间
     */
    @SerializedName("last_read_time")
    private long  readTime;
    /**
     * 最后读取章节id
     */
    @SerializedName("last_read_chapter_id")
    private int  readChapterId;

    /**
     * Filled from last_read_image_id. The field has a getter but no setter, so only Gson's
     * reflective decoding writes it.
     */
    @SerializedName("last_read_image_id")
    private int readImageId;

    /**
     * 分组ID列表用","分割
     */
    @SerializedName("groups")
    private String groupIds;



    /**
     * sort and flag carry no annotation, so Gson matches them by field name under its default
     * naming. Only getters exist for both.
     */
    private int sort;
    private int flag;

    /**
     * 收藏时间
     */
    private String fav_time;


    public int getComicId() {
        return comicId;
    }

    public String getCover() {
        return cover;
    }

    public String getFav_time() {
        return fav_time;
    }

    public String getFirstLetter() {
        return mFirstLetter;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Returns the raw groups string, a list of group ids joined by commas, exactly as received. It
     * does not return a single id.
     */
    public String getGroupId() {
        return groupIds;
    }

    public String getName() {
        return name;
    }

    public int getReadChapterId() {
        return readChapterId;
    }

    public String getReadChapterName() {
        return readChapterName;
    }

    public int getReadImageId() {
        return readImageId;
    }

    public long getReadTime() {
        return readTime;
    }

    public int getSort() {
        return sort;
    }

    /**
     * Returns updateChapterId, the value of last_update_chapter_id, despite the spelling of the
     * method name.
     */
    public int getUpdateChaperId() {
        return updateChapterId;
    }

    public String getUpdateChapterName() {
        return updateChapterName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFav_time(String fav_time) {
        this.fav_time = fav_time;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReadChapterId(int readChapterId) {
        this.readChapterId = readChapterId;
    }

    public void setReadChapterName(String readChapterName) {
        this.readChapterName = readChapterName;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public void setUpdateChaperId(int updateChapterId) {
        this.updateChapterId = updateChapterId;
    }

    public void setUpdateChapterName(String updateChapterName) {
        this.updateChapterName = updateChapterName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order is the parcel format: int, int, String, String, String, long, String,
        // long, int, String, String. CREATOR must read the same types in the same order. Moving
        // one line here without changing CREATOR the same way shifts every later value into the
        // wrong field.
        dest.writeInt(comicId);
        dest.writeInt(updateChapterId);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(updateChapterName);
        dest.writeLong(updateTime);
        dest.writeString(readChapterName);
        dest.writeLong(readTime);
        dest.writeInt(readChapterId);
        dest.writeString(groupIds);
        dest.writeString(fav_time);
    }

    /**
     *
     * 描述：Parcelable的实现类
     *
     */
    public static final Creator<FavoriteComic> CREATOR = new Creator<FavoriteComic>() {
        @Override
        public FavoriteComic createFromParcel(Parcel source) {
            // Starts from the no-arg constructor and fills the fields through setters, reading in
            // exactly the order writeToParcel wrote them.
            FavoriteComic comic = new FavoriteComic();
            comic.setComicId(source.readInt());
            comic.setUpdateChaperId(source.readInt());
            comic.setName(source.readString());
            comic.setCover(source.readString());
            comic.setUpdateChapterName(source.readString());
            comic.setUpdateTime(source.readLong());
            comic.setReadChapterName(source.readString());
            comic.setReadTime(source.readLong());
            comic.setReadChapterId(source.readInt());
            comic.setGroupIds(source.readString());
            comic.setFav_time(source.readString());

            return comic;
        }

        // Returns an array of nulls of the requested length, as the Creator contract requires.
        public FavoriteComic[] newArray(int size) {
            return new FavoriteComic[size];
        }
    };

}
