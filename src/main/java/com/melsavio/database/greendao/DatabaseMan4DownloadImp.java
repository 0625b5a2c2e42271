/*
 * Keeps download records for comics, chapters, zip tasks and game tasks in one SQLite database
 * through greenDAO, and is reached through the shared instance from getInstance. Each data method
 * opens the readable or writable database from the base class, builds a fresh DaoMaster and
 * DaoSession on it, runs one query or write, and calls closeDatabaseLater in a finally block.
 * Callers pass and receive interface types: writes unwrap each item's getDaoInfo into the entity
 * class, and reads wrap entity lists back through the Wrapper helpers. Exceptions from the
 * database work are caught inside each method and reach callers only as null or false.
 */
package com.melsavio.database.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.database.IDatabaseManForDownload;
import com.melsavio.database.IDownLoadComic;
import com.melsavio.database.IDownloadChapter;
import com.melsavio.database.IDownloadGame;
import com.melsavio.database.IDownloadZip;
import com.melsavio.database.dao4download.DaoMaster;
import com.melsavio.database.dao4download.DaoSession;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbChapterTaskInfoDao;
import com.melsavio.database.dao4download.DbComicInfo;
import com.melsavio.database.dao4download.DbComicInfoDao;
import com.melsavio.database.dao4download.DbGameTaskInfo;
import com.melsavio.database.dao4download.DbGameTaskInfoDao;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.database.dao4download.DbZipTaskDao;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseMan4DownloadImp extends DatabaseManBase implements
        IDatabaseManForDownload {

	private static final String TAG = "dbman4dl";
	private static final boolean DEBUG = false;

	/**
	 * The single shared instance. It is written only inside getInstance while the class lock is
	 * held.
	 */
	private static DatabaseMan4DownloadImp mDatabaseMan4DownloadImp = null;

	private static final String DB_DIR = "melsavio/data";
	private static final String DB_NAME = "manjiecomic-dl-beta13-db";
	/**
	 * Holds the last name built by getDbName. Each call rebuilds it, so the field is not a cache
	 * that skips later work.
	 */
	private static @Nullable
	String sDbName = null;

	private DatabaseMan4DownloadImp(Context context) {
		super(context);

	}

	/**
	 * Returns a file path under external storage on one branch and a bare file name on the other.
	 * If building the path throws, the exception is swallowed and the previous value is returned,
	 * which is null on the first call.
	 */
	@Nullable
	private static String getDbName() {
		try {
			// Debug builds keep the database on external storage
			if ("release".equals("debug")) {
				File dir = new File(Environment.getExternalStorageDirectory(),
						DB_DIR);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				sDbName = new File(dir, DB_NAME).getAbsolutePath();
			} else {
				sDbName = DB_NAME;
			}
		} catch (Exception e) {
		}
		return sDbName;
	}

	/**
	 * Created lazily under the class lock so that concurrent callers share one instance. The
	 * context argument is ignored, and the instance is always built from
	 * U17AppCfg.getAppContext().
	 */
	public static DatabaseMan4DownloadImp getInstance(Context context) {
		synchronized (DatabaseMan4DownloadImp.class) {
			if (mDatabaseMan4DownloadImp == null)
				mDatabaseMan4DownloadImp = new DatabaseMan4DownloadImp(U17AppCfg.getAppContext());
			return mDatabaseMan4DownloadImp;
		}
	}

	@Override
	protected SQLiteOpenHelper createDbOpenHelper(Context context) {
		// A null name from getDbName makes SQLiteOpenHelper use an in-memory database instead of a
		// file.
		return new U17DownloadOpenHelper(context, getDbName(), null);
	}

	@Override
	public ArrayList<? extends IDownLoadComic> loadComicTask(Context context,
                                                             List<Integer> status) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbComicInfoDao taskDao = daoSession.getDbComicInfoDao();
			QueryBuilder<DbComicInfo> q = taskDao.queryBuilder();
			// Only comics whose status is one of the given values are returned. An empty result is
			// still wrapped, so callers get null only when an exception was swallowed.
			q.where(DbComicInfoDao.Properties.Status.in(status));
			List<DbComicInfo> ret = q.list();
			if (ret == null) {
				return null;
			}
			return DownloadComicWrapper.wrapList(ret);

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return null;
	}

	@Override
	public ArrayList<? extends IDownLoadComic> loadComicTask(Context context) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbComicInfoDao taskDao = daoSession.getDbComicInfoDao();
			// Loads every comic row with no filter. An exception leaves the method returning null,
			// not an empty list.
			List<DbComicInfo> ret = taskDao.loadAll();
			if (ret == null) {
				return null;
			}
			return DownloadComicWrapper.wrapList(ret);

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return null;
	}

	@Override
	public IDownLoadComic getComicTask(Context context, long comicId) {
		// -1 is treated as "no comic" and returns null without opening the database.
		if (comicId == -1) {
			return null;
		}

		IDownLoadComic ret = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbComicInfoDao taskDao = daoSession.getDbComicInfoDao();
			QueryBuilder<DbComicInfo> q = taskDao.queryBuilder();
			q.where(DbComicInfoDao.Properties.ComicId.eq(comicId));

			List<DbComicInfo> list = q.list();
			if (DataTypeUtils.isEmpty(list)) {
				return null;
			}
			ArrayList<IDownLoadComic> comicList = DownloadComicWrapper
					.wrapList(list);
			// Only the first match is returned if several rows share the comic id.
			ret = comicList.get(0);
		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}

		return ret;
	}

	@Override
	public boolean saveDownloadComicInfos(Context context,
			List<? extends IDownLoadComic> comicTasks) {
		boolean ret = false;
		if (comicTasks == null || comicTasks.size() == 0) {
			return ret;
		}
		ArrayList<DbComicInfo> saveInfos = new ArrayList<DbComicInfo>();
		// Items whose getDaoInfo is not a DbComicInfo are skipped silently. The method still
		// returns true when every item was skipped and nothing was written.
		for (IDownLoadComic task : comicTasks) {
			if (task.getDaoInfo() instanceof DbComicInfo) {
				saveInfos.add((DbComicInfo) task.getDaoInfo());
			}
		}
		try {
			SQLiteDatabase db = getWritableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbComicInfoDao taskDao = daoSession.getDbComicInfoDao();
			// insertOrReplace in one transaction, so rows with an existing key are overwritten and
			// either the whole batch is written or none of it.
			taskDao.insertOrReplaceInTx(saveInfos
					.toArray(new DbComicInfo[] {}));
			ret = true;
		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return ret;
	}

	@Override
	public boolean deleteComicTask(Context context, long comicId) {
		boolean ret = false;
		try {
			DbComicInfoDao taskDao = new DaoMaster(getWritableDatabase())
					.newSession().getDbComicInfoDao();

			// Every row with this comic id is removed. The result is true even when nothing
			// matched, and no chapter or zip rows are touched here.
			List<DbComicInfo> list = taskDao.queryBuilder()
					.where(DbComicInfoDao.Properties.ComicId.eq(comicId))
					.list();
			if (list != null) {
				taskDao.deleteInTx(list);
			}
			ret = true;
		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return ret;
	}

	@Override
	public boolean isExistDownloadComic(Context context, long comicId) {
		boolean ret = false;
		// Same -1 sentinel as getComicTask. It yields false without a query.
		if (comicId == -1) {
			return ret;
		}

		try {
			DbComicInfoDao taskDao = new DaoMaster(getReadableDatabase())
					.newSession().getDbComicInfoDao();
			QueryBuilder<DbComicInfo> qb = taskDao.queryBuilder();
			qb.where(DbComicInfoDao.Properties.ComicId.eq(comicId));
			// True when at least one comic row carries the id.
			ret = !DataTypeUtils.isEmpty(qb.list());
		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}

		return ret;
	}

	@Override
	public ArrayList<? extends IDownloadChapter> loadChaptersByComicId(
			Context context, long comicId) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbChapterTaskInfoDao taskDao = daoSession.getDbChapterTaskInfoDao();
			QueryBuilder<DbChapterTaskInfo> qb = taskDao.queryBuilder();
			// Returns every chapter stored for the comic, whatever its download state.
			qb.where(DbChapterTaskInfoDao.Properties.ComicId.eq(comicId));
			List<DbChapterTaskInfo> ret = qb.list();
			if (ret == null) {
				return null;
			}
			return DownloadChapterWrapper.wrapList(ret);

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return null;
	}

	@Override
	public ArrayList<? extends IDownloadChapter> loadDownloadedChaptersByComicId(
			Context context, long comicId) {

		ArrayList<? extends IDownloadChapter> ret = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbChapterTaskInfoDao taskDao = daoSession.getDbChapterTaskInfoDao();
			QueryBuilder<DbChapterTaskInfo> qb = taskDao.queryBuilder();
			// Joins each chapter to the zip task with the same TaskId and keeps only chapters
			// whose zip task has status 1. A chapter with no matching zip row drops out of the
			// join. An empty result becomes null here, not an empty list.
			qb.where(DbChapterTaskInfoDao.Properties.ComicId.eq(comicId))
					.join(DbChapterTaskInfoDao.Properties.TaskId,
							DbZipTask.class, DbZipTaskDao.Properties.TaskId)
					.where(DbZipTaskDao.Properties.Status
							.eq(1));
			List<DbChapterTaskInfo> list = qb.list();
			if (list == null || list.isEmpty()) {
				return null;
			}
			ret = DownloadChapterWrapper.wrapList(list);

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return ret;

	}

	@Override
	public ArrayList<? extends IDownloadChapter> loadChaptersByTaskId(
			Context context, String taskId) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbChapterTaskInfoDao taskDao = daoSession.getDbChapterTaskInfoDao();
			QueryBuilder<DbChapterTaskInfo> qb = taskDao.queryBuilder();
			// Filters chapters by their TaskId string. Several chapters may share one task id, so
			// the result is a list.
			qb.where(DbChapterTaskInfoDao.Properties.TaskId.eq(taskId));
			List<DbChapterTaskInfo> ret = qb.list();
			if (ret == null) {
				return null;
			}
			return DownloadChapterWrapper.wrapList(ret);

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return null;
	}

	@Override
	public ArrayList<? extends IDownloadChapter> loadChaptersById(
			Context context, long chapterId) {

		ArrayList<? extends IDownloadChapter> ret = null;
		try {

			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbChapterTaskInfoDao taskDao = daoSession.getDbChapterTaskInfoDao();
			QueryBuilder<DbChapterTaskInfo> qb = taskDao.queryBuilder();
			// Despite the name, the result can hold several rows, because more than one chapter
			// record may carry the same chapter id.
			qb.where(DbChapterTaskInfoDao.Properties.ChapterId.eq(chapterId));
			List<DbChapterTaskInfo> list = qb.list();
			if (list == null) {
				return null;
			}
			ret = DownloadChapterWrapper.wrapList(list);

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return ret;
	}

	@Override
	public boolean saveChapters(Context context,
			List<? extends IDownloadChapter> chapters) {
		if (chapters == null || chapters.size() == 0) {
			return false;
		}
		ArrayList<DbChapterTaskInfo> saveInfos = new ArrayList<DbChapterTaskInfo>();
		for (IDownloadChapter info : chapters) {
			// Items that are not backed by DbChapterTaskInfo are dropped before the batch
			// insertOrReplace.
			if (info.getDaoInfo() instanceof DbChapterTaskInfo) {
				saveInfos.add((DbChapterTaskInfo) info.getDaoInfo());
			}
		}
		try {
			SQLiteDatabase db = getWritableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbChapterTaskInfoDao taskDao = daoSession.getDbChapterTaskInfoDao();
			taskDao.insertOrReplaceInTx(saveInfos
					.toArray(new DbChapterTaskInfo[] {}));
		} catch (Exception e) {
			return false;
		} finally {
			closeDatabaseLater();
		}
		return true;
	}

	@Override
	public boolean deleteChapter(Context context,
			List<IDownloadChapter> chapters) {
		// A null list counts as nothing to delete and reports success.
		if (chapters == null) {
			return true;
		}

		try {
			ArrayList<DbChapterTaskInfo> save = new ArrayList<DbChapterTaskInfo>();
			for (IDownloadChapter info : chapters) {
				// The cast is unchecked here. An item backed by another entity throws
				// ClassCastException, which the catch turns into false before anything is deleted.
				save.add((DbChapterTaskInfo) info.getDaoInfo());
			}
			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbChapterTaskInfoDao taskDao = daoSession.getDbChapterTaskInfoDao();
			taskDao.deleteInTx(save);
		} catch (Exception e) {
			return false;
		} finally {
			closeDatabaseLater();
		}
		return true;

	}

	@Override
	public boolean deleteChaptersById(Context context, long chapterId) {

		try {
			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbChapterTaskInfoDao taskDao = daoSession.getDbChapterTaskInfoDao();
			// Deletes all chapter rows with this chapter id. The true result comes from inside the
			// try, so false means only that an exception occurred, not that nothing matched.
			List<DbChapterTaskInfo> list = taskDao.queryBuilder()
					.where(DbChapterTaskInfoDao.Properties.ChapterId
							.eq(chapterId)).list();
			if (list != null) {
				taskDao.deleteInTx(list);
			}
			return true;
		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return false;

	}

	@Override
	public boolean deleteChaptersByIds(Context context,
			List<DbChapterTaskInfo> dbChapterTaskInfoList) {

		boolean ret = false;
		// An empty or null list returns false without opening the database, unlike deleteChapter,
		// which returns true for null.
		if (!DataTypeUtils.isEmpty(dbChapterTaskInfoList)) {
			try {
				SQLiteDatabase db = getReadableDatabase();
				DaoSession daoSession = new DaoMaster(db).newSession();
				DbChapterTaskInfoDao taskDao = daoSession
						.getDbChapterTaskInfoDao();
				taskDao.deleteInTx(dbChapterTaskInfoList);
				ret = true;
			} catch (Exception e) {

			} finally {
				closeDatabaseLater();
			}
		}

		return ret;

	}

	@Override
	public boolean updateZipTask(Context context, List<? extends IDownloadZip> datas) {
		if (datas == null || datas.size() == 0) {
			return false;
		}
		ArrayList<DbZipTask> saveInfos = new ArrayList<DbZipTask>();
		for (IDownloadZip task : datas) {
			// Non-DbZipTask items are skipped.
			if (task.getDaoInfo() instanceof DbZipTask) {
				saveInfos.add((DbZipTask) task.getDaoInfo());
			}
		}
		try {
            DbZipTaskDao taskDao = new DaoMaster(getWritableDatabase())
                    .newSession().getDbZipTaskDao();
            // updateInTx rewrites rows by primary key and does not insert missing ones. Use
            // saveZipTask for tasks that may not exist yet.
            taskDao.updateInTx(saveInfos);
        } catch (Exception e) {
            return false;
        } finally {
            closeDatabaseLater();
        }
		return true;

	}

	@Override
	public boolean saveZipTask(Context context, List<? extends IDownloadZip> datas) {
		if (datas == null || datas.size() == 0) {
			return false;
		}
		ArrayList<DbZipTask> saveInfos = new ArrayList<DbZipTask>();
		for (IDownloadZip task : datas) {
			if (task.getDaoInfo() instanceof DbZipTask) {
				saveInfos.add((DbZipTask) task.getDaoInfo());
			}
		}
		try {
			SQLiteDatabase db = getWritableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbZipTaskDao taskDao = daoSession.getDbZipTaskDao();
			// insertOrReplace, so new zip tasks are created and existing ones overwritten in a
			// single transaction.
			taskDao.insertOrReplaceInTx(saveInfos
					.toArray(new DbZipTask[] {}));
		} catch (Exception e) {
			return false;
		} finally {
			closeDatabaseLater();
		}
		return true;

	}

	@Override
	public ArrayList<? extends IDownloadZip> loadZipTasksByStatus(
			Context context, List<Integer> status) {
		ArrayList<? extends IDownloadZip> ret = null;
		SQLiteDatabase db;
		// Opening the database is separated out so a failure there returns null straight away, and
		// closeDatabaseLater is not called for that path.
		try {
			db = getReadableDatabase();
		} catch (Exception err) {
			return null;
		}
		try {
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbZipTaskDao taskDao = daoSession.getDbZipTaskDao();
			QueryBuilder<DbZipTask> qb = taskDao.queryBuilder();
			// Matches any zip task whose status is in the list. No rows gives null, not an empty
			// list.
			qb.where(DbZipTaskDao.Properties.Status.in(status));
			List<DbZipTask> list = qb.list();
			if (list == null || list.isEmpty()) {
				return ret;
			}
			ret = DownloadZipWrapper.wrapList(list);

		} catch (Exception e) {
		} finally {
			if (db != null) {
				closeDatabaseLater();
			}
		}
		return ret;

	}

	@Override
	public ArrayList<? extends IDownloadZip> loadZipTasksByIds(
			Context context, List<String> ids) {
        ArrayList<? extends IDownloadZip> ret = null;
        SQLiteDatabase db;
        // Unlike loadZipTasksByStatus, a failure to open still calls closeDatabaseLater before
        // returning null.
        try {
            db = getReadableDatabase();
        } catch (Exception err) {
            closeDatabaseLater();
            return null;
        }
        try {
            DaoSession daoSession = new DaoMaster(db).newSession();
            DbZipTaskDao taskDao = daoSession.getDbZipTaskDao();
            // The whole id list is handed to the DAO's load in one call rather than looked up id
            // by id.
            List<DbZipTask> list = taskDao.load(ids);
            if (list == null || list.isEmpty()) {
                return ret;
            }
            ret = DownloadZipWrapper.wrapList(list);

        } catch (Exception e) {
        } finally {
            closeDatabaseLater();
        }
        return ret;

	}

	@Override
	public ArrayList<? extends IDownloadZip> loadZipTasksByGroupId(
			Context context, long grpId) {
		ArrayList<? extends IDownloadZip> ret = null;
		try {
			DbZipTaskDao taskDao = new DaoMaster(getReadableDatabase())
					.newSession().getDbZipTaskDao();
			QueryBuilder<DbZipTask> qb = taskDao.queryBuilder();
			// Every zip task in the group, in any state. No rows gives null.
			qb.where(DbZipTaskDao.Properties.GroupId.eq(grpId));
			List<DbZipTask> list = qb.list();
			if (list == null || list.isEmpty()) {
				return ret;
			}
			ret = DownloadZipWrapper.wrapList(list);

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return ret;
	}

	@Override
	public ArrayList<? extends IDownloadZip> loadZipTasksByGroupAndStatus(
			Context context, long grpId, List<Integer> status) {
		ArrayList<? extends IDownloadZip> ret = null;
		try {
			DbZipTaskDao taskDao = new DaoMaster(getReadableDatabase())
					.newSession().getDbZipTaskDao();
			QueryBuilder<DbZipTask> qb = taskDao.queryBuilder();
			WhereCondition grpQ = DbZipTaskDao.Properties.GroupId.eq(grpId);
			WhereCondition stQ = DbZipTaskDao.Properties.Status.in(status);
			// Both conditions must hold: same group and a status from the list. For example, group
			// 5 with status [1, 2] returns only group-5 rows whose status is 1 or 2.
			qb.where(qb.and(grpQ, stQ));
			List<DbZipTask> list = qb.list();
			if (list == null || list.isEmpty()) {
				return ret;
			}
			ret = DownloadZipWrapper.wrapList(list);

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return ret;
	}

	@Override
	public IDownloadZip loadZipTaskById(Context context, String taskId) {
		// A null or empty task id returns null without a query.
		if (DataTypeUtils.isEmpty(taskId)) {
			return null;
		}

		try {
			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbZipTaskDao taskDao = daoSession.getDbZipTaskDao();
			QueryBuilder<DbZipTask> qb = taskDao.queryBuilder();
			WhereCondition where = DbZipTaskDao.Properties.TaskId.eq(taskId);
			qb.where(where);
			List<DbZipTask> list = qb.list();
			if (list == null || list.isEmpty()) {
				return null;
			}
			ArrayList<? extends IDownloadZip> zips = DownloadZipWrapper
					.wrapList(list);
			// Only the first matching row is returned.
			return zips.get(0);
		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return null;
	}

	@Override
	public boolean deleteZipTasksByIds(Context context, String... ids) {
		// An empty varargs array returns false. A null array fails here, before the try, so the
		// exception reaches the caller.
		if (ids.length == 0)
			return false;

		try {
			DbZipTaskDao taskDao = new DaoMaster(getWritableDatabase())
					.newSession().getDbZipTaskDao();
			// Deletes by primary key in one transaction. Keys with no row are not reported, so the
			// result stays true.
			taskDao.deleteByKeyInTx(ids);
		} catch (Exception e) {
			return false;
		} finally {
			closeDatabaseLater();
		}
		return true;
	}

	@Override
	public boolean deleteZipTasks(Context context, List<DbZipTask> datas) {
		// Null or empty input is reported as false, not as a successful no-op.
		if (datas == null || datas.size() == 0)
			return false;

		try {
			DbZipTaskDao taskDao = new DaoMaster(getWritableDatabase())
					.newSession().getDbZipTaskDao();
			taskDao.deleteInTx(datas);
		} catch (Exception e) {
			return false;
		} finally {
			closeDatabaseLater();
		}
		return true;

	}

	@Override
	public ArrayList<? extends IDownloadZip> loadAllZipTasks(Context context) {
		ArrayList<? extends IDownloadZip> ret = null;
		try {
			DbZipTaskDao taskDao = new DaoMaster(getReadableDatabase())
					.newSession().getDbZipTaskDao();
			List<DbZipTask> list = taskDao.loadAll();
			if (list == null || list.isEmpty()) {
				return ret;
			}
			ret = DownloadZipWrapper.wrapList(list);

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return ret;

	}

	@Override
	public boolean saveGameTaskByTask(Context context, IDownloadGame game) {
		if (game == null) {
			return false;
		}

		boolean ret = false;
		try {
			// The cast fails for a game not backed by DbGameTaskInfo, and the catch then leaves
			// the result false.
			DbGameTaskInfo gar = (DbGameTaskInfo) game.getDaoInfo();
			DbGameTaskInfoDao taskDao = new DaoMaster(getWritableDatabase())
					.newSession().getDbGameTaskInfoDao();
			// A single-row insertOrReplace, so saving the same key again overwrites the stored
			// game task.
			taskDao.insertOrReplace(gar);
			ret = true;
		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return ret;
	}

	@Override
	public IDownloadGame loadGameTaskById(Context context, String gameId) {
		IDownloadGame ret = null;
		try {
			DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
			DaoSession daoSession = daoMaster.newSession();
			DbGameTaskInfoDao taskDao = daoSession.getDbGameTaskInfoDao();
			QueryBuilder<DbGameTaskInfo> qb = taskDao.queryBuilder();
			// Matches on GameId, not TaskId, and returns only the first match.
			WhereCondition where = DbGameTaskInfoDao.Properties.GameId
					.eq(gameId);
			qb.where(where);
			List<DbGameTaskInfo> list = qb.list();

			if (list != null && !list.isEmpty()) {
				ret = DownloadGameWrapper.wrapList(list).get(0);
			}

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return ret;
	}

	@Override
	public List<? extends IDownloadGame> loadGameTaskByTaskIds(
			Context context, List<String> ids) {

		List<? extends IDownloadGame> ret = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbGameTaskInfoDao taskDao = daoSession.getDbGameTaskInfoDao();
			QueryBuilder<DbGameTaskInfo> qb = taskDao.queryBuilder();
			// Matches any game task whose TaskId is in the list. No rows gives null.
			WhereCondition where = DbGameTaskInfoDao.Properties.TaskId.in(ids);
			qb.where(where);
			List<DbGameTaskInfo> list = qb.list();

			if (list == null || list.isEmpty()) {
				return null;
			}

			ret = DownloadGameWrapper.wrapList(list);

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return ret;
	}

	@Override
	public IDownloadGame loadGameTaskByTaskId(Context context, String taskId) {

		IDownloadGame ret = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbGameTaskInfoDao taskDao = daoSession.getDbGameTaskInfoDao();
			QueryBuilder<DbGameTaskInfo> qb = taskDao.queryBuilder();
			WhereCondition where = DbGameTaskInfoDao.Properties.TaskId
					.eq(taskId);
			qb.where(where);
			List<DbGameTaskInfo> list = qb.list();

			if (list == null || list.isEmpty()) {
				return null;
			}

			// If several rows share the task id, only the first is wrapped and returned.
			ret = DownloadGameWrapper.wrapList(list).get(0);

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return ret;
	}

	@Override
	public List<? extends IDownloadGame> loadAllGameTasks() {

		List<? extends IDownloadGame> ret = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			DbGameTaskInfoDao taskDao = daoSession.getDbGameTaskInfoDao();
			// Returns null both when the table is empty and when an exception was swallowed.
			List<DbGameTaskInfo> list = taskDao.loadAll();
			if (list == null || list.isEmpty()) {
				return null;
			}
			ret = DownloadGameWrapper.wrapList(list);

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}
		return ret;
	}

	@Override
	public boolean deleteGameTaskByTaskIds(Context context, String... taskIds) {

		try {
			DbGameTaskInfoDao taskDao = new DaoMaster(getWritableDatabase())
					.newSession().getDbGameTaskInfoDao();
			// Each id gets its own query and its own delete transaction. If a later id throws,
			// deletions already done for earlier ids stay committed while the method returns
			// false. An empty array deletes nothing and returns true.
			for (String taskId : taskIds) {
				List<DbGameTaskInfo> gameTaskInfos = taskDao.queryBuilder()
						.where(DbGameTaskInfoDao.Properties.TaskId
								.eq(taskId)).list();
				if (gameTaskInfos != null) {
					taskDao.deleteInTx(gameTaskInfos);
				}
			}
			return true;
		} catch (Exception e) {

		} finally {
			closeDatabaseLater();
		}
		return false;
	}

	@Override
	public boolean hasData() {

		boolean ret = false;
		try {
			SQLiteDatabase db = getReadableDatabase();
			DaoSession daoSession = new DaoMaster(db).newSession();
			long count = 0;
			// Adds up the row counts of all four tables. For example, 0 comics, 0 games, 3 zip
			// tasks and 0 chapters gives a count of 3, so the result is true.
			count += daoSession.getDbComicInfoDao().queryBuilder().count();
			count += daoSession.getDbGameTaskInfoDao().count();
			count += daoSession.getDbZipTaskDao().count();
			count += daoSession.getDbChapterTaskInfoDao().count();
			ret = count > 0;

		} catch (Exception e) {
		} finally {
			closeDatabaseLater();
		}

		return ret;
	}

	/**
	 * Inner helper that lets DaoMaster's OpenHelper create the tables on first open.
	 */
	private class U17DownloadOpenHelper extends DaoMaster.OpenHelper {

		public U17DownloadOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		/**
		 * The upgrade step runs nothing, so on a schema version change the existing tables and
		 * rows are kept as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
