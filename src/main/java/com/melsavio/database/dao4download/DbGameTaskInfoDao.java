/*
 * Maps DbGameTaskInfo objects to and from the DB_GAME_TASK_INFO table for greenDAO's AbstractDao,
 * keyed by the String taskId. createTable and dropTable manage the schema, and bindValues fills an
 * insert or update statement from an entity. readKey and both readEntity methods turn a cursor row
 * back into a key or an entity. All of these work by column position, so each Property ordinal,
 * the column order in createTable, the bind index and the cursor offset must agree: TASK_ID sits
 * at ordinal 4, bind index 5 and cursor offset + 4. The key is supplied by the caller and is never
 * generated by the database.
 */
package com.melsavio.database.dao4download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DB_GAME_TASK_INFO".
 */
public class DbGameTaskInfoDao extends AbstractDao<DbGameTaskInfo, String> {

    public static final String TABLENAME = "DB_GAME_TASK_INFO";

    /**
     * Properties of entity DbGameTaskInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property GameId = new Property(0, String.class, "gameId", false, "GAME_ID");
        public final static Property ApkPackage = new Property(1, String.class, "apkPackage", false, "APK_PACKAGE");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        /**
         * Only TaskId has the primary-key flag set to true, matching the TEXT PRIMARY KEY NOT NULL
         * column in createTable.
         */
        public final static Property TaskId = new Property(4, String.class, "taskId", true, "TASK_ID");
        public final static Property GameUrl = new Property(5, String.class, "gameUrl", false, "GAME_URL");
        public final static Property MimeType = new Property(6, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property TotalBytes = new Property(8, Long.class, "totalBytes", false, "TOTAL_BYTES");
    }


    public DbGameTaskInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DbGameTaskInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, running this on a database that already has the table throws an
        // SQLiteException; with true, the call does nothing in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_GAME_TASK_INFO\" (" + //
                "\"GAME_ID\" TEXT," + // 0: gameId
                "\"APK_PACKAGE\" TEXT," + // 1: apkPackage
                "\"FILE_NAME\" TEXT," + // 2: fileName
                "\"COVER\" TEXT," + // 3: cover
                "\"TASK_ID\" TEXT PRIMARY KEY NOT NULL ," + // 4: taskId
                "\"GAME_URL\" TEXT," + // 5: gameUrl
                "\"MIME_TYPE\" TEXT," + // 6: mimeType
                "\"TITLE\" TEXT," + // 7: title
                "\"TOTAL_BYTES\" INTEGER);"); // 8: totalBytes
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there fails with an SQLiteException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_GAME_TASK_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbGameTaskInfo entity) {
        // The statement is reused between entities, so clearing it first makes every field skipped
        // below store NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        String gameId = entity.getGameId();
        if (gameId != null) {
            // Bind indices are 1-based, one more than the Property ordinal: gameId has ordinal 0
            // and binds at 1.
            stmt.bindString(1, gameId);
        }
 
        String apkPackage = entity.getApkPackage();
        if (apkPackage != null) {
            stmt.bindString(2, apkPackage);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        // Bound unconditionally because TASK_ID is NOT NULL; Android's bindString throws
        // IllegalArgumentException on null, so an entity without a taskId cannot be saved.
        stmt.bindString(5, entity.getTaskId());
 
        String gameUrl = entity.getGameUrl();
        if (gameUrl != null) {
            stmt.bindString(6, gameUrl);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(7, mimeType);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        Long totalBytes = entity.getTotalBytes();
        if (totalBytes != null) {
            stmt.bindLong(9, totalBytes);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, 0 for a plain query; TASK_ID
        // is the fifth column, so it is read at offset + 4.
        return cursor.getString(offset + 4);
    }    

    /** @inheritdoc */
    @Override
    public DbGameTaskInfo readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because Cursor leaves the result of
        // reading a NULL value implementation-defined; this keeps an unknown totalBytes as null
        // rather than a number. taskId is read without the check since its column is NOT NULL.
        DbGameTaskInfo entity = new DbGameTaskInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // gameId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // apkPackage
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover
            cursor.getString(offset + 4), // taskId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gameUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mimeType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // totalBytes
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbGameTaskInfo entity, int offset) {
        // Overwrites every field of an existing instance, the key included, using the same offsets
        // as the constructing readEntity, so the object can be refreshed in place.
        entity.setGameId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setApkPackage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTaskId(cursor.getString(offset + 4));
        entity.setGameUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMimeType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTotalBytes(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DbGameTaskInfo entity, long rowId) {
        // The String key comes from the caller, so the SQLite rowId is ignored and the entity is
        // left unchanged.
        return entity.getTaskId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DbGameTaskInfo entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getTaskId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
