/*
 * Wraps greenDAO DbChapterRecord rows as IChapterRecordItem objects, each wrapper passing its
 * record to the DatabaseInfoWrapperBase constructor.
 */
package com.melsavio.database.greendao;

import android.support.annotation.NonNull;

import com.melsavio.database.DatabaseInfoWrapperBase;
import com.melsavio.database.IChapterRecordItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChapterRecordWrapper extends DatabaseInfoWrapperBase<DbChapterRecord> implements IChapterRecordItem {
    protected ChapterRecordWrapper(DbChapterRecord item) {
        super(item);
    }

    /**
     * Builds a new list in input order with one wrapper per record; an empty input gives an empty
     * list.
     */
    @NonNull
    public static ArrayList<IChapterRecordItem> wrapList(@NonNull List<DbChapterRecord> list) {
        final ArrayList<IChapterRecordItem> wrappedList = new ArrayList<>();
        Iterator<DbChapterRecord> iterator = list.iterator();
        while (iterator.hasNext()) {
            wrappedList.add(new ChapterRecordWrapper(iterator.next()));
        }

        return wrappedList;
    }
}
