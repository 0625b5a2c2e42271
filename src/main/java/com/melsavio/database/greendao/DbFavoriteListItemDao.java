/*
 * Maps DbFavoriteListItem objects to and from the DB_FAVORITE_LIST_ITEM table for greenDAO's
 * AbstractDao, keyed by the Long id in the _id column. Each of the sixteen columns appears in four
 * places that must stay in step: its Property ordinal, its position in createTable, its 1-based
 * bind index in bindValues and its cursor offset in the readEntity methods. For example,
 * LAST_UPDATE_CHAPTER_NAME has ordinal 10, is the eleventh column, binds at index 11 and is read
 * at offset + 10. Inserting an item with a null id lets SQLite assign one, which
 * updateKeyAfterInsert copies back into the entity.
 */
package com.melsavio.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DB_FAVORITE_LIST_ITEM".
 */
public class DbFavoriteListItemDao extends AbstractDao<DbFavoriteListItem, Long> {

    public static final String TABLENAME = "DB_FAVORITE_LIST_ITEM";

    /**
     * Properties of entity DbFavoriteListItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 15 here equal the cursor offsets used in readEntity; a new property must
         * take the next ordinal and the matching column position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LastUpdateChapterId = new Property(1, Integer.class, "lastUpdateChapterId", false, "LAST_UPDATE_CHAPTER_ID");
        public final static Property LastReadChapterId = new Property(2, Integer.class, "lastReadChapterId", false, "LAST_READ_CHAPTER_ID");
        public final static Property LastReadImageId = new Property(3, Integer.class, "lastReadImageId", false, "LAST_READ_IMAGE_ID");
        public final static Property ChangeState = new Property(4, Integer.class, "changeState", false, "CHANGE_STATE");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property LastUpdateTime = new Property(6, Long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property AddTime = new Property(7, Long.class, "addTime", false, "ADD_TIME");
        public final static Property Cover = new Property(8, String.class, "cover", false, "COVER");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
        public final static Property LastUpdateChapterName = new Property(10, String.class, "lastUpdateChapterName", false, "LAST_UPDATE_CHAPTER_NAME");
        public final static Property LastReadChapterName = new Property(11, String.class, "lastReadChapterName", false, "LAST_READ_CHAPTER_NAME");
        public final static Property GroupIds = new Property(12, String.class, "groupIds", false, "GROUP_IDS");
        public final static Property FirstLetter = new Property(13, String.class, "firstLetter", false, "FIRST_LETTER");
        public final static Property Sort = new Property(14, Integer.class, "sort", false, "SORT");
        public final static Property Flag = new Property(15, Integer.class, "flag", false, "FLAG");
    }


    public DbFavoriteListItemDao(DaoConfig config) {
        super(config);
    }
    
    public DbFavoriteListItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only on request; DaoMaster.OpenHelper.onCreate passes false, so
        // in that path a table that already exists would raise an SQLiteException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, an alias for the SQLite rowid, so a NULL inserted there
        // receives a new unique id; every other column is nullable and has no default.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_FAVORITE_LIST_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LAST_UPDATE_CHAPTER_ID\" INTEGER," + // 1: lastUpdateChapterId
                "\"LAST_READ_CHAPTER_ID\" INTEGER," + // 2: lastReadChapterId
                "\"LAST_READ_IMAGE_ID\" INTEGER," + // 3: lastReadImageId
                "\"CHANGE_STATE\" INTEGER," + // 4: changeState
                "\"TYPE\" INTEGER," + // 5: type
                "\"LAST_UPDATE_TIME\" INTEGER," + // 6: lastUpdateTime
                "\"ADD_TIME\" INTEGER," + // 7: addTime
                "\"COVER\" TEXT," + // 8: cover
                "\"NAME\" TEXT," + // 9: name
                "\"LAST_UPDATE_CHAPTER_NAME\" TEXT," + // 10: lastUpdateChapterName
                "\"LAST_READ_CHAPTER_NAME\" TEXT," + // 11: lastReadChapterName
                "\"GROUP_IDS\" TEXT," + // 12: groupIds
                "\"FIRST_LETTER\" TEXT," + // 13: firstLetter
                "\"SORT\" INTEGER," + // 14: sort
                "\"FLAG\" INTEGER);"); // 15: flag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS keeps the call from failing when the table was never created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_FAVORITE_LIST_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbFavoriteListItem entity) {
        // The insert statement is reused between entities; clearing it means any field skipped
        // below binds NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so an insert writes NULL into _id and SQLite chooses the
            // key.
            stmt.bindLong(1, id);
        }
 
        Integer lastUpdateChapterId = entity.getLastUpdateChapterId();
        if (lastUpdateChapterId != null) {
            // Integer values widen to long for bindLong; the index is the Property ordinal plus
            // one, here 1 + 1 = 2.
            stmt.bindLong(2, lastUpdateChapterId);
        }
 
        Integer lastReadChapterId = entity.getLastReadChapterId();
        if (lastReadChapterId != null) {
            stmt.bindLong(3, lastReadChapterId);
        }
 
        Integer lastReadImageId = entity.getLastReadImageId();
        if (lastReadImageId != null) {
            stmt.bindLong(4, lastReadImageId);
        }
 
        Integer changeState = entity.getChangeState();
        if (changeState != null) {
            stmt.bindLong(5, changeState);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }
 
        Long lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            // Long fields bind directly; lastUpdateTime is ordinal 6, so it binds at index 7.
            stmt.bindLong(7, lastUpdateTime);
        }
 
        Long addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(8, addTime);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            // String fields use bindString, which rejects null, hence the check before each one.
            stmt.bindString(9, cover);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String lastUpdateChapterName = entity.getLastUpdateChapterName();
        if (lastUpdateChapterName != null) {
            stmt.bindString(11, lastUpdateChapterName);
        }
 
        String lastReadChapterName = entity.getLastReadChapterName();
        if (lastReadChapterName != null) {
            stmt.bindString(12, lastReadChapterName);
        }
 
        String groupIds = entity.getGroupIds();
        if (groupIds != null) {
            stmt.bindString(13, groupIds);
        }
 
        String firstLetter = entity.getFirstLetter();
        if (firstLetter != null) {
            stmt.bindString(14, firstLetter);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(15, sort);
        }
 
        Integer flag = entity.getFlag();
        if (flag != null) {
            // flag is the last column, ordinal 15, bound at 16; a column added after it would take
            // index 17.
            stmt.bindLong(16, flag);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the first column, so the key is read at offset + 0, where offset is the cursor
        // index of this entity's first column; isNull maps NULL to a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbFavoriteListItem readEntity(Cursor cursor, int offset) {
        // Every column, the key included, is read behind an isNull check, because Cursor leaves
        // the result of getInt, getLong or getString on NULL implementation-defined; this keeps
        // unset numbers as null rather than 0.
        DbFavoriteListItem entity = new DbFavoriteListItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // lastUpdateChapterId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lastReadChapterId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // lastReadImageId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // changeState
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // lastUpdateTime
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // addTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // cover
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lastUpdateChapterName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // lastReadChapterName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // groupIds
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // firstLetter
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // sort
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) // flag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbFavoriteListItem entity, int offset) {
        // Overwrites all sixteen fields of an existing instance, the id too, using the same
        // offsets as the constructing readEntity, so the object matches the row after a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLastUpdateChapterId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLastReadChapterId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLastReadImageId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setChangeState(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLastUpdateTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setAddTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCover(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLastUpdateChapterName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLastReadChapterName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGroupIds(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFirstLetter(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSort(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setFlag(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbFavoriteListItem entity, long rowId) {
        // rowId is the rowid SQLite gave the new row, equal to _id because _id aliases it; writing
        // it into the entity lets later updates and deletes address the row. Example: inserting an
        // item with id null into a table whose largest _id is 7 normally yields rowId 8, and the
        // entity's id becomes 8.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbFavoriteListItem entity) {
        // Returns null both for a null entity and for an entity not yet inserted, whose id is
        // still null.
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
