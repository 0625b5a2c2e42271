/*
 * One chapter detail record mapped from snake_case keys; every value, including counts and costs,
 * is kept as a String.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

public class SubscribeDetailItem {
    @SerializedName("chapter_id")
    public String chapterId;
    public String name;
    @SerializedName("image_total")
    public String imageTotal;
    @SerializedName("cost_total")
    public String costTotal;
    @SerializedName("cost_time")
    public String costTime;
}
