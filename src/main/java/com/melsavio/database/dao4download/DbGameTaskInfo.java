/*
 * Holds one row of the DB_GAME_TASK_INFO table as a plain mutable bean. DbGameTaskInfoDao builds
 * instances from cursor rows, either through the nine-argument constructor or through the setters.
 * It reads them back through the getters when binding insert and update statements. Every field is
 * a nullable reference type, so an absent column value is carried as null; only taskId, the
 * table's primary key, has to be set before the object is saved.
 */
package com.melsavio.database.dao4download;
/**
 * Entity mapped to table "DB_GAME_TASK_INFO".
 */
public class DbGameTaskInfo {
    private String gameId;
    private String apkPackage;
    private String fileName;
    private String cover;
    /**
     * Primary key of the row; DbGameTaskInfoDao binds it without a null check.
     */
    private String taskId;
    private String gameUrl;
    private String mimeType;
    private String title;
    /**
     * Boxed Long so that a NULL TOTAL_BYTES column reads back as null rather than 0.
     */
    private Long totalBytes;

    public DbGameTaskInfo() {
    }

    /**
     * Key-only constructor: every other field stays null until it is set.
     */
    public DbGameTaskInfo(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Parameters follow the table's column order, which DbGameTaskInfoDao.readEntity fills by
     * position; swapping two of the String parameters still compiles but stores values under the
     * wrong field.
     */
    public DbGameTaskInfo(String gameId, String apkPackage, String fileName, String cover, String taskId, String gameUrl, String mimeType, String title, Long totalBytes) {
        this.gameId = gameId;
        this.apkPackage = apkPackage;
        this.fileName = fileName;
        this.cover = cover;
        this.taskId = taskId;
        this.gameUrl = gameUrl;
        this.mimeType = mimeType;
        this.title = title;
        this.totalBytes = totalBytes;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getApkPackage() {
        return apkPackage;
    }

    public void setApkPackage(String apkPackage) {
        this.apkPackage = apkPackage;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(Long totalBytes) {
        this.totalBytes = totalBytes;
    }

}
