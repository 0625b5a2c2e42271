/*
 * Plain data holder for the user record found in UserReturnData's repeate field, with one getter
 * and one setter per field and no other logic. Unlike UserEntity, it keeps coin, ticket, user_id
 * and group_user as strings. It has no SerializedName annotations, so under Gson's default naming
 * each JSON key must equal the field name exactly, such as bound_email or vip_type.
 */
package com.melsavio.models;

public class RepeateEntity{

    /**
     * An int here, while OUser reads the same key as a string and parses it.
     */
    private int bound_email;
    private String coin;
    private String face;
    private String group_user;
    private int level;
    private String nickname;
    /**
     * An int flag here; OUser turns its string form into a boolean, treating any value below 1 as
     * false.
     */
    private int nickname_edit;
    private String other_user_id;
    private String site;
    /**
     * A string here, while UserEntity stores ticket as an int.
     */
    private String ticket;
    private String user_id;
    private String username;
    private int vip_level;
    private String vip_type;
    private int year_pay;

    public int getBound_email() {
        return bound_email;
    }

    public void setBound_email(int bound_email) {
        this.bound_email = bound_email;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getGroup_user() {
        return group_user;
    }

    public void setGroup_user(String group_user) {
        this.group_user = group_user;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getNickname_edit() {
        return nickname_edit;
    }

    public void setNickname_edit(int nickname_edit) {
        this.nickname_edit = nickname_edit;
    }

    public String getOther_user_id() {
        return other_user_id;
    }

    public void setOther_user_id(String other_user_id) {
        this.other_user_id = other_user_id;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getVip_level() {
        return vip_level;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public String getVip_type() {
        return vip_type;
    }

    public void setVip_type(String vip_type) {
        this.vip_type = vip_type;
    }

    public int getYear_pay() {
        return year_pay;
    }

    public void setYear_pay(int year_pay) {
        this.year_pay = year_pay;
    }
}
