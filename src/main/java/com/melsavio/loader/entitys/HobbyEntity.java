/*
 * Parcelable model of one hobby group: a title, a list of HobbyItem choices and an int limit, with
 * Gson annotations mapping the JSON keys "type" to the list and "number" to the limit. The Parcel
 * constructor and writeToParcel form a round trip that carries the title and then the item list,
 * so both must keep that order.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HobbyEntity implements Parcelable {
    private String title;

    @SerializedName("type")
    private List<HobbyItem> items;

    @SerializedName("number")
    private int maxOption;

    public HobbyEntity() {
        super();
    }

    /**
     * Reads the title and then the typed list, the same order writeToParcel writes them,
     * rebuilding each item through HobbyItem.CREATOR.
     */
    public HobbyEntity(Parcel in) {
        title = in.readString();
        items = in.createTypedArrayList(HobbyItem.CREATOR);
    }

    public List<HobbyItem> getItems() {
        return items;
    }

    public int getMaxOption() {
        return maxOption;
    }

    public String getTitle() {
        return title;
    }

    public void setItems(List<HobbyItem> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public static final Creator<HobbyEntity> CREATOR = new Creator<HobbyEntity>() {
        @Override
        public HobbyEntity[] newArray(int size) {
            return new HobbyEntity[size];
        }

        @Override
        public HobbyEntity createFromParcel(Parcel in) {
            return new HobbyEntity(in);
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(items);
    }
}
