/*
 * Holds another work's id, cover URL and name. It is filled either by Gson using the field names
 * as keys or by parseJson from the same keys.
 */
package com.melsavio.loader.entitys.comic;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicStaticOtherWork {

    private static final boolean DEBUG = false;

    private String comicId;
    private String coverUrl;
    private String name;

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null object leaves everything unchanged. getString throws on the first missing key, and
     * the exception is printed and swallowed. If "coverUrl" is missing, comicId is already updated
     * while coverUrl and name keep their previous values.
     */
    public void parseJson(JSONObject objStaticComic) {
        if (objStaticComic != null) {
            try {
                comicId = objStaticComic.getString("comicId");
                coverUrl = objStaticComic.getString("coverUrl");
                name = objStaticComic.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        // Delegates to Object.toString, so the output shows the class name and hash rather than
        // any field values.
        return super.toString();
    }
}
