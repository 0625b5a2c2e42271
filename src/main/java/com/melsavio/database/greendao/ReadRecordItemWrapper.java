/*
 * Wraps a DbReadRecordItem behind IReadRecordItem. The public constructor wraps a single record,
 * and wrapList wraps a list in order.
 */
package com.melsavio.database.greendao;

import android.support.annotation.NonNull;

import com.melsavio.database.DatabaseInfoWrapperBase;
import com.melsavio.database.IReadRecordItem;

import java.util.ArrayList;
import java.util.List;

public class ReadRecordItemWrapper extends DatabaseInfoWrapperBase<DbReadRecordItem> implements IReadRecordItem {
    public ReadRecordItemWrapper(DbReadRecordItem daoInfo) {
        super(daoInfo);
    }

    @NonNull
    public static ArrayList<IReadRecordItem> wrapList(@NonNull List<DbReadRecordItem> dbReadRecordItems){
        // Makes a new list with one wrapper per record, so an empty input gives an empty list.
        ArrayList<IReadRecordItem> result = new ArrayList<>();
        for(DbReadRecordItem dbReadRecordItem:dbReadRecordItems){
            result.add(new ReadRecordItemWrapper(dbReadRecordItem));
        }
        return result;
    }
}
