/*
 * Uploads the ids of chapters the user has read to the server, one request per comic, and sets
 * those chapter records' status to 1 once the server accepts them. A single shared instance holds
 * the database handle and the Context from its first creation. syncReadRecords starts a background
 * task that loads every stored read record and gathers that comic's chapter records.
 * buildChapterIdsJson turns their ids into JSON, which is Base64-encoded and posted. The success
 * callback then saves the updated records back.
 */
package com.melsavio.loader.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.database.IChapterRecordItem;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.IReadRecordItem;
import com.melsavio.database.greendao.ChapterRecordWrapper;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbChapterRecord;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.ReadLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReadRecordService {
    /**
     * Created lazily under the class lock in getInstance. Only the Context from the first call is
     * kept; the contexts of later callers are ignored.
     */
    private static ReadRecordService instance = null;
    private static final int DEFAULT_LIMIT = 10;
    private IDatabaseManForFav database;
    private Context context;

    public static ReadRecordService getInstance(Context context) {
        // Locking on the class object makes the null check and the creation one step, so two
        // threads racing here still get the same instance.
        synchronized (ReadRecordService.class) {
            if (instance == null) {
                instance = new ReadRecordService(context);
            }
            return instance;
        }
    }

    private ReadRecordService(Context context) {
        // The database is opened with the application context, not the Context passed in.
        database = DatabaseManGreenDaoImp.getInstance(U17AppCfg.getAppContext());
        this.context = context;
    }

    /**
     * Builds a one-element JSON array holding a single ReadLog for the comic, whose chapter list
     * holds the ids of the given records in list order. The comic id is narrowed to int, so values
     * above Integer.MAX_VALUE wrap around. An empty record list still yields one entry, with an
     * empty chapter list.
     */
    private String buildChapterIdsJson(long comic_id, List<DbChapterRecord> dbChapterRecords) {
        List<ReadLog> readerLogs = new ArrayList<ReadLog>();
        ReadLog readerLog = new ReadLog();
        readerLog.setComicId((int) comic_id);
        List<Long> chapters = new ArrayList<Long>();
        for (DbChapterRecord dbRecord : dbChapterRecords) {
            chapters.add(dbRecord.getId());
        }
        readerLog.setReadedChapterList(chapters);
        readerLogs.add(readerLog);
        Gson gson = new Gson();
        String readerJson = gson.toJson(readerLogs);
        return readerJson;
    }

    /**
     * Returns immediately; loading, building and sending all happen on a new ReadRecordTask.
     */
    public void syncReadRecords() {
        new ReadRecordTask().execute();
    }

    class ReadRecordTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        /**
         * Collects the backing DbChapterRecord of each non-null item and skips nulls. Each item's
         * getDaoInfo must return a DbChapterRecord, or the cast throws ClassCastException.
         */
        private List<DbChapterRecord> toChapterRecords(List<IChapterRecordItem> records) {
            List<DbChapterRecord> dbChapterRecords = new ArrayList<DbChapterRecord>();
            Iterator<IChapterRecordItem> itST = records.iterator();
            while (itST.hasNext()) {
                IChapterRecordItem recordItem = itST.next();
                if (recordItem != null) {
                    dbChapterRecords.add((DbChapterRecord) recordItem.getDaoInfo());
                }
            }
            return dbChapterRecords;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each stored read record whose backing object is a DbReadRecordItem produces at most
            // one request; records backed by anything else are passed over.
            List<IReadRecordItem> readRecordItems = database.loadReadRecordItems(U17AppCfg.getAppContext());
            if (!DataTypeUtils.isEmpty(readRecordItems)) {
                Iterator<IReadRecordItem> itS = readRecordItems.iterator();
                while (itS.hasNext()) {
                    IReadRecordItem readRecord = itS.next();
                    if (readRecord.getDaoInfo() instanceof DbReadRecordItem) {
                        final DbReadRecordItem dbRecord = (DbReadRecordItem) readRecord.getDaoInfo();
                        // Loads chapter records for this comic only. A comic without any is
                        // skipped before any JSON is built.
                        final List<IChapterRecordItem> chapterRecordItems = database.loadChapterRecordItems(U17AppCfg.getAppContext(), dbRecord.getComicId().intValue(), 0);
                        if (DataTypeUtils.isEmpty(chapterRecordItems)) {
                            continue;
                        }
                        final List<DbChapterRecord> dbChapterRecords = toChapterRecords(chapterRecordItems);
                        if (DataTypeUtils.isEmpty(dbChapterRecords)) {
                            continue;
                        }
                        HashMap<String, String> param = new HashMap<String, String>();
                        // getBytes uses the platform default charset. NO_WRAP keeps line breaks
                        // out of the Base64 text, so the form value stays on one line.
                        String keyJsonBase64 = Base64.encodeToString(buildChapterIdsJson(dbRecord.getComicId(), dbChapterRecords).getBytes(), Base64.NO_WRAP);
                        param.put("chapter_ids", keyJsonBase64);
                        String url = U17NetCfg.getMemberReadLogUrl(context);
                        // The request carries no extra header map and one form parameter,
                        // chapter_ids. onError does nothing, so on failure the records keep the
                        // status they had.
                        GsonVolleyLoaderFactory.createObjectLoader(context, url, Object.class).loadWithHeaderPair(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                            @Override
                            public void onError(int error_response, String error_msg) {
                            }

                            @Override
                            public void onSuccess(Object o) {
                                for (DbChapterRecord dbChapterRecord : dbChapterRecords) {
                                    dbChapterRecord.setStatus(1);
                                }
                                database.saveChapterRecordItems(U17AppCfg.getAppContext(), ChapterRecordWrapper.wrapList(dbChapterRecords));
                            }
                        }, this, (Map) null, param);
                    }
                }
            }

            return null;
        }
    }
}
