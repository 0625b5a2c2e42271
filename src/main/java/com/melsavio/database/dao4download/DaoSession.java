/*
 * Builds one session over an SQLite database that owns four greenDAO DAOs, one each for comics,
 * chapter tasks, game tasks and zip tasks. The constructor handles each DAO the same way: it
 * clones that DAO's config from the shared map, gives the clone an identity scope of the requested
 * type, builds the DAO on the clone with this session, and registers it under its entity class.
 * clear() empties the four identity scopes, and the getters return the DAOs built at construction.
 */
package com.melsavio.database.dao4download;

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

    private final DaoConfig dbComicInfoDaoConfig;
    private final DaoConfig dbChapterTaskInfoDaoConfig;
    private final DaoConfig dbGameTaskInfoDaoConfig;
    private final DaoConfig dbZipTaskDaoConfig;

    private final DbComicInfoDao dbComicInfoDao;
    private final DbChapterTaskInfoDao dbChapterTaskInfoDao;
    private final DbGameTaskInfoDao dbGameTaskInfoDao;
    private final DbZipTaskDao dbZipTaskDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps the identity scope set on the next line inside this session, instead of
        // on the config shared through the map; a map without this DAO class makes get return null
        // and the clone call throw.
        dbComicInfoDaoConfig = daoConfigMap.get(DbComicInfoDao.class).clone();
        dbComicInfoDaoConfig.initIdentityScope(type);

        dbChapterTaskInfoDaoConfig = daoConfigMap.get(DbChapterTaskInfoDao.class).clone();
        dbChapterTaskInfoDaoConfig.initIdentityScope(type);

        dbGameTaskInfoDaoConfig = daoConfigMap.get(DbGameTaskInfoDao.class).clone();
        dbGameTaskInfoDaoConfig.initIdentityScope(type);

        dbZipTaskDaoConfig = daoConfigMap.get(DbZipTaskDao.class).clone();
        dbZipTaskDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, because each DAO
        // takes its config at construction.
        dbComicInfoDao = new DbComicInfoDao(dbComicInfoDaoConfig, this);
        dbChapterTaskInfoDao = new DbChapterTaskInfoDao(dbChapterTaskInfoDaoConfig, this);
        dbGameTaskInfoDao = new DbGameTaskInfoDao(dbGameTaskInfoDaoConfig, this);
        dbZipTaskDao = new DbZipTaskDao(dbZipTaskDaoConfig, this);

        // Registering each entity class lets the generic session calls such as insert(entity) or
        // load(Class, key) find the matching DAO.
        registerDao(DbComicInfo.class, dbComicInfoDao);
        registerDao(DbChapterTaskInfo.class, dbChapterTaskInfoDao);
        registerDao(DbGameTaskInfo.class, dbGameTaskInfoDao);
        registerDao(DbZipTask.class, dbZipTaskDao);
    }
    
    /**
     * Only the in-memory entity caches are emptied; table rows stay, and later loads read them
     * again from the database.
     */
    public void clear() {
        dbComicInfoDaoConfig.getIdentityScope().clear();
        dbChapterTaskInfoDaoConfig.getIdentityScope().clear();
        dbGameTaskInfoDaoConfig.getIdentityScope().clear();
        dbZipTaskDaoConfig.getIdentityScope().clear();
    }

    public DbComicInfoDao getDbComicInfoDao() {
        return dbComicInfoDao;
    }

    public DbChapterTaskInfoDao getDbChapterTaskInfoDao() {
        return dbChapterTaskInfoDao;
    }

    public DbGameTaskInfoDao getDbGameTaskInfoDao() {
        return dbGameTaskInfoDao;
    }

    public DbZipTaskDao getDbZipTaskDao() {
        return dbZipTaskDao;
    }

}
