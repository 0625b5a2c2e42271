/*
 * Constants shared by the old-data importers: a debug flag, log tag, old database path, and the
 * old download, download-task and favorite database names.
 */
package com.melsavio.database.greendao.dbimport;

class DbImporterCfg {
    public static final boolean DEBUG = false;

    public static final String TAG = "OldDataImp";

    public static final String DB_PATH = "melsavio/data/";

    public static final String DB_NAME_DOWNLOAD = "manjiecomic-dl-beta13-db";

    public static final String DOWNLOAD_TASK_DB_NAME = "DownLoadTask";
    public static final int DOWNLOAD_TASK_DB_VERSION = 1;

    public static final String DB_NAME_FAV = "manjiecomic-fav-beta13-db";

}
