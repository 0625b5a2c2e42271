/*
 * Base for importers into the favorites database. Subclasses save their converted lists through
 * the IDatabaseManForFav passed to the constructor.
 */
package com.melsavio.database.greendao.dbimport;

import com.melsavio.database.DatabaseInfoWrapperBase;
import com.melsavio.database.IDatabaseManForFav;

abstract class DbImptInfoGreenDao<W extends DatabaseInfoWrapperBase<T>, T> extends DbImptInfoBase<W, T> {

    IDatabaseManForFav dbMan;

    protected DbImptInfoGreenDao(IDatabaseManForFav dbMan) {
        this.dbMan = dbMan;
    }


}
