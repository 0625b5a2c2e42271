/*
 * Fields shared by comments and replies, filled by Gson mostly from snake_case JSON keys and kept
 * as Strings even for ids, times and flags. Like count, like state, tickets, floor and gift fields
 * use their own field names as keys. Two transient caches, a text layout and a SpannableString,
 * are skipped by both Java serialization and Gson. They are therefore null after either process
 * and must be rebuilt by whoever sets them.
 */
package com.melsavio.loader.entitys;

import android.text.SpannableString;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ComicCommentCommon implements Serializable {
    @SerializedName("nickname")
    private String nickName;

    @SerializedName("level")
    private ComicCommentLevel comicCommentLevel;

    @SerializedName("face_type")
    private String faceType;

    @SerializedName("user_id")
    private String userId;

    private String content;

    private String face;

    /**
     * Flags such as is_lock, is_hidden, is_delete and is_up arrive as Strings, so callers compare
     * text rather than booleans.
     */
    @SerializedName("is_lock")
    private String isLock;

    @SerializedName("create_time")
    private String createTime;

    @SerializedName("create_time_str")
    private String createTimeStr;

    private String ip;

    @SerializedName("comment_id")
    private String commentId;

    @SerializedName("comment_from")
    private String commentFrom;

    private String cate;

    @SerializedName("active_time")
    private String activeTime;

    @SerializedName("content_filter")
    private String contentFilter;

    @SerializedName("group_author")
    private String groupAuthor;

    @SerializedName("group_admin")
    private String groupAdmin;

    @SerializedName("group_user")
    private String groupUser;

    private String id;

    private String sex;

    @SerializedName("online_time")
    private String onLineTime;

    @SerializedName("vip_exp")
    private String vipExp;

    private String title;

    private String exp;

    @SerializedName("is_hidden")
    private String isHidden;

    /**
     * These names match their JSON keys, so no SerializedName is needed; getGiftImg and getGiftNum
     * expose them.
     */
    private String gift_img;
    private int gift_num;

    public String getGiftImg() {
        return gift_img;
    }

    public int getGiftNum() {
        return gift_num;
    }

    public void setGiftNum(int gift_num) {
        this.gift_num = gift_num;
    }

    public String getIsHidden() {
        return isHidden;
    }

    @SerializedName("is_delete")
    private String isDelete;

    private String floor;
    @SerializedName("is_up")
    private String isUp;
    /**
     * There is no SerializedName here, so the JSON keys are likeCount and likeState.
     */
    private int likeCount;
    private int likeState;

    /**
     * True only when likeState is exactly 1; 0, 2 or any other value reads as false.
     */
    public boolean isLikeState() {
        return likeState == 1;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    private int ticket;
    private int extraTicket;

    /**
     * Unlike the other flags, is_report is a real boolean, and it is false when the key is absent.
     */
    @SerializedName("is_report")
    private boolean isReport;


    //缓存的排版
    private transient U17StaticLayout staticLayout;
    //缓存的SpannableString
    private transient SpannableString spannableString;


    public String getIsDelete() {
        return isDelete;
    }


    public String getFloor() {
        return floor;
    }

    public String getIsUp() {
        return isUp;
    }

    public String getGroupAuthor() {
        return groupAuthor;
    }

    public String getGroupAdmin() {
        return groupAdmin;
    }

    public String getGroupUser() {
        return groupUser;
    }

    public String getId() {
        return id;
    }

    public String getSex() {
        return sex;
    }

    public String getOnLineTime() {
        return onLineTime;
    }

    public String getVipExp() {
        return vipExp;
    }

    public String getTitle() {
        return title;
    }

    public String getExp() {
        return exp;
    }

    public String getIsLock() {
        return isLock;
    }

    public String getContentFilter() {
        return contentFilter;
    }

    public String getNickName() {
        return nickName;
    }

    public ComicCommentLevel getComicCommentLevel() {
        return comicCommentLevel;
    }

    public String getFaceType() {
        return faceType;
    }

    public String getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public String getFace() {
        return face;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public String getIp() {
        return ip;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentFrom() {
        return commentFrom;
    }

    public String getCate() {
        return cate;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Null until a caller stores a layout, and null again after the comment is deserialized or
     * Java-serialized.
     */
    public U17StaticLayout getStaticLayout() {
        return staticLayout;
    }

    public void setStaticLayout(U17StaticLayout staticLayout) {
        this.staticLayout = staticLayout;
    }

    public SpannableString getSpannableString() {
        return spannableString;
    }

    public void setSpannableString(SpannableString spannableString) {
        this.spannableString = spannableString;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getTicket() {
        return ticket;
    }

    public boolean getIsReport() {
        return isReport;
    }

    /**
     * The Boolean is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setIsReport(Boolean isReport) {
        this.isReport = isReport;
    }

    public int getExtraTicket() {
        return extraTicket;
    }
}
