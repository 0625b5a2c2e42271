/*
 * Holds the status code that Gson reads from the "status" key, to be compared with the STATUS
 * constants.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

public class VipShareResult {
    /**
     * 0分享获取，1已经分享，返回内容领取了,2已经是vip,不用分享了
     */
    public static final int STATUS_SHARE = 0;
    public static final int STATUS_READ = 1;
    public static final int STATUS_OUT = 2;
    public static final int STATUS_SHARED = 3;

    @SerializedName("status")
    public int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

}
