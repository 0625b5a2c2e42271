/*
 * Holds one comment-level record from JSON, read only through getters. Gson maps the snake_case
 * keys onto the annotated fields, and each unannotated field takes its JSON key from its own name.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ComicCommentLevel implements Serializable {
    @SerializedName("album_size")
    private int albumSize;
    /**
     * This is the only non-integer field, read from "exp_speed" as a double.
     */
    @SerializedName("exp_speed")
    private double expSpeed;
    @SerializedName("favorite_num")
    private int favoriteNum;
    private int level;
    private int max;
    @SerializedName("min_exp")
    private int minExp;

    private int ticket;
    private int wage;

    public int getAlbumSize() {
        return albumSize;
    }

    public double getExpSpeed() {
        return expSpeed;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public int getLevel() {
        return level;
    }

    public int getMax() {
        return max;
    }

    public int getMinExp() {
        return minExp;
    }

    public int getTicket() {
        return ticket;
    }

    public int getWage() {
        return wage;
    }
}
