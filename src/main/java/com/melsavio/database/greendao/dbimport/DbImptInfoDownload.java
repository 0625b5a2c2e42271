/*
 * Base for importers into the download database. Each subclass's saveDbInfo writes through the
 * manager passed to the constructor.
 */
package com.melsavio.database.greendao.dbimport;

import com.melsavio.database.DatabaseInfoWrapperBase;
import com.melsavio.database.IDatabaseManForDownload;

abstract class DbImptInfoDownload<W extends DatabaseInfoWrapperBase<T>, T> extends DbImptInfoBase<W, T> {

    IDatabaseManForDownload dbMan;

    protected DbImptInfoDownload(IDatabaseManForDownload dbMan) {
        this.dbMan = dbMan;
    }
}
