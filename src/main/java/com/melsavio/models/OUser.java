/*
 * Holds raw user data as parsed, mostly strings, which convertUserEntitiy maps into a typed
 * UserEntity. Numeric string fields that are null or empty are skipped, so the entity keeps its
 * own default. Unparsable ones become 0. Plain string and int fields are copied as they are, nulls
 * included.
 */
package com.melsavio.models;

import android.text.TextUtils;

public class OUser {

    String user_id;
    String nickname_edit;
    String bound_email;
    public UserEntity convertUserEntitiy() {
        UserEntity entity = new UserEntity();
        entity.setFace(face); // face
        entity.setVip_level(vip_level);
        if (!TextUtils.isEmpty(nickname_edit)){
            int edit = str2int(nickname_edit, 0);
            // Any value below 1 counts as not editable: "0", "-1" or unparsable text give false,
            // while "2" gives true.
            boolean isEdit = edit < 1 ? false : true;
            entity.setCanNicknameEdit(isEdit);
        } // nickname_edit

        entity.setEmail(email);
        if (!TextUtils.isEmpty(bound_email)){
            // Kept as a number, not a boolean: "1" stores 1 and "yes" stores 0.
            int iSboundEmail = str2int(bound_email, 0); // is bind email ?
            entity.setIsBoundEmail(iSboundEmail);
        }
        if (!TextUtils.isEmpty(coin)) {
            entity.setCoin(str2int(coin, 0));
        }
        if (!TextUtils.isEmpty(other_user_id)){
            entity.setsOtherId(other_user_id);
        }
        entity.setNickname(nickname);
        entity.setnYearPay(year_pay); // year_pay
        if (!TextUtils.isEmpty(vip_end_time)){
            entity.setVipEndTime(str2long(vip_end_time, 0));
        }
        if (!TextUtils.isEmpty(group_admin)){
            entity.setGroupAdmin(str2int(group_admin, 0));
        }
        entity.setsVipType(vip_type);
        if (!TextUtils.isEmpty(group_author)){
            entity.setGroupAuthor(str2int(group_author, 0));
        }
        if (!TextUtils.isEmpty(user_id)){
            entity.setUserId(str2int(user_id, 0));
        }
        entity.setTicket(ticket);
        entity.setLevel(level);
        entity.setUsername(username);
        entity.setShare(share);
        if (!TextUtils.isEmpty(group_user)){
            entity.setGroupUser(str2int(group_user, 0));
        }
        return entity;
    }
    String username;
    String coin;
    String email;
    String vip_end_time;
    String face;
    String group_admin;
    int level;
    String vip_type;
    String other_user_id;
    String group_author;
    String group_user;
    int year_pay;
    int vip_level;
    int ticket;
    int share;
    String nickname;
    String web;
    /**
     * Returns the parsed value, or defaultValue when parsing throws. For example, "42" gives 42,
     * while "4.2", "" and null all give defaultValue.
     */
    public int str2int(String data, int defaultValue){
        try{
            defaultValue = Integer.parseInt(data);
        }catch (Exception e){

        }
        return defaultValue;
    }
    /**
     * Works like str2int but for longs, with the int default widened. Values past int range, such
     * as "3000000000", still parse.
     */
    public long str2long(String data, int defaultValue){
        long result;
        try{
            result = Long.parseLong(data);
        }catch (Exception e){
            result = defaultValue;
        }
        return result;
    }
}
