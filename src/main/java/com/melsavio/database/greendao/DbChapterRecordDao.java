/*
 * Maps DbChapterRecord to DB_CHAPTER_RECORD for greenDAO. The static createTable and dropTable
 * methods build the table's SQL, bindValues writes the entity's fields to statement slots, and
 * readEntity rebuilds an entity from a cursor. All of these depend on one shared column order: id,
 * comicId, status. Changing a column means updating the Properties ordinals, the createTable text,
 * the 1-based bind positions and the cursor offsets together. The chapter lookup for a read record
 * uses one query, built lazily and cached, with its parameter set on each call.
 */
package com.melsavio.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "DB_CHAPTER_RECORD".
 */
public class DbChapterRecordDao extends AbstractDao<DbChapterRecord, Long> {

    public static final String TABLENAME = "DB_CHAPTER_RECORD";

    private Query<DbChapterRecord> dbReadRecordItem_ChaptersQuery;

    /**
     * Properties of entity DbChapterRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals 0 to 2 are the cursor offsets that readEntity uses; the "_id" column
         * is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ComicId = new Property(1, Long.class, "comicId", false, "COMIC_ID");
        public final static Property Status = new Property(2, Integer.class, "status", false, "STATUS");
    }


    public DbChapterRecordDao(DaoConfig config) {
        super(config);
    }
    
    public DbChapterRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so calling this when the table already exists does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_CHAPTER_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"COMIC_ID\" INTEGER," + // 1: comicId
                "\"STATUS\" INTEGER);"); // 2: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_CHAPTER_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DbChapterRecord entity) {
        // Clearing first matters because the statement is reused. A null field leaves its slot
        // unbound, which is SQL NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, so id binds at 1 even though its property ordinal is 0.
            stmt.bindLong(1, id);
        }
 
        Long comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindLong(2, comicId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(3, status);
        }
    }

    @Override
    public Long getKey(DbChapterRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public DbChapterRecord readEntity(Cursor cursor, int offset) {
        // offset lets the entity be read when its columns do not start at column 0 of the row. The
        // isNull checks keep NULL as null instead of turning it into 0.
        DbChapterRecord entity = new DbChapterRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // comicId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbChapterRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComicId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbChapterRecord entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's rowid is the _id value, so copying it into
        // the entity lets later updates and deletes find the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
        
    /** Internal query to resolve the "chapters" to-many relationship of DbReadRecordItem. */
    public List<DbChapterRecord> _queryDbReadRecordItem_Chapters(Long comicId) {
        // The query is built once under the DAO's lock, with eq(null) as a placeholder that
        // setParameter(0, comicId) fills on each call.
        synchronized (this) {
            if (dbReadRecordItem_ChaptersQuery == null) {
                QueryBuilder<DbChapterRecord> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ComicId.eq(null));
                dbReadRecordItem_ChaptersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter on
        // one thread does not change another thread's query.
        Query<DbChapterRecord> query = dbReadRecordItem_ChaptersQuery.forCurrentThread();
        query.setParameter(0, comicId);
        return query.list();
    }

}
