package com.melsavio.database;

/**
 * A database item whose getDaoInfo() is a DbZipTask.
 */
public interface IDownloadZip {
    Object getDaoInfo();
}
