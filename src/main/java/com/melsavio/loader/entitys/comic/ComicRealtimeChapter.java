/*
 * Holds one chapter's per-user state within a comic: purchase, view, read progress and free flags
 * from JSON, plus local read and download flags. parseJson builds an instance from an org.json
 * object. The Parcel constructor reads back seven values in the fixed order writeToParcel writes
 * them. isRead derives its answer from readState and keeps a true result.
 */
package com.melsavio.loader.entitys.comic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ComicRealtimeChapter implements Parcelable {
    public static final Parcelable.Creator<ComicRealtimeChapter>
            CREATOR = new Parcelable.Creator<ComicRealtimeChapter>() {
        @Override
        public ComicRealtimeChapter createFromParcel(Parcel source) {
            return new ComicRealtimeChapter(source);
        }

        @Override
        public ComicRealtimeChapter[] newArray(int size) {
            return new ComicRealtimeChapter[size];
        }
    };
    private static final boolean DEBUG = false;
    private int buyed;  // 是否购买
    @SerializedName("chapter_id")
    private int mChapterId;
    @SerializedName("read_state")
    private int readState; // 阅读进度 阅读状态
    @SerializedName("is_view")
    private int isView;

    @SerializedName("is_free")
    private int isFree;

    /**
     * A separate field from isDownLoad below, each with its own getter and setter; setting one
     * leaves the other unchanged.
     */
    private boolean downloaded = false;// 是否下载
    private boolean isRead = false;//是否阅读过, 阅读过设置为true
    private boolean isDownLoad = false;//是否下载,  下载过设置为true

    public ComicRealtimeChapter(int twChapterId) {
        mChapterId = twChapterId;
    }

    /**
     * Reads id, readState, buyed, isView, isFree, isRead, isDownLoad. readState comes before buyed
     * here, unlike the field order, and this order must match writeToParcel.
     */
    protected ComicRealtimeChapter(Parcel in) {
        this.mChapterId = in.readInt();
        this.readState = in.readInt();
        this.buyed = in.readInt();
        this.isView = in.readInt();
        this.isFree = in.readInt();
        this.isRead = in.readByte() != 0;
        this.isDownLoad = in.readByte() != 0;
    }

    /**
     * A missing chapter_id makes optString return empty text. That, or any non-numeric id, makes
     * parseInt throw NumberFormatException. A missing buyed, is_view, read_state or is_free becomes
     * 0 through optInt.
     */
    public static ComicRealtimeChapter parseJson(JSONObject json) {
        ComicRealtimeChapter chapter = new ComicRealtimeChapter(Integer.parseInt(json.optString("chapter_id")));
        chapter.setBuyed(json.optInt("buyed"));
        chapter.setIsView(json.optInt("is_view"));
        chapter.setReadState(json.optInt("read_state"));
        chapter.setIsFree(json.optInt("is_free"));

        return chapter;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public int getBuyed() {
        return buyed;
    }

    public int getChapterId() {
        return mChapterId;
    }

    public int getIsFree() {
        return isFree;
    }

    public int getIsView() {
        return isView;
    }

    public int getReadState() {
        return readState;
    }

    public boolean isDownLoad() {
        return isDownLoad;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Any readState above 0 sets isRead to true and keeps it. For example, readState 3 returns
     * true and stores it, and a later readState of 0 still returns true until setIsRead(false) is
     * called. With readState 0 or below and no earlier true, the stored false is returned.
     */
    public boolean isRead() {
        if (!this.isRead && readState > 0) {
            this.isRead = true;
        }
        return this.isRead;
    }

    public void setBuyed(int buyed) {
        this.buyed = buyed;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setIsDownLoad(boolean isDownLoad) {
        this.isDownLoad = isDownLoad;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setIsView(int isView) {
        this.isView = isView;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    @Override
    public String toString() {
        // Produces Object's default text; no fields are included.
        return super.toString();
    }

    /**
     * Must stay in step with the Parcel constructor; the two booleans travel as bytes 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mChapterId);
        dest.writeInt(this.readState);
        dest.writeInt(this.buyed);
        dest.writeInt(this.isView);
        dest.writeInt(this.isFree);
        dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDownLoad ? (byte) 1 : (byte) 0);
    }
}
