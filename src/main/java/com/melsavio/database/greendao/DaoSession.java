/*
 * Holds one greenDAO session over a single SQLiteDatabase and gives access to five entity DAOs.
 * The constructor takes the shared per-DAO configs, clones each one and gives the clone an
 * identity scope of the requested type. It then builds each DAO on its clone and registers it
 * under its entity class, so the inherited generic session methods can find it. clear() empties
 * those identity scopes, and the getters return the DAOs built once in the constructor.
 */
package com.melsavio.database.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config clones. Each DAO below is built on the matching clone, and clear()
     * reaches the identity scopes through them.
     */
    private final DaoConfig dbChapterRecordDaoConfig;
    private final DaoConfig dbFavoriteGroupDaoConfig;
    private final DaoConfig dbFavoriteListItemDaoConfig;
    private final DaoConfig dbReadRecordItemDaoConfig;
    private final DaoConfig dbUserMessageItemDaoConfig;

    private final DbChapterRecordDao dbChapterRecordDao;
    private final DbFavoriteGroupDao dbFavoriteGroupDao;
    private final DbFavoriteListItemDao dbFavoriteListItemDao;
    private final DbReadRecordItemDao dbReadRecordItemDao;
    private final DbUserMessageItemDao dbUserMessageItemDao;

    /**
     * Every one of the five DAO classes must have an entry in daoConfigMap, because each entry is
     * cloned without a check. All configs are prepared before any DAO is created, since every DAO
     * constructor takes its finished config.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        dbFavoriteListItemDaoConfig = daoConfigMap.get(DbFavoriteListItemDao.class).clone();
        dbFavoriteListItemDaoConfig.initIdentityScope(type);

        dbReadRecordItemDaoConfig = daoConfigMap.get(DbReadRecordItemDao.class).clone();
        dbReadRecordItemDaoConfig.initIdentityScope(type);

        dbChapterRecordDaoConfig = daoConfigMap.get(DbChapterRecordDao.class).clone();
        dbChapterRecordDaoConfig.initIdentityScope(type);

        dbFavoriteGroupDaoConfig = daoConfigMap.get(DbFavoriteGroupDao.class).clone();
        dbFavoriteGroupDaoConfig.initIdentityScope(type);

        dbUserMessageItemDaoConfig = daoConfigMap.get(DbUserMessageItemDao.class).clone();
        dbUserMessageItemDaoConfig.initIdentityScope(type);

        dbFavoriteListItemDao = new DbFavoriteListItemDao(dbFavoriteListItemDaoConfig, this);
        dbReadRecordItemDao = new DbReadRecordItemDao(dbReadRecordItemDaoConfig, this);
        dbChapterRecordDao = new DbChapterRecordDao(dbChapterRecordDaoConfig, this);
        dbFavoriteGroupDao = new DbFavoriteGroupDao(dbFavoriteGroupDaoConfig, this);
        dbUserMessageItemDao = new DbUserMessageItemDao(dbUserMessageItemDaoConfig, this);

        // Registration keys each DAO by its entity class, so base-class calls such as insert or
        // load, given an entity, reach the right DAO.
        registerDao(DbFavoriteListItem.class, dbFavoriteListItemDao);
        registerDao(DbReadRecordItem.class, dbReadRecordItemDao);
        registerDao(DbChapterRecord.class, dbChapterRecordDao);
        registerDao(DbFavoriteGroup.class, dbFavoriteGroupDao);
        registerDao(DbUserMessageItem.class, dbUserMessageItemDao);
    }
    
    /**
     * Drops the cached entities from all five identity scopes, so later queries build fresh
     * objects from the database instead of handing back earlier instances.
     */
    public void clear() {
        dbFavoriteListItemDaoConfig.getIdentityScope().clear();
        dbReadRecordItemDaoConfig.getIdentityScope().clear();
        dbChapterRecordDaoConfig.getIdentityScope().clear();
        dbFavoriteGroupDaoConfig.getIdentityScope().clear();
        dbUserMessageItemDaoConfig.getIdentityScope().clear();
    }

    public DbChapterRecordDao getDbChapterRecordDao() {
        return dbChapterRecordDao;
    }

    public DbFavoriteGroupDao getDbFavoriteGroupDao() {
        return dbFavoriteGroupDao;
    }

    public DbFavoriteListItemDao getDbFavoriteListItemDao() {
        return dbFavoriteListItemDao;
    }

    public DbReadRecordItemDao getDbReadRecordItemDao() {
        return dbReadRecordItemDao;
    }

    public DbUserMessageItemDao getDbUserMessageItemDao() {
        return dbUserMessageItemDao;
    }

}
