/*
 * Carries one ranking category (cover, titles, the arg pair and a type string), filled by Gson
 * through the empty constructor, and passes it between Android components as a Parcelable.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

public class RankingTypeItem implements Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them: four strings, the int, then
     * rankingType; reordering either side shifts every later value.
     */
    protected RankingTypeItem(Parcel in) {
        cover       = in.readString();
        title       = in.readString();
        subTitle    = in.readString();
        argName     = in.readString();
        argValue    = in.readInt();
        rankingType = in.readString();
    }

    public static final Creator<RankingTypeItem> CREATOR = new Creator<RankingTypeItem>() {
        @Override
        public RankingTypeItem createFromParcel(Parcel in) {
            return new RankingTypeItem(in);
        }

        @Override
        public RankingTypeItem[] newArray(int size) {
            return new RankingTypeItem[size];
        }
    };

    public String getArgName() {
        return argName;
    }

    public int getArgValue() {
        return argValue;
    }

    public String getCover() {
        return cover;
    }

    public String getRankingType() {
        return rankingType;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * There are no setters, so these values come only from Gson or from a parcel.
     */
    private String cover;
    private String title;
    private String subTitle;
    private String argName;
    private int argValue;
    private String rankingType;

    public RankingTypeItem() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor; a null String is written and read
        // back as null.
        dest.writeString(cover);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(argName);
        dest.writeInt(argValue);
        dest.writeString(rankingType);
    }
}
