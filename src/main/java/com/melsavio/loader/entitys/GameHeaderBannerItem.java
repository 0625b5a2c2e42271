/*
 * One banner slide that fits the Page contract. getPageType always returns 1, getResId always
 * returns 0, and getUrl returns the cover address, so code that renders Page items loads this
 * slide's image from that URL. Its own accessors expose the app id, cover, jump address and type.
 */
package com.melsavio.loader.entitys;

/**
 * @ClassName GameHeaderBannerItem
 * @Description banner插件
 */

public class GameHeaderBannerItem extends Page {
    /**
     * APP ID
     */
    private int appId;
    /**
     * App 封面
     */
    private String coverUrl;
    /**
     * 跳转地址
     */
    private String gotoUrl;
    /**
     * type is stored separately and is not used by getPageType, which returns the constant 1.
     */
    private int type;

    @Override
    public int getPageType() {
        return 1;
    }

    @Override
    public int getResId() {
        return 0;
    }

    @Override
    public String getUrl() {
        return coverUrl;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * Returns the same coverUrl field that getUrl returns.
     */
    public String getCover() {
        return coverUrl;
    }

    public String getGotoUrl() {
        return gotoUrl;
    }

    public int getType() {
        return type;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setGotoUrl(String gotoUrl) {
        this.gotoUrl = gotoUrl;
    }

    public void setType(int type) {
        this.type = type;
    }
}
