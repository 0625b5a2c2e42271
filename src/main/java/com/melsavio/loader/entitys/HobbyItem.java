/*
 * Parcelable model of one hobby choice: an id from JSON "type_id", an int state from "is_option"
 * and a display name from "name". Parceling writes the int id, the int state and then the name
 * string, and the Parcel constructor reads them back in that same order.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HobbyItem implements Parcelable {

    @SerializedName("type_id")
    private int hobby_id;

    @SerializedName("is_option")
    private int state;

    @SerializedName("name")
    private String content;

    public HobbyItem() {
    }

    /**
     * Field order must match writeToParcel exactly; swapping the two readInt calls would quietly
     * exchange id and state.
     */
    public HobbyItem(Parcel source) {
        hobby_id = source.readInt();
        state = source.readInt();
        content = source.readString();
    }

    public String getContent() {
        return content;
    }

    public int getState() {
        return state;
    }

    /**
     * Exposes the hobby_id field under the name typeId; setTypeId writes the same field.
     */
    public int getTypeId() {
        return hobby_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTypeId(int typeId) {
        this.hobby_id = typeId;
    }

    public static final Creator<HobbyItem> CREATOR = new Parcelable.Creator<HobbyItem>() {
        @Override
        public HobbyItem createFromParcel(Parcel source) {
            return new HobbyItem(source);
        }

        @Override
        public HobbyItem[] newArray(int size) {
            return new HobbyItem[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hobby_id);
        dest.writeInt(state);
        dest.writeString(content);
    }
}
