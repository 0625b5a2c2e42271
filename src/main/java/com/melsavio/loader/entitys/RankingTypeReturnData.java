/*
 * Wraps the list of ranking categories that Gson reads from the rankinglist key, and lets it
 * travel as a Parcelable.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RankingTypeReturnData implements Parcelable {

    protected RankingTypeReturnData(Parcel in) {
        mTypes = new ArrayList<>();
        // readList needs RankingTypeItem's class loader to recreate each element; a null list
        // written by writeToParcel is stored as a -1 count and comes back as an empty list.
        in.readList(mTypes, RankingTypeItem.class.getClassLoader());
    }

    public static final Creator<RankingTypeReturnData> CREATOR = new Creator<RankingTypeReturnData>() {
        @Override
        public RankingTypeReturnData createFromParcel(Parcel in) {
            return new RankingTypeReturnData(in);
        }

        @Override
        public RankingTypeReturnData[] newArray(int size) {
            return new RankingTypeReturnData[size];
        }
    };

    public List<RankingTypeItem> getTypes() {
        return mTypes;
    }

    @SerializedName("rankinglist")
    private List<RankingTypeItem> mTypes;

    public RankingTypeReturnData() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written through its own Parcelable writeToParcel.
        dest.writeList(mTypes);
    }
}
