/*
 * Holds one recommended app from the game header. It has an app id, a small and a large cover,
 * package name, title, size, two download addresses, game type and description. Every field has a
 * getter and a setter. No @SerializedName annotations appear, so Gson matches JSON keys to the
 * field names.
 */
package com.melsavio.loader.entitys;

/**
 * @ClassName GameHeaderRecommandsItem
 */

public class GameHeaderRecommandsItem {

    /**
     * The app id is a plain int. The class does no range or duplicate check on it.
     */
    private int appId;
    /**
     * App 封面(小）
     */
    private String coverUrl;
    /**
     * app 封面（大）
     */
    private String largeCoverUrl;
    /**
     * 应用包名
     */
    private String appPackageName;
    /**
     * APP标题
     */
    private String title;
    /**
     * APP大小
     */
    private int size;
    /**
     * 直接下载Url
     */
    private String downUrl;
    /**
     * appstore下载url
     */
    private String dowmLoadUrl;
    /**
     * 游戏类型
     */
    private String gameType;
    /**
     * app简介
     */
    private String desc;

    public int getAppId() {
        return appId;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getDowmLoadUrl() {
        return dowmLoadUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getGameType() {
        return gameType;
    }

    public String getLargeCoverUrl() {
        return largeCoverUrl;
    }

    /**
     * Size is an int here, while GameItem and GameDetail hold it as a long. Converting between
     * these types therefore needs a cast, which can truncate large values.
     */
    public int getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Sets dowmLoadUrl, the app-store address, which is distinct from downUrl, the direct address.
     * The two setters are not interchangeable.
     */
    public void setDowmLoadUrl(String dowmLoadUrl) {
        this.dowmLoadUrl = dowmLoadUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    /**
     * largeCoverUrl is independent of coverUrl. Setting one leaves the other unchanged.
     */
    public void setLargeCoverUrl(String largeCoverUrl) {
        this.largeCoverUrl = largeCoverUrl;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
