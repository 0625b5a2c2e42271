/*
 * Ties the greenDAO schema together at version 2. createAllTables creates each listed table, and
 * OpenHelper runs it on a fresh database. A DaoMaster built on an open SQLiteDatabase registers
 * the DAO classes, and every DaoSession it hands out is built from their configurations. A caller
 * opens the database through an OpenHelper subclass, wraps it in a DaoMaster and then asks for
 * sessions.
 */
package com.melsavio.database.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DbChapterRecordDao.createTable(db, ifNotExists);
        DbFavoriteGroupDao.createTable(db, ifNotExists);
        DbFavoriteListItemDao.createTable(db, ifNotExists);
        DbReadRecordItemDao.createTable(db, ifNotExists);
        DbUserMessageItemDao.createTable(db, ifNotExists);
    }

    /**
     * Abstract because SQLiteOpenHelper's onUpgrade is not implemented here, so each concrete
     * subclass must supply it.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false because onCreate runs only when the database file is first created, so no
            // table can exist yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DbChapterRecordDao.class);
        registerDaoClass(DbFavoriteGroupDao.class);
        registerDaoClass(DbFavoriteListItemDao.class);
        registerDaoClass(DbReadRecordItemDao.class);
        registerDaoClass(DbUserMessageItemDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches entities by key, so loading the same row twice within one session
        // returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
