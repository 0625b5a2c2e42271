/*
 * Holds one row of the read-record table as a data object whose fields are all boxed and may be
 * null, plus a list of chapter records linked to this row's id. The DAO fills it either through
 * the full constructor or through the setters. When the DAO attaches the entity, it passes in its
 * DaoSession through __setDaoSession. getChapters needs that session: it queries the chapter DAO
 * on first access and then keeps returning the cached list.
 */
package com.melsavio.database.greendao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "DB_READ_RECORD_ITEM".
 */
public class DbReadRecordItem {
    /**
     * Primary key, stored in the "_id" column. It stays null until the DAO inserts the row and
     * writes the new row id back. getChapters uses it as the key when it queries chapters.
     */
    private Long id;
    private Integer comicId;
    private String comicName;
    private String comicCover;
    private Long readChapterId;
    private String readChapterName;
    private Long chapterId;
    private Integer imageId;
    private Integer page;
    private String updateChapterName;
    private Long comicUpdateTime;
    private Long insertData;
    private Integer changeState;
    private Integer flag;
    private String status;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached chapter list, where null means not loaded yet. Once it is set, later changes to the
     * chapter table are not seen through this entity, because the list is never refreshed here.
     */
    private List<DbChapterRecord> chapters;

    public DbReadRecordItem() {
    }

    public DbReadRecordItem(Long id) {
        this.id = id;
    }

    /**
     * The DAO's readEntity passes arguments in this exact order, column 0 through 14. Reordering
     * the parameters would silently put values into the wrong fields.
     */
    public DbReadRecordItem(Long id, Integer comicId, String comicName, String comicCover, Long readChapterId, String readChapterName, Long chapterId, Integer imageId, Integer page, String updateChapterName, Long comicUpdateTime, Long insertData, Integer changeState, Integer flag, String status) {
        this.id = id;
        this.comicId = comicId;
        this.comicName = comicName;
        this.comicCover = comicCover;
        this.readChapterId = readChapterId;
        this.readChapterName = readChapterName;
        this.chapterId = chapterId;
        this.imageId = imageId;
        this.page = page;
        this.updateChapterName = updateChapterName;
        this.comicUpdateTime = comicUpdateTime;
        this.insertData = insertData;
        this.changeState = changeState;
        this.flag = flag;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getComicId() {
        return comicId;
    }

    public void setComicId(Integer comicId) {
        this.comicId = comicId;
    }

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }

    public String getComicCover() {
        return comicCover;
    }

    public void setComicCover(String comicCover) {
        this.comicCover = comicCover;
    }

    public Long getReadChapterId() {
        return readChapterId;
    }

    public void setReadChapterId(Long readChapterId) {
        this.readChapterId = readChapterId;
    }

    public String getReadChapterName() {
        return readChapterName;
    }

    public void setReadChapterName(String readChapterName) {
        this.readChapterName = readChapterName;
    }

    public Long getChapterId() {
        return chapterId;
    }

    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }

    public Integer getImageId() {
        return imageId;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String getUpdateChapterName() {
        return updateChapterName;
    }

    public void setUpdateChapterName(String updateChapterName) {
        this.updateChapterName = updateChapterName;
    }

    public Long getComicUpdateTime() {
        return comicUpdateTime;
    }

    public void setComicUpdateTime(Long comicUpdateTime) {
        this.comicUpdateTime = comicUpdateTime;
    }

    public Long getInsertData() {
        return insertData;
    }

    public void setInsertData(Long insertData) {
        this.insertData = insertData;
    }

    public Integer getChangeState() {
        return changeState;
    }

    public void setChangeState(Integer changeState) {
        this.changeState = changeState;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DbChapterRecord> getChapters() {
        // The fast path skips all locking once the list is loaded.
        if (chapters == null) {
            if (daoSession == null) {
                // Thrown for an entity that has no session, for example one built with new and
                // never loaded or inserted through the DAO.
                throw new DaoException("Entity is detached from DAO context");
            }
            DbChapterRecordDao targetDao = daoSession.getDbChapterRecordDao();
            List<DbChapterRecord> chaptersNew = targetDao._queryDbReadRecordItem_Chapters(id);
            // The query runs outside the lock, so two threads may both query. Only the first
            // result is stored, and both threads return that same stored list.
            synchronized (this) {
                if(chapters == null) {
                    chapters = chaptersNew;
                }
            }
        }
        return chapters;
    }

}
