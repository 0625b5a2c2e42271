package com.melsavio.downloader.thread;

import java.util.Comparator;

/**
 * Orders download blocks by their index, i.e. by position in the file.
 */
public class ThreadInfoComprator implements Comparator<DbThreadInfo> {

    @Override
    public int compare(DbThreadInfo lhs, DbThreadInfo rhs) {
        if (lhs.getIndex() == rhs.getIndex()) {
            return 0;
        }
        return lhs.getIndex() < rhs.getIndex() ? -1 : 1;
    }
}
