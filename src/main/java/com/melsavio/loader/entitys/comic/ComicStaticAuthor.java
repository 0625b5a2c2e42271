/*
 * Gson model of a comic's author: the id, the avatar, the name and whether the user subscribes,
 * with the last one read from is_subscribe.
 */
package com.melsavio.loader.entitys.comic;

import com.google.gson.annotations.SerializedName;

/**
 * Author block of the static comic detail.
 */
public class ComicStaticAuthor {

    private String id;
    private String avatar;
    private String name;

    @SerializedName("is_subscribe")
    private boolean isSubscribe;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * false when is_subscribe is missing, since that is the boolean default.
     */
    public boolean getIsSubscribe() {
        return isSubscribe;
    }

    public void setIsSubscribe(boolean isSubscribe) {
        this.isSubscribe = isSubscribe;
    }
}
