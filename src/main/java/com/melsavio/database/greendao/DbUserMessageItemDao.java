/*
 * Maps DbUserMessageItem objects to and from the DB_USER_MESSAGE_ITEM table for greenDAO. The
 * table has three nullable integer columns and no primary key, so the key type is Void. On write,
 * bindValues copies an entity's fields into statement slots 1 to 3. On read, the two readEntity
 * methods take the same columns from a cursor, starting at a given offset, so the column order
 * must match in createTable, Properties, bindValues and readEntity.
 */
package com.melsavio.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DB_USER_MESSAGE_ITEM".
 */
public class DbUserMessageItemDao extends AbstractDao<DbUserMessageItem, Void> {

    public static final String TABLENAME = "DB_USER_MESSAGE_ITEM";

    /**
     * Properties of entity DbUserMessageItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0, 1 and 2 are the cursor offsets read in readEntity, and each one plus one is
         * the bind index used in bindValues.
         */
        public final static Property MessageId = new Property(0, Integer.class, "messageId", false, "MESSAGE_ID");
        public final static Property UserId = new Property(1, Integer.class, "userId", false, "USER_ID");
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
    }


    public DbUserMessageItemDao(DaoConfig config) {
        super(config);
    }
    
    public DbUserMessageItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement runs as CREATE TABLE IF NOT EXISTS, so it does
        // nothing on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_USER_MESSAGE_ITEM\" (" + //
                "\"MESSAGE_ID\" INTEGER," + // 0: messageId
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"TIME\" INTEGER);"); // 2: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_USER_MESSAGE_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DbUserMessageItem entity) {
        // Sets every slot to NULL first, so a null field that is skipped below is stored as NULL
        // and does not keep a value bound for an earlier entity.
        stmt.clearBindings();
 
        Integer messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindLong(1, messageId);
        }
 
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No column serves as a key, so there is nothing to read and every row gives null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public DbUserMessageItem readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset: with offset 4, messageId comes from column 4,
        // userId from 5 and time from 6. A NULL column yields a null field rather than 0.
        DbUserMessageItem entity = new DbUserMessageItem( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // messageId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbUserMessageItem entity, int offset) {
        // Uses the same mapping as the method above but fills an existing entity in place instead
        // of creating one.
        entity.setMessageId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(DbUserMessageItem entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(DbUserMessageItem entity) {
        // With no key column, no entity has a key value.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
