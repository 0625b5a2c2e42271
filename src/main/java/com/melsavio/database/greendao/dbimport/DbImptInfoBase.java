/*
 * Defines the per-table contract for importing old database rows. Each subclass names the old
 * table, its version, the new table, the target class, a column rename map and a save step.
 * importFromMap turns one old row, given as a column-to-string map, into a new-field map, which
 * subclasses may post-process in onImportFromMap.
 */
package com.melsavio.database.greendao.dbimport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melsavio.database.DatabaseInfoWrapperBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class DbImptInfoBase<W extends DatabaseInfoWrapperBase<T>, T> {

    @NonNull
    abstract Class<T> getInfoClz();

    @NonNull
    abstract String getNewTableName();

    /**
     * 旧表字段名 -> 新表字段名
     */
    @Nullable
    abstract Map<String, String> getFieldImportMap();

    /**
     * @return 旧数据库版本
     */
    abstract int getDbVersion();

    public abstract String getImportMsg(Context context);

    @NonNull
    abstract String getOldDbName();

    /**
     * @return 导入成功返回 true，失败返回 false
     */
    abstract boolean saveDbInfo(Context context, List dbInfoLst);

    @NonNull
    public static <W extends DatabaseInfoWrapperBase<T>, T> Map<String, String> importFromMap(DbImptInfoBase<W, T> dbImptInfo, @NonNull Map<String, String> map) {
        HashMap<String, String> resultMap = new HashMap<>();
        Map<String, String> fieldMap = dbImptInfo.getFieldImportMap();
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String key = next.getKey();
            String mapVal = fieldMap.get(key);
            String value = next.getValue();
            if (!TextUtils.isEmpty(mapVal) && !TextUtils.isEmpty(value)) {
                resultMap.put(mapVal, value);
            }
        }
        dbImptInfo.onImportFromMap(map, resultMap);
        return resultMap;
    }

    protected void onImportFromMap(Map<String, String> src, Map<String, String> dest) {

    }
}
