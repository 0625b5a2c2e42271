/*
 * One row of the game list, which GameReturnData returns through getList. It holds title, app id,
 * package name, small and large covers, game type, two download addresses, size, download count
 * and description. Fields are filled by Gson from same-named keys or through the setters. gameType
 * has a getter but no setter.
 */
package com.melsavio.loader.entitys;

/**
 * @ClassName GameItem
 */

public class GameItem {

    private String title;
    private int appId;
    private String appPackageName;
    private String coverUrl;
    private String largeCoverUrl;
    private String gameType;
    private String dowmLoadUrl;
    private String downUrl;
    /**
     * Held as long, matching GameDetail. Copying a value into GameHeaderRecommandsItem's int size
     * needs a cast.
     */
    private long size;
    /*下载次数*/
    private int downloadTimes;

    /*应用简介*/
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

    /**
     * Read back here, but written through setDownTimes, whose name is shorter than this getter's.
     */
    public int getDownloadTimes() {
        return downloadTimes;
    }

    public String getGameType() {
        return gameType;
    }

    public String getLargeCoverUrl() {
        return largeCoverUrl;
    }

    public long getSize() {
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

    public void setDowmLoadUrl(String dowmLoadUrl) {
        this.dowmLoadUrl = dowmLoadUrl;
    }

    /**
     * Writes downloadTimes, which getDownloadTimes reads.
     */
    public void setDownTimes(int downloadTimes) {
        this.downloadTimes = downloadTimes;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setLargeCoverUrl(String largeCoverUrl) {
        this.largeCoverUrl = largeCoverUrl;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
