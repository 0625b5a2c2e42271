/*
 * A subscribed comic entry that Gson fills from snake_case keys and that passes between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must list the eleven
 * parceled fields in the same order. timeDescription is not among them.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubscribeItem implements Parcelable {
    /**
     * Strings and ints are read interleaved exactly as writeToParcel wrote them; swapping two
     * lines on either side makes each later field read the wrong value.
     */
    public SubscribeItem(Parcel parcel) {
        comicId = parcel.readString();
        comicName = parcel.readString();
        comicCover = parcel.readString();
        comicUpdateTime = parcel.readString();
        buyChapterNum = parcel.readInt();
        comicChapters = parcel.readString();
        comicUpdateChapterName = parcel.readString();
        lastUpdateChapterId = parcel.readString();
        isAutoBuy = parcel.readInt();
        costNum = parcel.readInt();
        status = parcel.readInt();
    }

    @SerializedName("comic_id")
    public String comicId;

    @SerializedName("name")
    public String comicName;

    @SerializedName("cover")
    public String comicCover;

    @SerializedName("last_update_time")
    public String comicUpdateTime;

    @SerializedName("chapter_num")
    public String comicChapters;  //更新到多少话

    @SerializedName("last_update_chapter_name")
    public String comicUpdateChapterName;   //刚刚更新

    @SerializedName("last_update_chapter_id")
    public String lastUpdateChapterId; //最近更新章节id

    /**
     * Mapped from the key buy_charter_num exactly as spelled.
     */
    @SerializedName("buy_charter_num")
    public int buyChapterNum;

    @SerializedName("is_auto_buy")
    public int isAutoBuy;

    @SerializedName("cost_num")
    public int costNum;

    @SerializedName("series_status")
    public int status;

    /**
     * This field is not annotated and not parceled: Gson fills it only from a timeDescription key,
     * and a parcel copy always holds 0.
     */
    public long timeDescription;

    @Override
    public String toString() {
        // Defers to Object's identity-based text, not to the field values.
        return super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(comicId);
        parcel.writeString(comicName);
        parcel.writeString(comicCover);
        parcel.writeString(comicUpdateTime);
        parcel.writeInt(buyChapterNum);
        parcel.writeString(comicChapters);
        parcel.writeString(comicUpdateChapterName);
        parcel.writeString(lastUpdateChapterId);
        parcel.writeInt(isAutoBuy);
        parcel.writeInt(costNum);
        parcel.writeInt(status);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild items from a parcel.
     */
    public static final Parcelable.Creator<SubscribeItem> CREATOR = new Parcelable.Creator<SubscribeItem>() {

        @Override
        public SubscribeItem createFromParcel(Parcel parcel) {
            return new SubscribeItem(parcel);
        }

        @Override
        public SubscribeItem[] newArray(int i) {
            return new SubscribeItem[i];
        }

    };
}
