/*
 * Holds one row of the DB_FAVORITE_LIST_ITEM table as a mutable bean that DbFavoriteListItemDao
 * reads and writes. Every field is a boxed number or a String, so any column, the id included, can
 * be null. id stays null on a new item until the DAO fills it from the SQLite rowid after insert.
 * The class does no validation or conversion, so values are stored exactly as they were set.
 */
package com.melsavio.database.greendao;
/**
 * Entity mapped to table "DB_FAVORITE_LIST_ITEM".
 */
public class DbFavoriteListItem {
    /**
     * Row key, mapped to _id; DbFavoriteListItemDao sets it after an insert in which it was null.
     */
    private Long id;
    private Integer lastUpdateChapterId;
    private Integer lastReadChapterId;
    private Integer lastReadImageId;
    private Integer changeState;
    private Integer type;
    /**
     * Both time fields are Long and go into INTEGER columns unchanged; this class fixes no unit
     * for them.
     */
    private Long lastUpdateTime;
    private Long addTime;
    private String cover;
    private String name;
    private String lastUpdateChapterName;
    private String lastReadChapterName;
    /**
     * A single TEXT column as far as the table is concerned; this class neither splits nor checks
     * its content.
     */
    private String groupIds;
    private String firstLetter;
    private Integer sort;
    private Integer flag;

    public DbFavoriteListItem() {
    }

    /**
     * Key-only constructor: every other field stays null.
     */
    public DbFavoriteListItem(Long id) {
        this.id = id;
    }

    /**
     * Sixteen parameters in the table's column order, which DbFavoriteListItemDao.readEntity fills
     * by position. Neighbouring parameters share types: five Integers, then two Longs, then six
     * Strings, then two Integers. Swapping two of them still compiles but stores values in the
     * wrong columns.
     */
    public DbFavoriteListItem(Long id, Integer lastUpdateChapterId, Integer lastReadChapterId, Integer lastReadImageId, Integer changeState, Integer type, Long lastUpdateTime, Long addTime, String cover, String name, String lastUpdateChapterName, String lastReadChapterName, String groupIds, String firstLetter, Integer sort, Integer flag) {
        this.id = id;
        this.lastUpdateChapterId = lastUpdateChapterId;
        this.lastReadChapterId = lastReadChapterId;
        this.lastReadImageId = lastReadImageId;
        this.changeState = changeState;
        this.type = type;
        this.lastUpdateTime = lastUpdateTime;
        this.addTime = addTime;
        this.cover = cover;
        this.name = name;
        this.lastUpdateChapterName = lastUpdateChapterName;
        this.lastReadChapterName = lastReadChapterName;
        this.groupIds = groupIds;
        this.firstLetter = firstLetter;
        this.sort = sort;
        this.flag = flag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getLastUpdateChapterId() {
        return lastUpdateChapterId;
    }

    public void setLastUpdateChapterId(Integer lastUpdateChapterId) {
        this.lastUpdateChapterId = lastUpdateChapterId;
    }

    public Integer getLastReadChapterId() {
        return lastReadChapterId;
    }

    public void setLastReadChapterId(Integer lastReadChapterId) {
        this.lastReadChapterId = lastReadChapterId;
    }

    public Integer getLastReadImageId() {
        return lastReadImageId;
    }

    public void setLastReadImageId(Integer lastReadImageId) {
        this.lastReadImageId = lastReadImageId;
    }

    public Integer getChangeState() {
        return changeState;
    }

    public void setChangeState(Integer changeState) {
        this.changeState = changeState;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastUpdateChapterName() {
        return lastUpdateChapterName;
    }

    public void setLastUpdateChapterName(String lastUpdateChapterName) {
        this.lastUpdateChapterName = lastUpdateChapterName;
    }

    public String getLastReadChapterName() {
        return lastReadChapterName;
    }

    public void setLastReadChapterName(String lastReadChapterName) {
        this.lastReadChapterName = lastReadChapterName;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

}
