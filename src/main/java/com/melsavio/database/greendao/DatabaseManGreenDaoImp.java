/*
 * Stores favorites, favorite groups, chapter records, read records and user messages through
 * greenDAO-generated DAOs, behind one process-wide instance. Each data method opens a readable or
 * writable database from the base class, wraps it in a new DaoMaster and DaoSession, and runs one
 * DAO operation. It then calls closeDatabaseLater in a finally block, so the close step runs on
 * normal return, early return and exception alike. Failures are caught and returned as false, null
 * or 0 rather than thrown, so callers must check results. Entities come in through getDaoInfo on
 * the input items, and most loaded lists are returned wrapped in the matching Wrapper classes.
 */
package com.melsavio.database.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.database.IChapterRecordItem;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.IFavoriteGroup;
import com.melsavio.database.IFavoriteListItem;
import com.melsavio.database.IReadRecordItem;

import de.greenrobot.dao.query.QueryBuilder;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理最终实现.
 */
public class DatabaseManGreenDaoImp extends DatabaseManBase implements IDatabaseManForFav {
    /** 数据库最多记录的阅读记录个数.!!!!!!! */
    private static final int DB_READ_RECORD_MAX = 2;


    //=====================================================
    //                   数据库处理相关
    //=====================================================
    /** 目录和文件名. */
    private static final String DB_NAME = "manjiecomic-fav-beta13-db";
    private static final String DB_DIR  = "melsavio/data";

    /** 当前使用的路径数据库路径 */
    @Nullable
    private static String sDbName = null;

    /**
     * 获取数据路径名.
     * @return 数据库名.
     */
    @Nullable
    @SuppressFBWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private static String getDbName() {
        // The first name chosen is cached in sDbName, so later calls, including each
        // createDbOpenHelper, return the same string without re-evaluating the branches below.
        try {
            if (sDbName != null) {
                return sDbName;
            }

            // 构建类型固定为 release,调试用的外部存储路径不会启用
            if ("release".equals("debug")) {
                final File directory = new File(Environment.getExternalStorageDirectory(), DB_DIR);
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                sDbName = new File(directory, DB_NAME).getAbsolutePath();
                return  sDbName;
            }

            // With a bare name and no directory, SQLiteOpenHelper places the file in the app's
            // private databases directory.
            sDbName = DB_NAME;
            return sDbName;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure this returns whatever was cached, which is null if nothing had been set
            // before the exception.
            return sDbName;
        }
    }


    /**
     * Gates the stack traces in the save methods; while it is false, those failures are swallowed
     * with no output.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "dmgreenimp";

    //=====================================================
    //                 SINGLETON
    //=====================================================
    private static DatabaseManGreenDaoImp sDatabaseManGreenDaoImp = null;

    /**
     * The context argument is not used. The single instance is built from
     * U17AppCfg.getAppContext() the first time, under the class lock, so concurrent first calls
     * still create only one instance.
     */
    public static IDatabaseManForFav getInstance(Context context) {
        synchronized (DatabaseManGreenDaoImp.class) {
            if (sDatabaseManGreenDaoImp == null) {
                sDatabaseManGreenDaoImp = new DatabaseManGreenDaoImp(U17AppCfg.getAppContext());
            }
            return sDatabaseManGreenDaoImp;
        }
    }

    private DatabaseManGreenDaoImp(Context context) {
        super(context);
    }

    //=====================================================
    //                  Open Helper相关
    //=====================================================
    @Override
    protected SQLiteOpenHelper createDbOpenHelper(Context context) {
        // The helper opens the file named by getDbName and adds the schema upgrade step defined in
        // U17GreenDaoOpenHelper.
        return new DatabaseManGreenDaoImp.U17GreenDaoOpenHelper(context, getDbName(), null);
    }

    @Override
    public boolean hasData() {
        boolean hasData = false;
        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // The result is the sum of the row counts of the chapter, group, favorite and
            // read-record tables. For example, counts 0, 0, 3, 0 sum to 3, which is above 0, so
            // the result is true. The message table is not counted.
            long chapterCount = mDaoSession.getDbChapterRecordDao().queryBuilder().count();
            long groupCount = mDaoSession.getDbFavoriteGroupDao().count();
            long favoriteCount = mDaoSession.getDbFavoriteListItemDao().count();
            long readRecordCount = mDaoSession.getDbReadRecordItemDao().count();
            if (0L + chapterCount + groupCount + favoriteCount + readRecordCount > 0L) {
                hasData = true;
            }
        } catch (Exception ignored) {
            // Any exception reports no data; the finally block still runs after this return.
            return false;
        } finally {
            closeDatabaseLater();
        }
        return hasData;
    }



    @Override
    public boolean saveFavoriteListItems(Context context, @Nullable List<? extends IFavoriteListItem> favoriteListItems) {
        if (favoriteListItems == null) {
            return false;
        }

        // Only items whose getDaoInfo is a DbFavoriteListItem are kept, and others are skipped
        // silently. An empty input list still reaches the insert and returns true.
        ArrayList<DbFavoriteListItem> items = new ArrayList<>();
        for (IFavoriteListItem favoriteListItem : favoriteListItems) {
            if (favoriteListItem.getDaoInfo() instanceof DbFavoriteListItem) {
                items.add((DbFavoriteListItem) favoriteListItem.getDaoInfo());
            }
        }

        try {
            DaoMaster mDaoMaster = new DaoMaster(getWritableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // insertOrReplaceInTx writes all rows in one transaction and replaces any row with the
            // same primary key, so saving an item again updates it instead of duplicating it.
            mDaoSession.getDbFavoriteListItemDao().insertOrReplaceInTx(items.toArray(new DbFavoriteListItem[0]));
            return true;
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            closeDatabaseLater();
        }

        return false;
    }

    @Override
    public ArrayList<? extends IFavoriteListItem> loadFavoriteListItems(Context context) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // Rows whose Type is 2 are left out. Under SQL comparison, a row with a NULL Type also
            // fails the not-equal test and is left out. A null return means the query failed, not
            // that nothing matched.
            return FavoriteListItemWrapper.wrapList(mDaoSession.getDbFavoriteListItemDao().queryBuilder()
                    .where(DbFavoriteListItemDao.Properties.Type.notEq(2))
                    .list());

        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }
        return null;
    }

    @Override
    public ArrayList<? extends IFavoriteListItem> loadAllFavoriteListItems(Context context) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();


            // loadAll returns every favorite row with no Type filter, including Type 2 rows that
            // loadFavoriteListItems hides.
            List<DbFavoriteListItem> results = mDaoSession.getDbFavoriteListItemDao().loadAll();
            return FavoriteListItemWrapper.wrapList(results);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabaseLater();
        }
        return null;
    }


    @Override
    public boolean clearFavorite(Context context) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getWritableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // Removes every favorite whatever its Type, unlike clearFavoriteExceptLocal.
            mDaoSession.getDbFavoriteListItemDao().deleteAll();

            return true;
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }
        return false;
    }

    @Override
    public boolean clearFavoriteExceptLocal(Context context) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getWritableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            DbFavoriteListItemDao dao = mDaoSession.getDbFavoriteListItemDao();

            QueryBuilder<DbFavoriteListItem> queryBuilder = dao.queryBuilder();
            // Rows with Type 0 are kept. Every other row is first loaded, then deleted in a single
            // transaction.
            queryBuilder.where(DbFavoriteListItemDao.Properties.Type.notEq(0));

            List<DbFavoriteListItem> list = queryBuilder.list();

            dao.deleteInTx(list);

            return true;
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }

        return false;
    }

    @Override
    public boolean deleteFavoritesByKey(Context context, ArrayList<Long> keys) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getWritableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // The keys are primary keys of favorite rows, deleted together in one transaction.
            mDaoSession.getDbFavoriteListItemDao().deleteByKeyInTx(keys);

            return true;
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }
        return false;
    }

    @Override
    public boolean isFavoriteExist(Context context, long comicId) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // The comic id is the favorite row's primary key. A favorite counts as existing only
            // if the row is found, its Type is non-null and that Type is not 2, which matches the
            // filter in loadFavoriteListItems.
            DbFavoriteListItem dbFavoriteListItem = mDaoSession.getDbFavoriteListItemDao().load(comicId);
            if (dbFavoriteListItem != null && dbFavoriteListItem.getType() != null) {
                if (dbFavoriteListItem.getType().intValue() != 2) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }
        return false;
    }

    @Override
    public IFavoriteListItem getFavoriteItem(Context context, long comicId) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // Unlike isFavoriteExist, this returns the row whatever its Type, including Type 2.
            DbFavoriteListItem dbFavoriteListItem = mDaoSession.getDbFavoriteListItemDao().load(comicId);
            if (dbFavoriteListItem != null) {
                return new FavoriteListItemWrapper(dbFavoriteListItem);
            }
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }
        return null;
    }


    //=====================================================
    //            IDatabaseManForFav - 收藏 - 实现
    //=====================================================
    @Override
    public boolean saveFavoriteGroup(Context context, ArrayList<IFavoriteGroup> favoriteGroups) {
        // Unlike saveFavoriteListItems, an empty list is rejected with false before the database
        // is opened.
        if (favoriteGroups == null || favoriteGroups.size() == 0) {
            return false;
        }

        ArrayList<DbFavoriteGroup> list = new ArrayList<>();
        for (IFavoriteGroup favoriteGroup : favoriteGroups) {
            if (favoriteGroup.getDaoInfo() instanceof DbFavoriteGroup) {
                list.add((DbFavoriteGroup) favoriteGroup.getDaoInfo());
            }
        }

        try {
            DaoMaster mDaoMaster = new DaoMaster(getWritableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // The upsert replaces groups with the same primary key in a single transaction; groups
            // whose getDaoInfo is not a DbFavoriteGroup were dropped above.
            mDaoSession.getDbFavoriteGroupDao().insertOrReplaceInTx(list.toArray(new DbFavoriteGroup[0]));
            return true;
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            closeDatabaseLater();
        }

        return false;
    }

    @Override
    public ArrayList<? extends IFavoriteGroup> loadFavoriteGroup(Context context) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            return FavoriteGroupWrapper.wrapList(mDaoSession.getDbFavoriteGroupDao().loadAll());
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }
        return null;
    }

    @Override
    public int loadUpdateComicNumber(Context context) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // The count is taken by loading every row whose ChangeState is 2 and using the list
            // size. The method returns 0 both when none match and on failure.
            List<DbFavoriteListItem> list = mDaoSession.getDbFavoriteListItemDao().queryBuilder()
                    .where(DbFavoriteListItemDao.Properties.ChangeState.eq(2))
                    .list();


            return list.size();
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }
        return 0;
    }



    @Override
    public boolean saveChapterRecordItems(Context context, ArrayList<IChapterRecordItem> items) {

        // A null list returns false. An empty list goes on to an empty insert and returns true.
        // Items whose getDaoInfo is not a DbChapterRecord are dropped.
        if (items == null) {
            return false;
        }

        ArrayList<DbChapterRecord> list = new ArrayList<>();
        for (IChapterRecordItem item : items) {
            Object obj = item.getDaoInfo();
            if (obj instanceof DbChapterRecord) {
                list.add((DbChapterRecord) obj);
            }
        }

        try {
            DaoMaster mDaoMaster = new DaoMaster(getWritableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();
            DbChapterRecordDao dao = mDaoSession.getDbChapterRecordDao();

            dao.insertOrReplaceInTx(list);
            return true;
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            closeDatabaseLater();
        }
        return false;
    }

    @Override
    public List<IChapterRecordItem> loadChapterRecordItems(Context context, long comicId) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // Returns every chapter record of the comic whatever its status; the overload below
            // also filters on Status.
            return ChapterRecordWrapper.wrapList(mDaoSession.getDbChapterRecordDao().queryBuilder()
                    .where(DbChapterRecordDao.Properties.ComicId.eq(comicId))
                    .list());
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }
        return null;
    }

    @Override
    public List<IChapterRecordItem> loadChapterRecordItems(Context context, long comicId, int status) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // The two conditions join with AND. For example, comicId 42 with status 1 matches only
            // rows where COMIC_ID is 42 and STATUS is 1.
            return ChapterRecordWrapper.wrapList(mDaoSession.getDbChapterRecordDao().queryBuilder()
                    .where(DbChapterRecordDao.Properties.ComicId.eq(comicId), DbChapterRecordDao.Properties.Status.eq(status))
                    .list());
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }
        return null;
    }



    @Override
    public boolean clearChapterRecords(Context context) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getWritableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();


            // Removes the chapter records of every comic. The per-comic overload further down
            // deletes only the chapters linked to one read record.
            mDaoSession.getDbChapterRecordDao().deleteAll();

            return true;
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }
        return false;
    }
    //=====================================================
    //        IDatabaseManForFav - 收藏 - 实现 结束
    //=====================================================


    //=====================================================
    //                 OpenHelper
    //=====================================================
    private  class U17GreenDaoOpenHelper extends DaoMaster.OpenHelper{
        public U17GreenDaoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only an upgrade starting from version 1 creates the user message table, with IF NOT
            // EXISTS. An upgrade from any other version runs no schema change here, and existing
            // tables are left as they are.
            if(oldVersion == 1 && newVersion>= 2){
                DbUserMessageItemDao.createTable(db,true);
            }
        }
    }

    //="=====================阅读记录相关(阅读记录本地只存两条)=============================
    @Override
    public ArrayList<? extends IReadRecordItem> loadReadRecordItems(Context context) {
        ArrayList<? extends IReadRecordItem> list = null;
        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // All read records are returned with no filter; null means the load failed.
            list = ReadRecordItemWrapper.wrapList(mDaoSession.getDbReadRecordItemDao().loadAll());
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }

        return list;
    }

    @Override
    public DbReadRecordItem loadReadRecordItem(Context context, long comicId) {
        DbReadRecordItem entity = null;

        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();
            // comicId is used as the primary key. The raw entity is returned, not a wrapper, and
            // it is null when no row exists or the load fails.
            entity = mDaoSession.getDbReadRecordItemDao().load(comicId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabaseLater();
        }

        return entity;
    }

    @Override
    public boolean saveReadRecordItemItems(Context context, @Nullable List<? extends IReadRecordItem> entitys) {
        if (DataTypeUtils.isEmpty(entitys)) {
            return false;
        }

        // Only entries whose getDaoInfo is a DbReadRecordItem are saved. The upsert replaces an
        // existing record that has the same key.
        ArrayList<DbReadRecordItem> list = new ArrayList<>();
        for (IReadRecordItem readRecordItem : entitys) {
            Object obj = readRecordItem.getDaoInfo();
            if (obj instanceof DbReadRecordItem) {
                list.add((DbReadRecordItem) obj);
            }
        }

        try {
            DaoMaster mDaoMaster = new DaoMaster(getWritableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            mDaoSession.getDbReadRecordItemDao().insertOrReplaceInTx(list.toArray(new DbReadRecordItem[0]));
            return true;
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            closeDatabaseLater();
        }

        return false;
    }



    @Override
    public boolean clearReadRecords(Context context) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getWritableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            mDaoSession.getDbReadRecordItemDao().deleteAll();


            return true;
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }
        return false;
    }

    @Override
    public boolean deleteReadRecords(Context context, Long... comicIds) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getWritableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // Deletes every read record whose key appears in comicIds, all in one transaction.
            mDaoSession.getDbReadRecordItemDao().deleteByKeyInTx(comicIds);

            return true;
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }
        return false;
    }

    @Override
    public boolean clearChapterRecords(Context context, long comicId) {
        try {
            DaoMaster mDaoMaster = new DaoMaster(getWritableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            // If no read record exists for comicId, load returns null and the getChapters call
            // throws. The method then returns false without deleting anything.
            DbReadRecordItem entity = mDaoSession.getDbReadRecordItemDao().load(comicId);
            List<DbChapterRecord> list = entity.getChapters();
            // Deletes exactly the chapter rows in this read record's chapter list, in one
            // transaction; the read record itself is kept.
            mDaoSession.getDbChapterRecordDao().deleteInTx(list);

            return true;
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }

        return false;

    }

    //="===================== 消息相关 ======================
    /**
     * 保存消息列表.
     */
    @Override
    public boolean saveUserMessageItems(List<DbUserMessageItem> messages){
        // A null or empty list returns false without opening the database.
        if(messages == null || messages.size() == 0){
            return false;
        }
        boolean flag = false;
        try {
            DaoMaster mDaoMaster = new DaoMaster(getWritableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();

            mDaoSession.getDbUserMessageItemDao().insertOrReplaceInTx(messages.toArray(new DbUserMessageItem[0]));
            // flag becomes true only after the upsert returns; any exception leaves it false.
            flag = true;

        } catch (Exception e) {

        }finally {
            closeDatabaseLater();
        }
        return flag;
    }

    /**
     * 获取消息列表(90天内的).
     */
    @Override
    public List<DbUserMessageItem> loadUserMessageItems(int userId, long beforeTime){

        List<DbUserMessageItem> list = null;
        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();
            QueryBuilder<DbUserMessageItem> builder = mDaoSession.getDbUserMessageItemDao().queryBuilder();
            // The cutoff is beforeTime minus 7776000, and only rows strictly newer than it match.
            // For example, beforeTime 10000000 gives a cutoff of 2224000, so Time 2224000 is
            // excluded and 2224001 is included. The user condition joins with AND, so only that
            // user's messages come back.
            long time = beforeTime - 7776000L;
            builder.where(DbUserMessageItemDao.Properties.UserId.eq(userId),
                    DbUserMessageItemDao.Properties.Time.gt(time));
            list = builder.list();
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }

        return list;
    }

    @Override
    public long getUserMessageRecordsCount(int userId, long beforeTime){
        long count = 0;
        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();
            QueryBuilder<DbUserMessageItem> builder = mDaoSession.getDbUserMessageItemDao().queryBuilder();
            // Applies the same user and cutoff rule as loadUserMessageItems but returns only the
            // count, which is also 0 on failure.
            long time = beforeTime - 7776000L;
            builder.where(DbUserMessageItemDao.Properties.UserId.eq(userId),
                    DbUserMessageItemDao.Properties.Time.gt(time));
            count = builder.count();
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }

        return count;
    }

    /**
     * 清理消息列表(90天前).
     */
    @Override
    public boolean clearOldMessage(long beforeTime){
        boolean isSus = false;
        try {
            DaoMaster mDaoMaster = new DaoMaster(getReadableDatabase());
            DaoSession mDaoSession = mDaoMaster.newSession();
            QueryBuilder<DbUserMessageItem> builder = mDaoSession.getDbUserMessageItemDao().queryBuilder();
            long time = beforeTime - 7776000L;
            // Uses the same cutoff, but matches rows strictly older than it, across all users. A
            // row whose Time equals the cutoff is neither deleted here nor returned by
            // loadUserMessageItems.
            builder.where(DbUserMessageItemDao.Properties.Time.lt(time));
            List<DbUserMessageItem> list = builder.list();
            if(list == null || list.isEmpty()){
                // Nothing to delete counts as success; the finally block still runs after this
                // return.
                return true;
            }
            mDaoSession.getDbUserMessageItemDao().deleteInTx(list);
            isSus =true;
        } catch (Exception ignored) {
        } finally {
            closeDatabaseLater();
        }

        return isSus;
    }
}
