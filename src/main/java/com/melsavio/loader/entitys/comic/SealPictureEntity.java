/*
 * Holds one sealed picture's price, coin cost, image addresses, counters and state. Gson fills it
 * from JSON, and it moves between Android components as a Parcelable. The parcel constructor and
 * writeToParcel move the same thirteen fields in the same sequence, and nothing but that shared
 * sequence ties the two together. The no-argument and thirteen-argument constructors and the
 * setters build or adjust instances directly. The field declarations are split around the
 * constructors, but every field takes part in parceling and in toString.
 */
package com.melsavio.loader.entitys.comic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 封印漫画实体类
 */
public class SealPictureEntity implements Parcelable {

    /**
     * 需要花费的金币数
     */
    private int coin;

    /**
     * Free text passed through parceling as a string that may be null; Parcel.writeString accepts
     * null and readString gives null back.
     */
    private String author_comments;

    /**
     * 模糊图片
     */
    private String blur_image_url;

    /**
     * 封印漫画id
     */
    private int image_id;

    /**
     * 赞赏数量
     */
    private int opt_praise;

    /**
     * 预览地址
     */
    private String preview_image_url;

    /**
     * 价格
     */
    private int price;

    /**
     * Kept as a string, so its format is neither parsed nor checked anywhere in this class.
     */
    private String size;

    /**
     * 状态
     */
    private int state;

    public SealPictureEntity() {

    }

    /**
     * Arguments come in a different order from the parcel layout: coin, opt_praise,
     * author_comments here, but author_comments, opt_praise, coin in the parcel. Callers must
     * match this signature by position, not by the parcel sequence.
     */
    public SealPictureEntity(int image_id, String preview_image_url, String blur_image_url, String high_quality_url, int price, int total_tucao, int state, int total_praise, int total_buy_count, int coin, int opt_praise, String author_comments, String size) {
        this.image_id = image_id;
        this.preview_image_url = preview_image_url;
        this.blur_image_url = blur_image_url;
        this.high_quality_url = high_quality_url;
        this.price = price;
        this.total_tucao = total_tucao;
        this.state = state;
        this.total_praise = total_praise;
        this.total_buy_count = total_buy_count;
        this.coin = coin;
        this.opt_praise = opt_praise;
        this.author_comments = author_comments;
        this.size = size;
    }

    /**
     * Gson reads this field from the JSON key high_image_url. The other fields have no annotation,
     * so they are matched by their own names under Gson's default naming.
     */
    @SerializedName("high_image_url")
    private String high_quality_url;
    /**
     * 总购买量
     */
    private int total_buy_count;
    /**
     * A JSON response without this key leaves it at 0, like the other unannotated int counters.
     */
    private int total_praise;
    /**
     * 封印图片的总吐槽数
     */
    private int total_tucao;
    /**
     * Required by the Parcelable contract, which rebuilds instances through this static field.
     * createFromParcel delegates to the parcel constructor, and newArray returns an array of nulls
     * of the requested length.
     */
    public static final Creator<SealPictureEntity> CREATOR = new Creator<SealPictureEntity>() {
        @Override
        public SealPictureEntity createFromParcel(Parcel in) {
            return new SealPictureEntity(in);
        }

        @Override
        public SealPictureEntity[] newArray(int size) {
            return new SealPictureEntity[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving, adding or dropping a
     * read without the matching write shifts every later value into the wrong field; for example,
     * swapping the opt_praise and coin reads would put the coin count into opt_praise.
     */
    protected SealPictureEntity(Parcel in) {
        image_id = in.readInt();
        preview_image_url = in.readString();
        blur_image_url = in.readString();
        high_quality_url = in.readString();
        price = in.readInt();
        total_tucao = in.readInt();
        state = in.readInt();
        total_praise = in.readInt();
        total_buy_count = in.readInt();
        author_comments = in.readString();
        opt_praise = in.readInt();
        coin = in.readInt();
        size = in.readString();
    }

    /**
     * 获取要花费的金币数
     *
     * @return
     */
    public int getCoin() {
        return coin;
    }

    /**
     * 获取作者备注
     *
     * @return
     */
    public String getAuthor_comments() {
        return author_comments;
    }

    /**
     * 获取高斯模糊显示地址
     *
     * @return
     */
    public String getBlur_image_url() {
        return blur_image_url;
    }

    /**
     * 获取高清图地址
     *
     * @return
     */
    public String getHigh_quality_url() {
        return high_quality_url;
    }

    /**
     * 获取封印漫画的id
     *
     * @return
     */
    public int getImage_id() {
        return image_id;
    }

    /**
     * 获取封印漫画的赞赏数量
     *
     * @return
     */
    public int getOpt_praise() {
        return opt_praise;
    }

    /**
     * 获取预览地址
     *
     * @return
     */
    public String getPreview_image_url() {
        return preview_image_url;
    }

    /**
     * 获取封印漫画价格
     *
     * @return
     */
    public int getPrice() {
        return price;
    }

    /**
     * 获取封印漫画尺寸
     *
     * @return
     */
    public String getSize() {
        return size;
    }

    /**
     * 获取封印漫画状态
     *
     * @return
     */
    public int getState() {
        return state;
    }

    /**
     * 获取封印漫画购买量
     *
     * @return
     */
    public int getTotal_buy_count() {
        return total_buy_count;
    }

    /**
     * 获取封印漫画总赞赏数
     *
     * @return
     */
    public int getTotal_praise() {
        return total_praise;
    }

    /**
     * 获取封印漫画总吐槽数
     *
     * @return
     */
    public int getTotal_tucao() {
        return total_tucao;
    }

    /**
     * Returns the one shared CREATOR instance through a getter.
     */
    public static Creator<SealPictureEntity> getCREATOR() {
        return CREATOR;
    }

    /**
     * 0 means the parcel carries no file descriptors, which fits because only ints and strings are
     * written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setAuthor_comments(String author_comments) {
        this.author_comments = author_comments;
    }

    public void setBlur_image_url(String blur_image_url) {
        this.blur_image_url = blur_image_url;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setHigh_quality_url(String high_quality_url) {
        this.high_quality_url = high_quality_url;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public void setOpt_praise(int opt_praise) {
        this.opt_praise = opt_praise;
    }

    public void setPreview_image_url(String preview_image_url) {
        this.preview_image_url = preview_image_url;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTotal_buy_count(int total_buy_count) {
        this.total_buy_count = total_buy_count;
    }

    public void setTotal_praise(int total_praise) {
        this.total_praise = total_praise;
    }

    public void setTotal_tucao(int total_tucao) {
        this.total_tucao = total_tucao;
    }

    /**
     * Lists every field for logging; string fields are wrapped in quotes, so a null one prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "SealPictureEntity{" +
                "image_id=" + image_id +
                ", preview_image_url='" + preview_image_url + '\'' +
                ", blur_image_url='" + blur_image_url + '\'' +
                ", high_quality_url='" + high_quality_url + '\'' +
                ", price=" + price +
                ", total_tucao=" + total_tucao +
                ", state=" + state +
                ", total_praise=" + total_praise +
                ", total_buy_count=" + total_buy_count +
                ", coin=" + coin +
                ", opt_praise=" + opt_praise +
                ", author_comments='" + author_comments + '\'' +
                ", size='" + size + '\'' +
                '}';
    }

    /**
     * Writes ints and strings in a fixed sequence with no tags or version marker, so this method
     * and the parcel constructor must always change together. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(image_id);
        dest.writeString(preview_image_url);
        dest.writeString(blur_image_url);
        dest.writeString(high_quality_url);
        dest.writeInt(price);
        dest.writeInt(total_tucao);
        dest.writeInt(state);
        dest.writeInt(total_praise);
        dest.writeInt(total_buy_count);
        dest.writeString(author_comments);
        dest.writeInt(opt_praise);
        dest.writeInt(coin);
        dest.writeString(size);
    }
}
