/*
 * User profile model that Gson fills from JSON and that Android can pass between components as a
 * Parcelable. JSON keys differ from field names only where a SerializedName annotation says so;
 * other fields are matched by their own names. writeToParcel and the Parcel constructor must stay
 * in lockstep, since every field is written and read back in the same order. Adding, removing or
 * reordering a field means changing both at the same position, or later fields are read from the
 * wrong bytes.
 */
package com.melsavio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserEntity implements Parcelable {
    /**
     *  阅读券
     */
    private int ticket;
    /**
     *  填写阅读券
     */
    @SerializedName("reading_ticket")
    private int readingTicket = 0;
    /**
     *  移动电话
     */
    private String phoneNumber = "";
    /**
     * 月票
     */
    private int share;
    /**
     * 是否是vip
     */
    @SerializedName("vip_status")
    private int vipStatus;
    /**
     * 头像
     */
    private String face;
    /**
     * 会员名
     */
    private String username;
    /**
     * 金币
     */
    private int coin;
    /**
     * 第三方信息
     */
    @SerializedName("other_user_id")
    private String sOtherId;

    /**
     * 邮件
     */
    private String email;

    /**
     * 性别
     */
    private String gender = "";
    /**
     * 年费
     */
    @SerializedName("year_pay")
    private int nYearPay;
    /**
     * 生日
     */
    private String birthday;
    /**
     * 会员vip 月份
     */
    @SerializedName("vip_end_time")
    private long vipEndTime;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 等级
     */
    private int level;
    /**
     * 会员签到类型
     */
    private int sign_type;
    /**
     * 网站
     */
    private String site;
    /**
     * 是否绑定邮箱
     */
    @SerializedName("bound_email")
    private int isBoundEmail = 0;
    /**
     * 用户个人信息标识是否完善
     */
    @SerializedName("is_modify_info")
    private int infoTip;
    /**
     * 用户状态
     */
    @SerializedName("group_author")
    private int groupAuthor;
    /**
     * group_admin, group_author and group_user arrive as ints here, while OUser carries them as
     * strings and parses them.
     */
    @SerializedName("group_admin")
    private int groupAdmin;
    @SerializedName("group_user")
    private int groupUser;
    /**
     * No annotation, so the JSON key is vip_level itself.
     */
    private int vip_level;
    @SerializedName("vip_type")
    private String sVipType;
    /**
     * An int; OUser.convertUserEntitiy leaves it at 0 when the string id cannot be parsed.
     */
    @SerializedName("user_id")
    private int userId;

    /**
     * Read from JSON key pro.
     */
    @SerializedName("pro")
    private int profession;

    @SerializedName("metal")
    private int metal;

    /**
     * Not annotated, so Gson would look for key canNicknameEdit; OUser sets it from nickname_edit
     * instead.
     */
    private boolean canNicknameEdit = false;

    /**
     * Matched to key edu, but exposed as getGrade and setGrade.
     */
    private int edu;

    /**
     * Gson uses this constructor, so the field initializers supply defaults for keys missing from
     * the JSON: readingTicket and isBoundEmail become 0, phoneNumber and gender empty, and
     * canNicknameEdit false.
     */
    public UserEntity() {

    }


    public int getReadingTicket() {
        return readingTicket;
    }

    public void setReadingTicket(int readingTicket) {
        this.readingTicket = readingTicket;
    }

    public int getSignType() {
        return sign_type;
    }

    public void setSignType(int sign_type) {
        this.sign_type = sign_type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isCanNicknameEdit() {
        return canNicknameEdit;
    }

    public void setCanNicknameEdit(boolean canNicknameEdit) {
        this.canNicknameEdit = canNicknameEdit;
    }

    /**
     * No setter: the value comes from key is_modify_info through Gson, or from a parcel.
     */
    public int getInfoTip() {
        return infoTip;
    }

    public int getProfession() {
        return profession;
    }

    public void setProfession(int profession) {
        this.profession = profession;
    }

    /**
     * Returns edu, so grade and edu are one value.
     */
    public int getGrade() {
        return edu;
    }

    public void setGrade(int edu) {
        this.edu = edu;
    }

    public int getIsBoundEmail() {
        return isBoundEmail;
    }

    public void setIsBoundEmail(int isBoundEmail) {
        this.isBoundEmail = isBoundEmail;
    }

    public int getTicket() {
        return ticket;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getUsername() {

        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getsOtherId() {
        return sOtherId;
    }

    public void setsOtherId(String sOtherId) {
        this.sOtherId = sOtherId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getnYearPay() {
        return nYearPay;
    }

    public void setnYearPay(int nYearPay) {
        this.nYearPay = nYearPay;
    }

    /**
     * Read from vip_end_time; it is the only long field and the only one parceled with writeLong.
     */
    public long getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public int getGroupAuthor() {
        return groupAuthor;
    }

    public void setGroupAuthor(int groupAuthor) {
        this.groupAuthor = groupAuthor;
    }

    public int getGroupAdmin() {
        return groupAdmin;
    }

    public void setGroupAdmin(int groupAdmin) {
        this.groupAdmin = groupAdmin;
    }

    public int getGroupUser() {
        return groupUser;
    }

    public void setGroupUser(int groupUser) {
        this.groupUser = groupUser;
    }

    public int getVip_level() {
        return vip_level;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public String getsVipType() {
        return sVipType;
    }

    public void setsVipType(String sVipType) {
        this.sVipType = sVipType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }



    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getMetal() {
        return metal;
    }

    public void setMetal(int metal) {
        this.metal = metal;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, turning the boolean back
     * from a byte where nonzero means true. Every field is overwritten, so the declared defaults
     * do not apply on this path.
     */
    protected UserEntity(Parcel in) {
        isBoundEmail = in.readInt();
        canNicknameEdit = in.readByte() != 0;
        coin = in.readInt();
        email = in.readString();
        face = in.readString();
        gender = in.readString();
        groupAdmin = in.readInt();
        groupAuthor = in.readInt();
        groupUser = in.readInt();
        level = in.readInt();
        nickname = in.readString();
        sOtherId = in.readString();
        phoneNumber = in.readString();
        share = in.readInt();
        site = in.readString();
        ticket = in.readInt();
        userId = in.readInt();
        username = in.readString();
        vipEndTime = in.readLong();
        vip_level = in.readInt();
        vipStatus = in.readInt();
        sVipType = in.readString();
        nYearPay = in.readInt();
        sign_type = in.readInt();
        readingTicket = in.readInt();
        edu = in.readInt();
        profession = in.readInt();
        metal = in.readInt();
        birthday = in.readString();
        infoTip = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isBoundEmail);
        // The boolean goes out as one byte, 1 or 0, matching the readByte in the Parcel
        // constructor.
        dest.writeByte((byte) (canNicknameEdit ? 1 : 0));
        dest.writeInt(coin);
        dest.writeString(email);
        dest.writeString(face);
        dest.writeString(gender);
        dest.writeInt(groupAdmin);
        dest.writeInt(groupAuthor);
        dest.writeInt(groupUser);
        dest.writeInt(level);
        dest.writeString(nickname);
        dest.writeString(sOtherId);
        dest.writeString(phoneNumber);
        dest.writeInt(share);
        dest.writeString(site);
        dest.writeInt(ticket);
        dest.writeInt(userId);
        dest.writeString(username);
        dest.writeLong(vipEndTime);
        dest.writeInt(vip_level);
        dest.writeInt(vipStatus);
        dest.writeString(sVipType);
        dest.writeInt(nYearPay);
        dest.writeInt(sign_type);
        dest.writeInt(readingTicket);
        dest.writeInt(edu);
        dest.writeInt(profession);
        dest.writeInt(metal);
        dest.writeString(birthday);
        dest.writeInt(infoTip);
    }

    /**
     * Required by Parcelable: Android looks up this static field by name to rebuild single
     * instances and arrays.
     */
    public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel in) {
            return new UserEntity(in);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };
}
