/*
 * Maps DbChapterTaskInfo to the SQLite table DB_CHAPTER_TASK_INFO for greenDAO. createTable and
 * dropTable manage the schema. bindValues copies an entity into an insert or update statement,
 * readEntity and readKey rebuild an entity or its key from a cursor, and updateKeyAfterInsert
 * stores the row id SQLite assigned. Every column has one fixed position shared by the Properties
 * ordinals, the CREATE TABLE column order, the cursor offsets (same number) and the statement bind
 * indexes (one higher), so changing a column means changing all four places together.
 */
package com.melsavio.database.dao4download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DB_CHAPTER_TASK_INFO".
*/
public class DbChapterTaskInfoDao extends AbstractDao<DbChapterTaskInfo, Long> {

    public static final String TABLENAME = "DB_CHAPTER_TASK_INFO";

    /**
     * Properties of entity DbChapterTaskInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal used as the cursor offset; ChapterId is the
         * only property marked as primary key.
         */
        public final static Property ChapterId = new Property(0, Long.class, "chapterId", true, "CHAPTER_ID");
        public final static Property ComicId = new Property(1, Long.class, "comicId", false, "COMIC_ID");
        public final static Property TaskId = new Property(2, String.class, "taskId", false, "TASK_ID");
        public final static Property ChapterIndex = new Property(3, String.class, "chapterIndex", false, "CHAPTER_INDEX");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Totalbytes = new Property(5, Long.class, "totalbytes", false, "TOTALBYTES");
        public final static Property Totalmages = new Property(6, Integer.class, "totalmages", false, "TOTALMAGES");
    };


    public DbChapterTaskInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DbChapterTaskInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of the statement failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, an INTEGER PRIMARY KEY column is an alias for the rowid, so inserting a row
        // with no CHAPTER_ID makes SQLite assign one.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_CHAPTER_TASK_INFO\" (" + //
                "\"CHAPTER_ID\" INTEGER PRIMARY KEY ," + // 0: chapterId
                "\"COMIC_ID\" INTEGER," + // 1: comicId
                "\"TASK_ID\" TEXT," + // 2: taskId
                "\"CHAPTER_INDEX\" TEXT," + // 3: chapterIndex
                "\"NAME\" TEXT," + // 4: name
                "\"TOTALBYTES\" INTEGER," + // 5: totalbytes
                "\"TOTALMAGES\" INTEGER);"); // 6: totalmages
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_CHAPTER_TASK_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbChapterTaskInfo entity) {
        // The statement is reused across entities, and null fields are skipped below, so without
        // clearing a stale value from the previous entity would stay bound; cleared parameters
        // bind as NULL.
        stmt.clearBindings();
 
        Long chapterId = entity.getChapterId();
        if (chapterId != null) {
            // Bind indexes are 1-based, which is the property ordinal plus one; for example, Name
            // has ordinal 4 and binds at index 5.
            stmt.bindLong(1, chapterId);
        }
 
        Long comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindLong(2, comicId);
        }
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(3, taskId);
        }
 
        String chapterIndex = entity.getChapterIndex();
        if (chapterIndex != null) {
            stmt.bindString(4, chapterIndex);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        Long totalbytes = entity.getTotalbytes();
        if (totalbytes != null) {
            stmt.bindLong(6, totalbytes);
        }
 
        Integer totalmages = entity.getTotalmages();
        if (totalmages != null) {
            // The Integer is widened to long for bindLong, and readEntity narrows it back with
            // getInt.
            stmt.bindLong(7, totalmages);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DbChapterTaskInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getChapterId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update existing rows of this entity.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public DbChapterTaskInfo readEntity(Cursor cursor, int offset) {
        // The offset lets the entity be read from part of a wider row: with offset 3, chapterId
        // comes from column 3 and totalmages from column 9. isNull is checked first because
        // getLong and getInt return 0 for SQL NULL.
        DbChapterTaskInfo entity = new DbChapterTaskInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // chapterId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // comicId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // taskId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chapterIndex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // totalbytes
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // totalmages
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbChapterTaskInfo entity, int offset) {
        // Overwrites every field of an existing instance, including ones a caller changed, with
        // the cursor's values.
        entity.setChapterId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComicId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTaskId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChapterIndex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTotalbytes(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTotalmages(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbChapterTaskInfo entity, long rowId) {
        // The insert's rowId becomes chapterId; because CHAPTER_ID is the rowid alias, the two are
        // the same value.
        entity.setChapterId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is always the first column of the entity's span, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
        
}
