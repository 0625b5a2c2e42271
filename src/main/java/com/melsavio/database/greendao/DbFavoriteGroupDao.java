/*
 * Maps DbFavoriteGroup objects to and from the DB_FAVORITE_GROUP table for greenDAO's AbstractDao,
 * keyed by the Long id stored in _id. The key may be left null on insert: SQLite then assigns a
 * rowid, and updateKeyAfterInsert writes it back to the entity. Columns are addressed by position
 * throughout: _id at 0, GROUP_ID at 1 and GROUP_NAME at 2.
 */
package com.melsavio.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DB_FAVORITE_GROUP".
 */
public class DbFavoriteGroupDao extends AbstractDao<DbFavoriteGroup, Long> {

    public static final String TABLENAME = "DB_FAVORITE_GROUP";

    /**
     * Properties of entity DbFavoriteGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, Integer.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(2, String.class, "groupName", false, "GROUP_NAME");
    }


    public DbFavoriteGroupDao(DaoConfig config) {
        super(config);
    }
    
    public DbFavoriteGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes the column an alias of the SQLite rowid, so inserting NULL
        // there yields a new unique id.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_FAVORITE_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GROUP_ID\" INTEGER," + // 1: groupId
                "\"GROUP_NAME\" TEXT);"); // 2: groupName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_FAVORITE_GROUP\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbFavoriteGroup entity) {
        // The statement is reused, so clearing it leaves any null field below as NULL rather than
        // a previous value; a null id in an insert therefore lets SQLite pick the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(2, groupId);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the first column, so the key is read at offset + 0; the isNull check maps NULL to
        // a null boxed key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbFavoriteGroup readEntity(Cursor cursor, int offset) {
        DbFavoriteGroup entity = new DbFavoriteGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // groupName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbFavoriteGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setGroupName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbFavoriteGroup entity, long rowId) {
        // rowId is the id SQLite assigned, equal to _id because _id aliases the rowid; storing it
        // on the entity lets later update or delete calls find the row. Example: inserting a group
        // with id null into an empty table gives rowId 1, so the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbFavoriteGroup entity) {
        if(entity != null) {
            return entity.getId();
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
