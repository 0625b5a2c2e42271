/*
 * Holds one row of DB_CHAPTER_RECORD as nullable id, comicId and status fields; DbChapterRecordDao
 * copies these to and from the table's columns.
 */
package com.melsavio.database.greendao;

/**
 * Entity mapped to table "DB_CHAPTER_RECORD".
 */
public class DbChapterRecord {

    private Long id;
    private Long comicId;
    private Integer status;

    public DbChapterRecord() {
    }

    public DbChapterRecord(Long id) {
        this.id = id;
    }

    /**
     * The argument order, id then comicId then status, matches the column order that
     * DbChapterRecordDao.readEntity reads from the cursor.
     */
    public DbChapterRecord(Long id, Long comicId, Integer status) {
        this.id = id;
        this.comicId = comicId;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getComicId() {
        return comicId;
    }

    public void setComicId(Long comicId) {
        this.comicId = comicId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
