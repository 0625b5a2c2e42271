package com.melsavio.database;

/**
 * A database item whose getDaoInfo() is a DbChapterRecord.
 */
public interface IChapterRecordItem {
    Object getDaoInfo();
}
