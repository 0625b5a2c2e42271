/*
 * Holds live counters for one comic: the auto-purchase flag, ticket, click, favorite and comment
 * totals, the free flag, monthly tickets and a VIP discount. Gson fills the fields by their
 * annotated or literal JSON names. The object crosses an Android Parcel as eight values, written
 * and read in one fixed order, so a new parceled field must be added at the same position in
 * writeToParcel and the Parcel constructor.
 */
package com.melsavio.loader.entitys.comic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Tells FindBugs not to report fields it considers unused.
 */
@SuppressFBWarnings("UUF_UNUSED_FIELD")
public class ComicRealtime implements Parcelable {


    public static final Parcelable.Creator<ComicRealtime>
            CREATOR = new Parcelable.Creator<ComicRealtime>() {
        @Override
        public ComicRealtime createFromParcel(Parcel source) {
            return new ComicRealtime(source);
        }

        @Override
        public ComicRealtime[] newArray(int size) {
            return new ComicRealtime[size];
        }
    };
    /**
     * Bound to the JSON key is_auto_buy rather than the field's own name.
     */
    @SerializedName("is_auto_buy")
    private int is_auto_subscription; //是否自动订阅
    private int total_ticket; //总的票数

    /**
     * A long, unlike the int total_ticket; the Parcel code uses the long calls for it, and mixing
     * the types would misalign every later value.
     */
    private long total_click;
    @SerializedName("is_free")
    private int isFree;       //漫画是否免费
    @SerializedName("comic_id")
    private String comicId;    //漫画的id
    private int favorite_total; //收藏数量

    @SerializedName("monthly_ticket")
    private long monthlyTicket;

    private long total_tucao;

    private float vip_discount;


    public ComicRealtime() {
    }

    /**
     * Reads int, int, long, int, string, int, long, long, which must match writeToParcel exactly.
     */
    protected ComicRealtime(Parcel in) {
        this.is_auto_subscription = in.readInt();
        this.total_ticket = in.readInt();
        this.total_click = in.readLong();
        this.isFree = in.readInt();
        this.comicId = in.readString();
        this.favorite_total = in.readInt();
        this.monthlyTicket = in.readLong();
        this.total_tucao = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getComicId() {
        return comicId;
    }

    public int getFavorite_total() {
        return favorite_total;
    }

    public int getIsFree() {
        return isFree;
    }

    public int getIs_auto_subscription() {
        return is_auto_subscription;
    }

    public long getMonthlyTicket() {
        return monthlyTicket;
    }

    public long getTotalClick() {
        return total_click;
    }

    public int getTotalTicket() {
        return total_ticket;
    }

    public long getTotal_tucao() {
        return total_tucao;
    }

    public float getVip_discount() {
        return vip_discount;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public void setFavoriteTotal(int favorite_total) {
        this.favorite_total = favorite_total;
    }

    /**
     * The parameter is named after the JSON key, but it sets is_auto_subscription.
     */
    public void setIsAutoSubscription(int is_auto_buy) {
        this.is_auto_subscription = is_auto_buy;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public void setMonthlyTicket(long monthly_ticket) {
        this.monthlyTicket = monthly_ticket;
    }

    public void setTotalClick(long total_click) {
        this.total_click = total_click;
    }

    public void setTotalTicket(int total_ticket) {
        this.total_ticket = total_ticket;
    }

    public void setVip_discount(float vip_discount) {
        this.vip_discount = vip_discount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.is_auto_subscription);
        dest.writeInt(this.total_ticket);
        dest.writeLong(this.total_click);
        dest.writeInt(this.isFree);
        dest.writeString(this.comicId);
        dest.writeInt(this.favorite_total);
        dest.writeLong(this.monthlyTicket);
        dest.writeLong(this.total_tucao);
    }
}
