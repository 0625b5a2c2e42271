package com.melsavio.database;

/**
 * A database item whose getDaoInfo() is a DbGameTaskInfo.
 */
public interface IDownloadGame {
    Object getDaoInfo();
}
