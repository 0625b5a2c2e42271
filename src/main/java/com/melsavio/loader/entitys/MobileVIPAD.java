/*
 * Read-only ad descriptor: picture, show flag, type code and URL. No setters exist, so unfilled
 * fields stay null, false or 0.
 */
package com.melsavio.loader.entitys;

public class MobileVIPAD {

    private String ad_pic;
    private boolean show_ad;
    private int type;
    private String url;

    public String getAd_pic() {
        return ad_pic;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShow_ad() {
        return show_ad;
    }

}
