/*
 * Holds the data shown before giving a gift: gift and ticket lists, the user's ticket and coin
 * balances, counts already voted, a vote count and a description. Parceling covers only the five
 * ints and the description. giftList and ticketList are not written, so on a copy rebuilt from a
 * parcel they are null.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * @ClassName GiftPreData
 */

public class GiftPreData implements Parcelable {

    public List<GiftItem> giftList;
    public int userTicket;
    public int userCoin;
    public int votedTicketNum;
    public int votedCoinTicketNum;
    public int voteNum;
    public String description;
    public List<TicketItem> ticketList;

    /**
     * Reads in the same order writeToParcel writes. votedTicketNum comes first, then userTicket,
     * userCoin, votedCoinTicketNum, voteNum, and finally description. The order must match exactly
     * for each value to land in the right field.
     */
    protected GiftPreData(Parcel in) {
        votedTicketNum = in.readInt();
        userTicket = in.readInt();
        userCoin = in.readInt();
        votedCoinTicketNum = in.readInt();
        voteNum = in.readInt();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel format. Any change must be made the same way in the
        // protected constructor.
        dest.writeInt(votedTicketNum);
        dest.writeInt(userTicket);
        dest.writeInt(userCoin);
        dest.writeInt(votedCoinTicketNum);
        dest.writeInt(voteNum);
        dest.writeString(description);
    }

    public static final Creator<GiftPreData> CREATOR = new Creator<GiftPreData>() {
        @Override
        public GiftPreData createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which does the reading.
            return new GiftPreData(in);
        }

        @Override
        public GiftPreData[] newArray(int size) {
            return new GiftPreData[size];
        }
    };
}
