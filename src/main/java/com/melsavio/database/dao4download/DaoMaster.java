/*
 * Sets up the download database for greenDAO at schema version 1. createAllTables issues CREATE
 * TABLE for four DAOs, the abstract OpenHelper runs it when the database file is first created,
 * and the constructor registers the same four DAO classes so that every DaoSession gets a
 * DaoConfig for each of them.
 */
package com.melsavio.database.dao4download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DbComicInfoDao.createTable(db, ifNotExists);
        DbChapterTaskInfoDao.createTable(db, ifNotExists);
        DbGameTaskInfoDao.createTable(db, ifNotExists);
        DbZipTaskDao.createTable(db, ifNotExists);
    }

    /**
     * onUpgrade of SQLiteOpenHelper is not given here, so each concrete helper has to supply it.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False gives a plain CREATE TABLE, which fails if the table exists; onCreate runs
            // only for a new database file.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DbComicInfoDao.class);
        registerDaoClass(DbChapterTaskInfoDao.class);
        registerDaoClass(DbGameTaskInfoDao.class);
        registerDaoClass(DbZipTaskDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches entities by key, so loading one row twice in the same session
        // yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
