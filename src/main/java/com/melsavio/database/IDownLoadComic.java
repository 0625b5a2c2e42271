package com.melsavio.database;

/**
 * A database item whose getDaoInfo() is a DbComicInfo.
 */
public interface IDownLoadComic {
    Object getDaoInfo();
}
