/*
 * Maps DbReadRecordItem to the DB_READ_RECORD_ITEM SQLite table for greenDAO's AbstractDao. Column
 * position is the contract that every part of this class shares. A column's Properties ordinal,
 * its place in CREATE TABLE, its bind index (ordinal plus one) and its cursor offset (offset plus
 * ordinal) must all agree. Writes pass through bindValues. Reads pass through readKey and the two
 * readEntity methods. After an insert, the generated row id is copied back into the entity.
 * attachEntity gives each entity the session, so that its chapter relation can resolve.
 */
package com.melsavio.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DB_READ_RECORD_ITEM".
 */
public class DbReadRecordItemDao extends AbstractDao<DbReadRecordItem, Long> {

    /**
     * createTable and dropTable repeat this name as a literal instead of using the constant, so a
     * rename must change all three places.
     */
    public static final String TABLENAME = "DB_READ_RECORD_ITEM";

    /**
     * Properties of entity DbReadRecordItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * greenDAO Property arguments are ordinal, Java type, field name, primary-key flag and
         * column name. Id is the only primary-key property, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ComicId = new Property(1, Integer.class, "comicId", false, "COMIC_ID");
        public final static Property ComicName = new Property(2, String.class, "comicName", false, "COMIC_NAME");
        public final static Property ComicCover = new Property(3, String.class, "comicCover", false, "COMIC_COVER");
        public final static Property ReadChapterId = new Property(4, Long.class, "readChapterId", false, "READ_CHAPTER_ID");
        public final static Property ReadChapterName = new Property(5, String.class, "readChapterName", false, "READ_CHAPTER_NAME");
        public final static Property ChapterId = new Property(6, Long.class, "chapterId", false, "CHAPTER_ID");
        public final static Property ImageId = new Property(7, Integer.class, "imageId", false, "IMAGE_ID");
        public final static Property Page = new Property(8, Integer.class, "page", false, "PAGE");
        public final static Property UpdateChapterName = new Property(9, String.class, "updateChapterName", false, "UPDATE_CHAPTER_NAME");
        public final static Property ComicUpdateTime = new Property(10, Long.class, "comicUpdateTime", false, "COMIC_UPDATE_TIME");
        public final static Property InsertData = new Property(11, Long.class, "insertData", false, "INSERT_DATA");
        public final static Property ChangeState = new Property(12, Integer.class, "changeState", false, "CHANGE_STATE");
        public final static Property Flag = new Property(13, Integer.class, "flag", false, "FLAG");
        public final static Property Status = new Property(14, String.class, "status", false, "STATUS");
    }

    /**
     * Passed to every attached entity. With the one-argument constructor it stays null, so
     * entities attached through that DAO get a null session and their getChapters throws.
     */
    private DaoSession daoSession;


    public DbReadRecordItemDao(DaoConfig config) {
        super(config);
    }
    
    public DbReadRecordItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the table name apart from the keyword, giving "CREATE TABLE IF
        // NOT EXISTS \"DB_READ_RECORD_ITEM\"".
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id INTEGER PRIMARY KEY" makes the column an alias of the SQLite rowid, so inserting a
        // NULL id gets a new id assigned automatically. No column is NOT NULL, which matches the
        // boxed, nullable entity fields.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_READ_RECORD_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"COMIC_ID\" INTEGER," + // 1: comicId
                "\"COMIC_NAME\" TEXT," + // 2: comicName
                "\"COMIC_COVER\" TEXT," + // 3: comicCover
                "\"READ_CHAPTER_ID\" INTEGER," + // 4: readChapterId
                "\"READ_CHAPTER_NAME\" TEXT," + // 5: readChapterName
                "\"CHAPTER_ID\" INTEGER," + // 6: chapterId
                "\"IMAGE_ID\" INTEGER," + // 7: imageId
                "\"PAGE\" INTEGER," + // 8: page
                "\"UPDATE_CHAPTER_NAME\" TEXT," + // 9: updateChapterName
                "\"COMIC_UPDATE_TIME\" INTEGER," + // 10: comicUpdateTime
                "\"INSERT_DATA\" INTEGER," + // 11: insertData
                "\"CHANGE_STATE\" INTEGER," + // 12: changeState
                "\"FLAG\" INTEGER," + // 13: flag
                "\"STATUS\" TEXT);"); // 14: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_READ_RECORD_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbReadRecordItem entity) {
        // Null fields are skipped instead of being bound. Clearing first makes those parameters
        // NULL rather than keeping a value left from an earlier use of the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so it goes in as NULL and SQLite assigns the rowid on
            // insert.
            stmt.bindLong(1, id);
        }
 
        Integer comicId = entity.getComicId();
        if (comicId != null) {
            // Integer fields widen to long for bindLong. readEntity reads them back with getInt.
            stmt.bindLong(2, comicId);
        }
 
        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(3, comicName);
        }
 
        String comicCover = entity.getComicCover();
        if (comicCover != null) {
            stmt.bindString(4, comicCover);
        }
 
        Long readChapterId = entity.getReadChapterId();
        if (readChapterId != null) {
            stmt.bindLong(5, readChapterId);
        }
 
        String readChapterName = entity.getReadChapterName();
        if (readChapterName != null) {
            stmt.bindString(6, readChapterName);
        }
 
        Long chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindLong(7, chapterId);
        }
 
        Integer imageId = entity.getImageId();
        if (imageId != null) {
            stmt.bindLong(8, imageId);
        }
 
        Integer page = entity.getPage();
        if (page != null) {
            stmt.bindLong(9, page);
        }
 
        String updateChapterName = entity.getUpdateChapterName();
        if (updateChapterName != null) {
            stmt.bindString(10, updateChapterName);
        }
 
        Long comicUpdateTime = entity.getComicUpdateTime();
        if (comicUpdateTime != null) {
            stmt.bindLong(11, comicUpdateTime);
        }
 
        Long insertData = entity.getInsertData();
        if (insertData != null) {
            stmt.bindLong(12, insertData);
        }
 
        Integer changeState = entity.getChangeState();
        if (changeState != null) {
            stmt.bindLong(13, changeState);
        }
 
        Integer flag = entity.getFlag();
        if (flag != null) {
            stmt.bindLong(14, flag);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            // Status is the last column: bind index 15 for ordinal 14.
            stmt.bindString(15, status);
        }
    }

    @Override
    protected void attachEntity(DbReadRecordItem entity) {
        // The base class attaches the entity first, then the session is set so getChapters can
        // work on entities this DAO returns.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is always at offset plus 0. The offset lets this entity's columns start partway
        // through a wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbReadRecordItem readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal. The isNull checks turn SQL NULL into
        // Java null instead of the 0 or null that a plain get call would give.
        DbReadRecordItem entity = new DbReadRecordItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // comicId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comicName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // comicCover
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // readChapterId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // readChapterName
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // chapterId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // imageId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // page
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // updateChapterName
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // comicUpdateTime
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // insertData
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // changeState
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // flag
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbReadRecordItem entity, int offset) {
        // Refreshes an existing instance in place, using the same column mapping as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComicId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setComicName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setComicCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReadChapterId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setReadChapterName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChapterId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setImageId(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setPage(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setUpdateChapterName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setComicUpdateTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setInsertData(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setChangeState(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setFlag(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbReadRecordItem entity, long rowId) {
        // For example, inserting an entity with a null id gets row id 7 from SQLite, and the
        // entity's id then becomes 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbReadRecordItem entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update existing rows of this table.
        return true;
    }
    
}
