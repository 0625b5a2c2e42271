/*
 * Holds a parsed UserEntity, a RepeateEntity and a session string read from JSON key key.
 */
package com.melsavio.models;

import com.google.gson.annotations.SerializedName;

public class UserReturnData {

    private UserEntity user;
    private RepeateEntity repeate;

    @SerializedName(value = "key")
    private String sSesionkey;

    public UserEntity getUser() {
        return user;
    }

    public RepeateEntity getRepeate() {
        return repeate;
    }

    public String getSesionkey() {
        return sSesionkey;
    }
}
