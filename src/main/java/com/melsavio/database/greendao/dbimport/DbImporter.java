/*
 * Copies rows from old SQLite database files in a fixed external-storage directory into the
 * current download and favourite stores, as an AsyncTask. Each DbImptInfoBase entry supplies an
 * old file name, which is also its table name, a schema version, a target class and a save step.
 * Entries are walked in list order. doInBackground first counts the old rows to size the progress
 * total. Then, for each entry, it reads every row into a string map, turns the maps into new
 * objects through FieldUtil and hands them to the entry to save. A group is imported only when its
 * new store is empty or missing and a matching old file exists, and progress, completion and
 * cancellation go to the listeners passed to execute.
 */
package com.melsavio.database.greendao.dbimport;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.melsavio.comic.phone.R;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.StrictModeManager;
import com.melsavio.database.IDatabaseManForDownload;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.greendao.DatabaseMan4DownloadImp;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.utils.FieldUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新的转换器
 * 直接通过SQLiteDatabase访问数据库数据
 * 并将旧的数据一条条的保存到 新的数据库
 */
public class DbImporter extends AsyncTask<DbImporter.IProcessListener, Integer, ArrayList<String>> {

    /**
     * Guards every log call in this class; with it false nothing is logged, but exceptions are
     * still sent to StrictModeManager.
     */
    private static boolean DEBUG = false;
    private static String TAG = "OldDataImp";
    private final Context mAppContext;
    /**
     * Static, so constructing another importer replaces the managers seen by every instance; the
     * import entries built in the constructor also receive them.
     */
    private static IDatabaseManForFav mDbManForFav;
    private static IDatabaseManForDownload mDbManForDownload;
    /**
     * Only these entries decide whether old download files exist, just as mOldFavDbInfos does for
     * favourites.
     */
    private DbImptInfoBase[] mOldDownloadDbInfos;
    private DbImptInfoBase[] mOldFavDbInfos;
    /** 要导入的旧的DB对应的信息 => 新的DB相关信息  */
    private ArrayList<DbImptInfoBase> mDb2Imp = new ArrayList<>();
    /** 进度条监听器数组  */
    @Nullable
    private IProcessListener[] mProcessListeners;
    /**
     * Progress total, twice the old row count, because each row advances mCurrent once when read
     * and once when turned into an object; it stays 0 when no listeners were passed.
     */
    private int mTotal;
    /**
     * Incremented on the worker thread as rows are read and objects built; onProgressUpdate reads
     * the field directly.
     */
    private int mCurrent;
    /**
     * Text shown with progress: the current entry's import message, then the completion string.
     */
    private String mState;
    /** 封装SQLiteDatabase的类 也就是封装的数据库  */
    // db file path => helper ,
    // 一个数据库文件对应一个helper
    @NonNull
    private HashMap<String, SQLiteOpenHelper> sqliteOpenHelpers = new HashMap<>();

    /** 旧的数据库文件所在的目录  */
    @NonNull
    private final File mSrcDir;
    /** 要复制到哪里去  */
    private final File mDstDir;

    public DbImporter(Context appContext, File oldDatabaseEntry) {
        this.mAppContext = appContext;
        mDbManForDownload = DatabaseMan4DownloadImp.getInstance(appContext);
        mDbManForFav = DatabaseManGreenDaoImp.getInstance(appContext);
        // Download entries are added to mDb2Imp before favourite entries, which is the order
        // oldDbsToDaos imports them.
        mOldDownloadDbInfos = new DbImptInfoBase[]{
                new DbImptDlTsk2ChapterTaskInfo(mDbManForDownload),
                new DbImptDlTsk2ZipTask(mDbManForDownload),
                new DbImptDlCmc2CmcInfo(mDbManForDownload),
        };
        mOldFavDbInfos = new DbImptInfoBase[]{
                new DbImptFavHisItem(mDbManForFav),
                new DbImptFavLstItem(mDbManForFav),
        };
        Collections.addAll(this.mDb2Imp, this.mOldDownloadDbInfos);
        Collections.addAll(this.mDb2Imp, this.mOldFavDbInfos);
        // The source is always the melsavio/data directory on external storage; the constructor
        // argument only becomes mDstDir.
        this.mSrcDir = new File(Environment.getExternalStorageDirectory(), "melsavio/data/");
        this.mDstDir = oldDatabaseEntry;
    }

    /**
     * 查询数据库中指定表的记录数量
     *
     * @param appContext
     * @param srcDatabaseName 待查询的数据库表名
     * @return 表中记录的数量
     */
    private int countOldDb(Context appContext, @NonNull String srcDatabaseName, int dbVersion) {
        // The file and the table inside it share the name srcDatabaseName. A missing file, a
        // missing table or any exception all give 0, so an unreadable table only shrinks the
        // progress total.
        int count = 0;
        //1, 从数据库目录里,找到数据库文件
        File srcDbFile = new File(mSrcDir, srcDatabaseName);
        if (srcDbFile.isFile()) {
            //2，开始读数据库文件
            SQLiteDatabase db = null;
            Cursor srcCursor = null;
            try {
                db = getSqLiteOpenHelper(appContext, srcDbFile, dbVersion)
                        .getReadableDatabase();
                if (isTableExist(db, srcDatabaseName)) {
                    srcCursor = db.query(srcDatabaseName, null, null, null, null, null, null);
                }
                // Returning here still runs the finally block, which closes the cursor and
                // database.
                if (srcCursor == null) return count;
                count = srcCursor.getCount();
            } catch (Exception e) {
                StrictModeManager.reportException(e, "db err srcDatabaseName =" + srcDatabaseName + "; dbVersion=" + dbVersion);
            } finally {
                if (srcCursor != null) srcCursor.close();
                if (db != null) {
                    // Closing here lets oldDbToMaps reopen the same file later through the cached
                    // helper.
                    db.close();
                }
            }
        }

        //3，结束（释放资源）
        return count;
    }

    private int countTotal() {
        int count = 0;
        if (DataTypeUtils.isEmpty(mDb2Imp)) return count;
        //总条数 = 所有旧表，得到总条目数
        for (DbImptInfoBase dbImptInfo : mDb2Imp) {
            // Example: two tables holding 5 and 3 rows give 8, which doInBackground doubles to 16.
            count += countOldDb(mAppContext, dbImptInfo.getOldDbName(), dbImptInfo.getDbVersion());
        }
        return count;
    }

    @Nullable
    private SQLiteOpenHelper getSqLiteOpenHelper(Context appContext, @NonNull File srcDbFile, int dbVersion) {
        // One helper per absolute file path, so counting and reading the same file reuse a single
        // helper.
        SQLiteOpenHelper helper = sqliteOpenHelpers.get(srcDbFile.getAbsolutePath());
        if (helper == null) {
            // An absolute path as the name makes the helper open that exact file rather than one
            // in the app's database directory. The empty callbacks leave the old tables as they
            // are when the stored version is lower than dbVersion; a higher stored version makes
            // the default onDowngrade throw, which the callers catch and report.
            helper = new SQLiteOpenHelper(appContext, srcDbFile.getAbsolutePath(), null, dbVersion) {
                @Override
                public void onCreate(SQLiteDatabase db) {

                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                }
            };
            sqliteOpenHelpers.put(srcDbFile.getAbsolutePath(), helper);
        }
        return helper;
    }

    private boolean hasDataToImportForDownload() {
        // Download data is imported only when the new download store holds nothing and at least
        // one old download file is present, so once the new store has data the import is not
        // repeated.
        return !hasNewDownloadata() && hasOldDownloadData();
    }

    private boolean hasDataToImportForFav() {
        return !hasNewFavData() && hasOldFavData();
    }

    private boolean hasNewDownloadata() {
        // The new store counts as holding data only when this file exists in mSrcDir and the
        // manager reports data; a missing file skips the manager query.
        File newDown = new File(mSrcDir, "manjiecomic-dl-beta13-db");
        boolean newDownFileExist = newDown.isFile();
        if (newDownFileExist) newDownFileExist = mDbManForDownload.hasData();
        if (DEBUG) Log.i(TAG, "hasNewDownloadata =" + newDownFileExist);
        return newDownFileExist;
    }

    private boolean hasNewFavData() {
        File newFav = new File(mSrcDir, "manjiecomic-fav-beta13-db");
        boolean newDownFileExist = newFav.isFile();
        if (newDownFileExist) newDownFileExist = mDbManForFav.hasData();
        if (DEBUG) Log.i(TAG, "hasNewFavData =" + newDownFileExist);
        return newDownFileExist;
    }

    private boolean hasOldDownloadData() {
        //监测是否有必要执行导入操作
        boolean hasOldData = false;
        // Scans mSrcDir for a regular file whose name equals any download entry's old database
        // name; the first match ends both loops.
        if (mSrcDir.exists()) {
            File[] files = mSrcDir.listFiles();
            if (files != null && files.length != 0) {
                //有文件
                for (File file : files) {
                    if (file == null) continue;
                    if (!file.isFile()) continue;
                    for (DbImptInfoBase dbImptInfoBase : mOldDownloadDbInfos) {
                        if (TextUtils.equals(dbImptInfoBase.getOldDbName(), file.getName())) {
                            hasOldData = true;
                            break;
                        }
                    }
                    if (hasOldData) break;
                }
            } else {
                hasOldData = false;
            }
        } else {
            hasOldData = false;
        }
        if (DEBUG) Log.i(TAG, "hasOldDownloadData =" + hasOldData);
        return hasOldData;
    }

    private boolean hasOldFavData() {
        //监测是否有必要执行导入操作
        boolean hasOldData = false;
        // Same scan as hasOldDownloadData, but against the favourite entries and without logging.
        if (mSrcDir.exists()) {
            File[] files = mSrcDir.listFiles();
            if (files != null && files.length != 0) {
                //有文件
                for (File file : files) {
                    if (file == null) continue;
                    if (!file.isFile()) continue;
                    for (DbImptInfoBase dbImptInfoBase : mOldFavDbInfos) {
                        if (TextUtils.equals(dbImptInfoBase.getOldDbName(), file.getName())) {
                            hasOldData = true;
                            break;
                        }
                    }
                    if (hasOldData) break;
                }
            } else {
                hasOldData = false;
            }
        } else {
            hasOldData = false;
        }
        return hasOldData;
    }

    /**
     * 判断指定表是否存在
     * 通过SQLiteDatabase对象先判断sqlite_master表中是否存在该表
     *
     * @param db        在其上进行操作和判断的数据库对象
     * @param tableName 要判断的数据表名
     * @return 是否存在指定表
     */
    private boolean isTableExist(SQLiteDatabase db, String tableName) {
        boolean ok = false;
        Cursor c = null;
        try {
            // query 查询语句
            // select from sqlist_master 查询表元数据的表格  type='table' : 表类型 name=表名
            c = db.query("sqlite_master", null, "type='table' AND name='" + tableName + "';",
                    null, null, null, null);
            if (c != null) ok = c.getCount() > 0;
        } catch (Exception e) {
            StrictModeManager.reportException(e, "db err when calling isExist(" + tableName + ")");
        } finally {
            if (c != null) c.close();
        }
        return ok;
    }

    /**
     * 从数据库表(对应android中数据库)中，把记录(行)取出来，封装成List<Map>对象
     *
     * @param appContext
     * @param oldDatabaseName
     * @return
     */
    @NonNull
    private List<Map<String, String>> oldDbToMaps(Context appContext, @NonNull String oldDatabaseName, int dbVersion) {

        //1，准备好与返回值
        ArrayList<Map<String, String>> listMap = new ArrayList<>();

        //2，从数据库目录里,找到数据库文件
        File oldDatabaseFile = new File(mSrcDir, oldDatabaseName);

        //3，开始读数据库文件
        if (oldDatabaseFile.isFile()) {
            SQLiteDatabase db = null;
            Cursor srcCursor = null;
            try {
                db = getSqLiteOpenHelper(appContext, oldDatabaseFile, dbVersion)
                        .getReadableDatabase();
                // As in countOldDb, the table read is the one named after its file.
                if (isTableExist(db, oldDatabaseName)) {
                    srcCursor = db.query(oldDatabaseName, null, null, null, null, null, null);
                }
                if (srcCursor == null) {
                    if (DEBUG) Log.e(TAG, "null cursor for table:" + oldDatabaseName);
                    return listMap;
                }

                //4，把cursor指向的一行一行地取出来，封装成map 放在listMap的某一行里
                if (srcCursor.getColumnCount() == 0) {
                    if (DEBUG) Log.e(TAG, "colCount == 0 for table:" + oldDatabaseName);
                    return listMap;
                }
                String[] columnNames = srcCursor.getColumnNames();
                if (columnNames == null) {
                    if (DEBUG) Log.e(TAG, "null colNames for table:" + oldDatabaseName + " colCount = " + srcCursor.getColumnCount());
                    return listMap;
                }
                if (DEBUG) {
                    String colNames = "[";
                    for (String colName : columnNames) {
                        colNames += colName + ",";
                    }
                    if (colNames.length() > 2) colNames = colNames.substring(0, colNames.length() - 2);
                    Log.i(TAG, "colNames " + colNames + "] for table:" + oldDatabaseName + " colCount = " + srcCursor.getColumnCount());
                }

                final int colCount = srcCursor.getColumnCount();
                // Indexes are looked up once by name so each row reads values by index. Every
                // value is read as a string, and SQL NULL becomes a null map value.
                int[] columnIndexs = new int[columnNames.length];
                for (int i = 0; i < colCount; i++) {
                    columnIndexs[i] = srcCursor.getColumnIndex(columnNames[i]);
                }
                while (srcCursor.moveToNext()) {
                    Map<String, String> stringMap = new HashMap<>();
                    for (int i = 0; i < colCount; i++) {
                        stringMap.put(columnNames[i], srcCursor.getString(columnIndexs[i]));
                    }
                    listMap.add(stringMap);
                    //进度条
                    mCurrent++;
                    publishProgress(mTotal, mCurrent);
                }
            } catch (Exception e) {
                // An exception mid-read keeps the rows already collected, and they are still
                // returned below.
                StrictModeManager.reportException(e, "db err srcDatabaseName = " + oldDatabaseName + " ; dbVersion = " + dbVersion);
            } finally {
                if (srcCursor != null) srcCursor.close();
                if (db != null) {
                    db.close();
                }
            }
        } else {
            if (DEBUG) Log.e(TAG, "file not found:" + oldDatabaseFile.getAbsolutePath(), new Throwable());
        }

        //5，结束（释放资源）
        return listMap;
    }

    private boolean oldDbsToDaos() {
        // Becomes false when any entry that is not skipped yields no rows or no object list, but
        // the loop carries on with the remaining entries.
        boolean isOk = true;
        boolean needImptFav = hasDataToImportForFav();
        boolean needImptDownload = hasDataToImportForDownload();
        if (DEBUG) Log.i(TAG, "needImportFav = "+needImptFav+" ; needImportDownload = "+needImptDownload);
        for (DbImptInfoBase dbImptInfoBase : mDb2Imp) {
            // Entries are filtered by type: DbImptInfoDownload entries need the download group to
            // be importable, DbImptInfoGreenDao entries the favourite group.
            if (dbImptInfoBase instanceof DbImptInfoDownload && !needImptDownload) continue;
            if (dbImptInfoBase instanceof DbImptInfoGreenDao && !needImptFav) continue;
            // Only onProgressUpdate reads mState, so the message is fetched only when listeners
            // exist.
            if (mProcessListeners != null) mState = dbImptInfoBase.getImportMsg(mAppContext);
            List<Map<String, String>> oldDbMaps = oldDbToMaps(mAppContext, dbImptInfoBase.getOldDbName(), dbImptInfoBase.getDbVersion());
            if (oldDbMaps == null || oldDbMaps.size() == 0) {
                if (DEBUG) Log.e(TAG, "null map from db:" + dbImptInfoBase);
                isOk = false;
                continue;
            }
            final List<?> daos = oldMapsToDaoObjs(oldDbMaps, dbImptInfoBase);
            if (daos == null) {
                if (DEBUG) Log.e(TAG, "null daos from map:" + oldDbMaps);
                isOk = false;
                continue;
            }
            // Saving is left to the entry, which received its manager in the constructor.
            dbImptInfoBase.saveDbInfo(mAppContext, daos);
        }
        //完成
        mState = mAppContext.getString(R.string.import_complete);
        // Publishing total over total shows full progress even when skipped entries or rows left
        // mCurrent short of mTotal.
        publishProgress(mTotal, mTotal);
        return isOk;
    }

    /**
     * 把每一行的map转换成对应的数据对象，没有可导入字段的行会被跳过
     *
     * @param list
     * @param dbImptInfoBase
     * @return
     */
    private List<?> oldMapsToDaoObjs(@NonNull List<Map<String, String>> list, @NonNull DbImptInfoBase dbImptInfoBase) {
        ArrayList<Object> daoObjs = new ArrayList<>();
        Class infoClz = dbImptInfoBase.getInfoClz();
        for (Map<String, String> map : list) {
            // importFromMap turns a raw row into this entry's field map; a row that gives an empty
            // map is skipped without advancing progress.
            Map fieldsMap = DbImptInfoBase.importFromMap(dbImptInfoBase, map);
            if (fieldsMap.size() == 0) continue;
            Object info = null;
            while (true) {
                try {
                    // Class.newInstance needs an accessible no-argument constructor on the entry's
                    // info class.
                    info = infoClz.newInstance();
                    if (info == null) {
                        if (DEBUG) Log.e(TAG, "oldMapsToDaos infoClz newInstance null");
                        break;
                    }
                } catch (Exception e) {
                    if (DEBUG) Log.e(TAG, "oldMapsToDaos infoClz newInstance", e);
                    continue;
                }
                // FieldUtil copies the map's values onto the new instance's fields before it joins
                // the result list.
                FieldUtil.fillFields(info, fieldsMap);
                daoObjs.add(info);
                //进度条
                mCurrent++;
                publishProgress(mTotal, mCurrent);
                break;
            }
        }
        return daoObjs;
    }

    @Override
    @Nullable
    protected ArrayList<String> doInBackground(@Nullable IProcessListener... params) {
        // Listeners come from execute(); with none, counting is skipped and mTotal stays 0.
        this.mProcessListeners = params;
        if (params != null) {
            int total = countTotal(); //获得总量
            // Example: 8 old rows give mTotal 16, with 8 steps for reading and 8 for building
            // objects.
            mTotal = total*2; //double count one for reading and another for saving
        }
        oldDbsToDaos();
        // Always null, so onPostExecute receives null whatever oldDbsToDaos returned.
        return null;
    }

    /**
     * True when either group qualifies; the file and manager checks run on the calling thread.
     */
    public boolean hasDataToImport() {
        return hasDataToImportForFav() || hasDataToImportForDownload();
    }

    @Override
    protected void onCancelled() {
        // Runs on the UI thread in place of onPostExecute when the task is cancelled.
        super.onCancelled();
        if (mProcessListeners != null) {
            for (IProcessListener processListener : mProcessListeners) {
                processListener.onCancelled();
            }
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> strings) {
        super.onPostExecute(strings);
        if (mProcessListeners != null) {
            for (IProcessListener processListener : mProcessListeners) {
                // Every listener gets onComplete after doInBackground returns, even when some
                // entries failed.
                processListener.onComplete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mProcessListeners != null) {
            for (IProcessListener processListener : mProcessListeners) {
                // The published values are ignored; listeners get the fields mState, mTotal and
                // mCurrent as they stand when the UI thread handles the update.
                processListener.onProcess(mState, mTotal, mCurrent);
            }
        }
    }

    public interface IProcessListener {
        void onCancelled();

        void onComplete();

        void onError();

        /**
         * Receives the state message, the total and the current count, in that order.
         */
        void onProcess(String name, int size, int same);
    }
}
