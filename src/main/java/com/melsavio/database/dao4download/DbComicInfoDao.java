/*
 * Maps DbComicInfo objects to rows of DB_COMIC_INFO for greenDAO, which calls these methods when
 * it inserts, updates and loads. The eleven Properties fix the column order, and every other
 * method keeps that order: property ordinal n is SQL bind index n + 1 in bindValues and cursor
 * column offset + n when reading. A null field is stored as SQL NULL and read back as null.
 * COMIC_ID is the key; after an insert the row id is written back into the entity.
 */
package com.melsavio.database.dao4download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DB_COMIC_INFO".
 */
public class DbComicInfoDao extends AbstractDao<DbComicInfo, Long> {

    public static final String TABLENAME = "DB_COMIC_INFO";

    /**
     * Properties of entity DbComicInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument true marks ComicId as the primary key, the value readKey, getKey and
         * updateKeyAfterInsert work with.
         */
        public final static Property ComicId = new Property(0, Long.class, "comicId", true, "COMIC_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ComicChapterCount = new Property(2, Integer.class, "comicChapterCount", false, "COMIC_CHAPTER_COUNT");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property LoadingTaskSize = new Property(4, Integer.class, "loadingTaskSize", false, "LOADING_TASK_SIZE");
        public final static Property LoadedTaskSize = new Property(5, Integer.class, "loadedTaskSize", false, "LOADED_TASK_SIZE");
        public final static Property LoadingBytes = new Property(6, Long.class, "loadingBytes", false, "LOADING_BYTES");
        public final static Property LoadedBytes = new Property(7, Long.class, "loadedBytes", false, "LOADED_BYTES");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property LocalDir = new Property(9, String.class, "localDir", false, "LOCAL_DIR");
        public final static Property StartTime = new Property(10, Long.class, "startTime", false, "START_TIME");
    }


    public DbComicInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DbComicInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // COMIC_ID as INTEGER PRIMARY KEY makes it the SQLite row id, so an insert with a null
        // comicId gets an id from SQLite, while a set comicId such as 1001 becomes the row id
        // 1001.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_COMIC_INFO\" (" + //
                "\"COMIC_ID\" INTEGER PRIMARY KEY ," + // 0: comicId
                "\"NAME\" TEXT," + // 1: name
                "\"COMIC_CHAPTER_COUNT\" INTEGER," + // 2: comicChapterCount
                "\"COVER\" TEXT," + // 3: cover
                "\"LOADING_TASK_SIZE\" INTEGER," + // 4: loadingTaskSize
                "\"LOADED_TASK_SIZE\" INTEGER," + // 5: loadedTaskSize
                "\"LOADING_BYTES\" INTEGER," + // 6: loadingBytes
                "\"LOADED_BYTES\" INTEGER," + // 7: loadedBytes
                "\"STATUS\" INTEGER," + // 8: status
                "\"LOCAL_DIR\" TEXT," + // 9: localDir
                "\"START_TIME\" INTEGER);"); // 10: startTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists the DROP does not fail when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_COMIC_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbComicInfo entity) {
        // Clearing matters because greenDAO reuses the statement; a null field is skipped below,
        // and without the clear it would keep the value bound for the previous entity.
        stmt.clearBindings();
 
        Long comicId = entity.getComicId();
        if (comicId != null) {
            // SQLite bind indexes start at 1, so property 0 (comicId) binds at 1 and property 10
            // (startTime) at 11.
            stmt.bindLong(1, comicId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer comicChapterCount = entity.getComicChapterCount();
        if (comicChapterCount != null) {
            stmt.bindLong(3, comicChapterCount);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
 
        Integer loadingTaskSize = entity.getLoadingTaskSize();
        if (loadingTaskSize != null) {
            stmt.bindLong(5, loadingTaskSize);
        }
 
        Integer loadedTaskSize = entity.getLoadedTaskSize();
        if (loadedTaskSize != null) {
            stmt.bindLong(6, loadedTaskSize);
        }
 
        Long loadingBytes = entity.getLoadingBytes();
        if (loadingBytes != null) {
            stmt.bindLong(7, loadingBytes);
        }
 
        Long loadedBytes = entity.getLoadedBytes();
        if (loadedBytes != null) {
            stmt.bindLong(8, loadedBytes);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        String localDir = entity.getLocalDir();
        if (localDir != null) {
            stmt.bindString(10, localDir);
        }
 
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(11, startTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this DAO read an entity whose columns do not start at column 0 of the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbComicInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments must follow the property order; swapping two would fill the wrong
        // fields without any error.
        DbComicInfo entity = new DbComicInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // comicId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // comicChapterCount
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // loadingTaskSize
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // loadedTaskSize
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // loadingBytes
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // loadedBytes
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // localDir
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // startTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbComicInfo entity, int offset) {
        // Refills an existing entity, setting every field, including nulls, so no value from its
        // earlier state survives.
        entity.setComicId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComicChapterCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLoadingTaskSize(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLoadedTaskSize(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLoadingBytes(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLoadedBytes(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setLocalDir(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStartTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbComicInfo entity, long rowId) {
        // For example, inserting an entity with a null comicId that SQLite stores as row 42 sets
        // comicId to 42 and returns 42.
        entity.setComicId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbComicInfo entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getComicId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets greenDAO run update() on DbComicInfo rows.
        return true;
    }
    
}
