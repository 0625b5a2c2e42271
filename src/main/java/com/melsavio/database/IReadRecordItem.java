package com.melsavio.database;

/**
 * A database item whose getDaoInfo() is a DbReadRecordItem.
 */
public interface IReadRecordItem {
    Object getDaoInfo();
}
