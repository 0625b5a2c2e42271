/*
 * Serializable record of a user's achievement task progress, holding boxed Integer status flags
 * and counters plus an invitation code string. Instances come from the no-arg constructor followed
 * by setters, or from the fifteen-argument constructor that fills everything except userId.
 * Because every numeric field is an Integer, any of them may be null, and unboxing a getter result
 * into an int throws NullPointerException for an unset field.
 */
package com.melsavio.loader.entitys;

import java.io.Serializable;

/**
 * Serializable, so every field here, including the String code, is written by default Java
 * serialization; all field types are themselves serializable.
 */
public class ManjieachievetaskEntity implements Serializable {

    /**
     * Not set by either constructor; it stays null until setUserId is called.
     */
    private Integer userId;

    private Integer personaldataStatus;

    private Integer telphoneStatus;

    private Integer downloadStatus;

    private Integer collectionStatus;

    private Integer subscribeStatus;

    /**
     * vipkinds sits beside vipStatus and is passed to the full constructor between subscribeStatus
     * and vipStatus.
     */
    private Integer vipkinds;

    private Integer vipStatus;

    /**
     * The counters sharecounts, readcounts and commentcounts are stored apart from shareStatus,
     * readStatus and commentStatus; nothing in this class derives a status from a count, so each
     * must be set on its own.
     */
    private Integer sharecounts;

    private Integer readcounts;

    private Integer commentcounts;

    private Integer shareStatus;

    private Integer readStatus;

    private Integer commentStatus;

    private Integer invatationStatus;

    private String invatationCode;

    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public ManjieachievetaskEntity() {
        super();
    }

    /**
     * Argument order follows field declaration order after userId, so with fourteen Integers in a
     * row a swapped pair still compiles; for example, passing readcounts in the sharecounts slot
     * stores it as sharecounts.
     */
    public ManjieachievetaskEntity(Integer personaldataStatus,
                                   Integer telphoneStatus, Integer downloadStatus,
                                   Integer collectionStatus, Integer subscribeStatus, Integer vipkinds, Integer vipStatus,
                                   Integer sharecounts, Integer readcounts, Integer commentcounts,
                                   Integer shareStatus, Integer readStatus, Integer commentStatus,
                                   Integer invatationStatus, String invatationCode) {
        super();
        this.personaldataStatus = personaldataStatus;
        this.telphoneStatus = telphoneStatus;
        this.downloadStatus = downloadStatus;
        this.collectionStatus = collectionStatus;
        this.subscribeStatus = subscribeStatus;
        this.vipkinds = vipkinds;
        this.vipStatus = vipStatus;
        this.sharecounts = sharecounts;
        this.readcounts = readcounts;
        this.commentcounts = commentcounts;
        this.shareStatus = shareStatus;
        this.readStatus = readStatus;
        this.commentStatus = commentStatus;
        this.invatationStatus = invatationStatus;
        this.invatationCode = invatationCode;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * The only way to set userId, since neither constructor takes it.
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getPersonaldataStatus() {
        return personaldataStatus;
    }

    public void setPersonaldataStatus(Integer personaldataStatus) {
        this.personaldataStatus = personaldataStatus;
    }

    public Integer getTelphoneStatus() {
        return telphoneStatus;
    }

    public void setTelphoneStatus(Integer telphoneStatus) {
        this.telphoneStatus = telphoneStatus;
    }

    public Integer getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public Integer getCollectionStatus() {
        return collectionStatus;
    }

    public void setCollectionStatus(Integer collectionStatus) {
        this.collectionStatus = collectionStatus;
    }

    public Integer getSubscribeStatus() {
        return subscribeStatus;
    }

    public void setSubscribeStatus(Integer subscribeStatus) {
        this.subscribeStatus = subscribeStatus;
    }


    public Integer getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(Integer vipStatus) {
        this.vipStatus = vipStatus;
    }

    public Integer getSharecounts() {
        return sharecounts;
    }

    public void setSharecounts(Integer sharecounts) {
        this.sharecounts = sharecounts;
    }

    public Integer getReadcounts() {
        return readcounts;
    }

    public void setReadcounts(Integer readcounts) {
        this.readcounts = readcounts;
    }

    public Integer getCommentcounts() {
        return commentcounts;
    }

    public void setCommentcounts(Integer commentcounts) {
        this.commentcounts = commentcounts;
    }

    public Integer getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(Integer shareStatus) {
        this.shareStatus = shareStatus;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public Integer getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(Integer commentStatus) {
        this.commentStatus = commentStatus;
    }

    public Integer getVipkinds() {
        return vipkinds;
    }

    public void setVipkinds(Integer vipkinds) {
        this.vipkinds = vipkinds;
    }

    public Integer getInvatationStatus() {
        return invatationStatus;
    }

    public void setInvatationStatus(Integer invatationStatus) {
        this.invatationStatus = invatationStatus;
    }

    /**
     * Returns the invitation code string, null when not supplied; as a String rather than a boxed
     * number it never throws on unboxing.
     */
    public String getInvatationCode() {
        return invatationCode;
    }

    public void setInvatationCode(String invatationCode) {
        this.invatationCode = invatationCode;
    }
}
