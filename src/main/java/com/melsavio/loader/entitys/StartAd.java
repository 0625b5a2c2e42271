/*
 * Launch ad data: the image URL from image_url, plus show and receive times.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

public class StartAd {
    /**
     * show_time : 0
     * receive_time : 1536280300
     */

    @SerializedName("image_url")
    private String url;

    /**
     * Both times are kept as Strings; Gson stores a JSON number here as its text, so any numeric
     * use needs parsing.
     */
    @SerializedName("show_time")
    private String showTime;

    @SerializedName("receive_time")
    private String receiveTime;

    public String getReceiveTime() {

        return receiveTime;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getUrl() {
        return url;
    }
}
