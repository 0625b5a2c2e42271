/*
 * Search hint with a comic id and a name, filled either by Gson through the comic_id key or by
 * hand from an org.json object in parseJson.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifySearchHintItem {

    @SerializedName("comic_id")
    private int comicId;
    private String name;


    /**
     * Reads comic_id before name. A missing or mistyped key throws JSONException, which is printed
     * and swallowed, so comicId may be updated while name keeps its previous value; a null data
     * argument throws NullPointerException.
     */
    public void parseJson(JSONObject data) {
        try {
            comicId = data.getInt("comic_id");
            name = data.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getComicId() {
        return comicId;
    }

    public String getName() {
        return name;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public void setName(String name) {
        this.name = name;
    }


}
