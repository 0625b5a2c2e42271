/*
 * Wraps the favList array of a favorites response as a list of FavoriteComic. Parceling is
 * delegated to each element's own writeToParcel and CREATOR.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName FavoriteDate
 *
 */
public class FavoriteDate implements Parcelable{

    @SerializedName("favList")
    private List<FavoriteComic> comics;

    public List<FavoriteComic> getComics() {
        return comics;
    }

    public void setComics(List<FavoriteComic> comics) {
        this.comics = comics;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the element count, then each FavoriteComic in list order, through that comic's
        // writeToParcel.
        dest.writeTypedList(comics);
    }

    public static final Creator<FavoriteDate> CREATOR = new Creator<FavoriteDate>() {
        @Override
        public FavoriteDate createFromParcel(Parcel source) {
            FavoriteDate date = new FavoriteDate();
            // readTypedList fills a new ArrayList, building each element with
            // FavoriteComic.CREATOR, so the rebuilt object holds its own list instead of sharing
            // the sender's list.
            ArrayList<FavoriteComic> list = new ArrayList<>();
            source.readTypedList(list, FavoriteComic.CREATOR);
            date.setComics(list);
            return date;
        }

        @Override
        public FavoriteDate[] newArray(int size) {
            return new FavoriteDate[size];
        }
    };
}
