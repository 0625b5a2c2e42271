/*
 * Maps DbZipTask objects to and from the DB_ZIP_TASK table for greenDAO's AbstractDao, keyed by
 * the String taskId in the first column. bindValues, readKey and both readEntity methods address
 * columns by position. A column added to createTable therefore needs a matching Property ordinal,
 * bind index and cursor offset. Beyond the standard mapping, load(List) fetches several tasks in a
 * single query through the query builder.
 */
package com.melsavio.database.dao4download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "DB_ZIP_TASK".
 */
public class DbZipTaskDao extends AbstractDao<DbZipTask, String> {

    public static final String TABLENAME = "DB_ZIP_TASK";

    /**
     * Properties of entity DbZipTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * TaskId is ordinal 0 and the only key property, matching TEXT PRIMARY KEY NOT NULL in
         * createTable.
         */
        public final static Property TaskId = new Property(0, String.class, "taskId", true, "TASK_ID");
        public final static Property GroupId = new Property(1, Long.class, "groupId", false, "GROUP_ID");
        public final static Property Status = new Property(2, Integer.class, "status", false, "STATUS");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property CurrBytes = new Property(4, Long.class, "currBytes", false, "CURR_BYTES");
        public final static Property TotalBytes = new Property(5, Long.class, "totalBytes", false, "TOTAL_BYTES");
        public final static Property ErrorCode = new Property(6, Integer.class, "errorCode", false, "ERROR_CODE");
        public final static Property ErrorInfo = new Property(7, String.class, "errorInfo", false, "ERROR_INFO");
    }


    public DbZipTaskDao(DaoConfig config) {
        super(config);
    }
    
    public DbZipTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true adds IF NOT EXISTS, so calling this on an existing table does nothing instead of
        // throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_ZIP_TASK\" (" + //
                "\"TASK_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: taskId
                "\"GROUP_ID\" INTEGER," + // 1: groupId
                "\"STATUS\" INTEGER," + // 2: status
                "\"TYPE\" INTEGER," + // 3: type
                "\"CURR_BYTES\" INTEGER," + // 4: currBytes
                "\"TOTAL_BYTES\" INTEGER," + // 5: totalBytes
                "\"ERROR_CODE\" INTEGER," + // 6: errorCode
                "\"ERROR_INFO\" TEXT);"); // 7: errorInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_ZIP_TASK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbZipTask entity) {
        // The statement is reused between entities; clearing it makes every field left unbound
        // below store NULL rather than the previous entity's value.
        stmt.clearBindings();
        // No null check because TASK_ID is NOT NULL; Android's bindString throws
        // IllegalArgumentException on null, so a task must have a taskId before it is saved.
        stmt.bindString(1, entity.getTaskId());
 
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(2, groupId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // Integer fields widen to long for bindLong; the index is the ordinal plus one, so
            // status at ordinal 2 binds at 3.
            stmt.bindLong(3, status);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }
 
        Long currBytes = entity.getCurrBytes();
        if (currBytes != null) {
            stmt.bindLong(5, currBytes);
        }
 
        Long totalBytes = entity.getTotalBytes();
        if (totalBytes != null) {
            stmt.bindLong(6, totalBytes);
        }
 
        Integer errorCode = entity.getErrorCode();
        if (errorCode != null) {
            stmt.bindLong(7, errorCode);
        }
 
        String errorInfo = entity.getErrorInfo();
        if (errorInfo != null) {
            stmt.bindString(8, errorInfo);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is this entity's first column, so it is read at offset + 0, where offset is the
        // entity's starting column in the cursor.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbZipTask readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull before getInt or getLong, whose result on NULL
        // Cursor leaves undefined; this keeps an unset status, errorCode or byte count as null
        // rather than 0.
        DbZipTask entity = new DbZipTask( //
            cursor.getString(offset + 0), // taskId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // currBytes
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // totalBytes
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // errorCode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // errorInfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbZipTask entity, int offset) {
        // Refreshes an existing instance with the same offsets; taskId is overwritten too, so a
        // row with a different key changes the entity's identity.
        entity.setTaskId(cursor.getString(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCurrBytes(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setTotalBytes(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setErrorCode(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setErrorInfo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DbZipTask entity, long rowId) {
        // The key comes from the entity itself, so the SQLite rowId is unused and the entity is
        // not modified.
        return entity.getTaskId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DbZipTask entity) {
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

    /** Loads the entities whose keys are in ids; keys without a row are left out. */
    public List<DbZipTask> load(List<String> ids) {
        // Runs one SELECT with TASK_ID IN (...) over all ids; no ORDER BY is added, so results
        // need not follow the order of ids, and a repeated id still matches its row only once.
        return queryBuilder().where(Properties.TaskId.in(ids)).list();
    }
    
}
