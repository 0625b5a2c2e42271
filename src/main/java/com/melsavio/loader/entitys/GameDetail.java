/*
 * Plain holder for one game's details: title, app id, package name, cover, game type, two download
 * addresses, size, download count, two picture lists and a description. It has no @SerializedName
 * annotations, so Gson uses the field names themselves as JSON keys. Callers read and write
 * everything through accessor pairs, except gameType, which has only a getter.
 */
package com.melsavio.loader.entitys;

import java.util.List;

/**
 * @ClassName GameDetail
 */

public class GameDetail {

    private String title;
    private int appId;
    private String appPackageName;
    private String coverUrl;
    private String gameType;
    /**
     * dowmLoadUrl and downUrl are separate fields, each with its own getter and setter. Code that
     * reads one will not see a value stored in the other.
     */
    private String dowmLoadUrl;
    /**
     * Held as long here. GameHeaderRecommandsItem keeps its size as an int.
     */
    private long size;
    /*下载次数*/
    private int downloadTimes;

    /**
     * Both picture lists are stored by reference through their setters, so changes to the caller's
     * list show up here.
     */
    private List<String> bigPictureUrls;
    private List<String> smallPictureUrls;
    /*应用简介*/
    private String desc;
    /*下载地址*/
    private String downUrl;

    public int getAppId() {
        return appId;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public List<String> getBigPictureUrls() {
        return bigPictureUrls;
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

    public int getDownloadTimes() {
        return downloadTimes;
    }

    /**
     * gameType has no setter in this class, so only reflective decoding fills it.
     */
    public String getGameType() {
        return gameType;
    }

    public long getSize() {
        return size;
    }

    public List<String> getSmallPictureUrls() {
        return smallPictureUrls;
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

    public void setBigPictureUrls(List<String> bigPictureUrls) {
        this.bigPictureUrls = bigPictureUrls;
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

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setDownloadTimes(int downloadTimes) {
        this.downloadTimes = downloadTimes;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSmallPictureUrls(List<String> smallPictureUrls) {
        this.smallPictureUrls = smallPictureUrls;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
