/*
 * Records analytics events on one background HandlerThread. Each click is folded into a single
 * pending entry kept in app config under MTA_CLICK. When a click for a different id arrives, the
 * pending entry is written as a JSON line to an hourly file under analytic/upload. scheduleUpload
 * posts a request for a named file on the same thread and deletes that file once the request
 * succeeds. A map of UV records is loaded from a properties file at start, discarded with the file
 * if the file is over a day old, and written back by flush.
 */
package com.melsavio.loader.services;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.core.util.IoUtil;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.FileUtils;
import com.melsavio.utils.MD5;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 用于MTA相关的数据处理的类
 */
public class MtaDataHandle {

    /**
     * Created once with the first context passed in; contexts given to later getInstance calls are
     * ignored.
     */
    private static MtaDataHandle instance;

    private Context appContext;
    /**
     * Handler on workThread's looper. Everything posted through it runs one task at a time in
     * posting order, so click updates never interleave.
     */
    private Handler workHandler;
    private HandlerThread workThread;

    /**
     * Templates for String.format. The %s receives the hour string built in recordClickEntry,
     * giving ts + yyyy-MM-dd-HH + te_click_recoder_file for clicks.
     */
    public static final String UV_RECORD_FILE = "ts%ste_uv_recoder_file";
    public static final String PV_RECORD_FILE = "ts%ste_pv_recoder_file";
    public static final String CLICK_RECORD_FILE = "ts%ste_click_recoder_file";
    public static final String UV_REPEAT_AVOID_FILE = "UvAnalyticRepeatAvoid.properties";

    public static final int STORE_MODE_NONE = 0;
    public static final int STORE_MODE_CLICK = 1;
    public static final int TYPE_PV = 1;
    public static final int TYPE_CLICK = 2;
    public static final int TYPE_UV = 3;

    public static final String UV_EVENT_KEY = "MTA_UV";
    public static final String PV_EVENT_KEY = "MTA_PV";
    public static final String CLICK_EVENT_KEY = "MTA_CLICK";

    private static String THREAD_NAME = "MtaDataHandle";

    private static final long ONE_DAY_MILLIS = 24 * 3600 * 1000;
    private static final long TWO_SECONDS_MILLIS = 2 * 1000;
    private static final long TWO_MINUTES_MILLIS = 2 * 60 * 1000;
    private static final long ONE_HOUR_MILLIS = 3600 * 1000;

    private static HashMap<String, Long> uvRecords = new HashMap<>();
    private static HashMap<String, Long> pvRecords = new HashMap<>();

    /**
     * Maps TYPE_UV, TYPE_PV and TYPE_CLICK to their file name templates; filled in init.
     */
    private static SparseArray<String> fileNameByType = new SparseArray<>();

    private static final String repeatAvoidFilePath = ContextUtil.getExternalStoragePath().concat("/melsavio/analytic").concat("/").concat(UV_REPEAT_AVOID_FILE);

    private MtaDataHandle(Context context) {
        appContext = context;
        init();
    }

    public static MtaDataHandle getInstance(Context context) {
        synchronized (MtaDataHandle.class) {
            if(instance == null) {
                instance = new MtaDataHandle(context);
            }
            return instance;
        }
    }

    /**
     * The file names are registered and saved records loaded before the thread and handler exist,
     * so no task can be posted before the mapping is filled.
     */
    private void init() {
        fileNameByType.append(TYPE_UV, UV_RECORD_FILE);
        fileNameByType.append(TYPE_PV, PV_RECORD_FILE);
        fileNameByType.append(TYPE_CLICK, CLICK_RECORD_FILE);
        loadRepeatAvoidRecords();
        workThread = new HandlerThread(THREAD_NAME);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    private void loadRepeatAvoidRecords() {
        File file = new File(repeatAvoidFilePath);
        if(file == null || !file.exists()) {
            return;
        }
        long lastModifyTime = file.lastModified();
        // Age of the file since its last write. A file written 90,000,000 ms ago exceeds
        // ONE_DAY_MILLIS of 86,400,000 and is deleted instead of loaded.
        long deviveTime = System.currentTimeMillis() - lastModifyTime;
        if(deviveTime > ONE_DAY_MILLIS) {
            file.delete();
        } else {
            HashMap<String ,Long> data = FileUtils.<String>loadHashMap(repeatAvoidFilePath);
            // An empty result keeps the current in-memory map.
            if(!DataTypeUtils.isEmpty(data)) {
                uvRecords.clear();
                uvRecords = data;
            }
        }
    }

    private void saveRepeatAvoidRecords() {
        boolean result = false;
        try {
            // A thrown exception counts as failure, and the map is then not written.
            result = IoUtil.createFile(ContextUtil.getExternalStoragePath().concat("/melsavio/analytic"), UV_REPEAT_AVOID_FILE);
        } catch (Exception e) {
            result = false;
        }
        if(result) {
            if(!DataTypeUtils.isEmpty(uvRecords)) {
                FileUtils.saveHashMap(uvRecords, repeatAvoidFilePath);
            }
        }
    }

    public Context getContext() {
        return appContext;
    }

    public void scheduleStore(int type) {
        // userId is -1 when getCurrentUser returns null.
        int userId = U17UserCfg.getCurrentUser() == null ? -1 : U17UserCfg.getCurrentUser().getUserId();
        // Always STORE_MODE_CLICK, so run() takes the click path, with type used as the click's
        // id.
        MtaStorer runnable = new MtaStorer(getContext(), type, userId, STORE_MODE_CLICK);
        workHandler.post(runnable);
    }

    public void scheduleUpload(String fileName, String relativePath) {
        Runnable uploadTask = new UploadMtaDataRecord(fileName, relativePath, appContext);
        workHandler.post(uploadTask);
    }

    public void flush() {
        saveRepeatAvoidRecords();
    }

    static class UploadMtaDataRecord implements Runnable {

        private String fileName;
        private String urlPath;
        private Context context;

        public UploadMtaDataRecord(String fileName, String urlPath, Context context) {
            this.fileName = fileName;
            this.urlPath = urlPath;
            this.context = context;
        }

        @Override
        public void run() {
            // relativePath selects the endpoint; fileName only names the local file that is
            // deleted on success.
            String url = U17NetCfg.getMtaUrl(context, urlPath);
            GsonVolleyLoaderFactory.createObjectLoader(context, url, Object.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                @Override
                public void onError(int errorCode, String msg) {
                }

                @Override
                public void onSuccess(Object result) {
                    File file = new File(new File(ContextUtil.getExternalStoragePath().concat("/melsavio/analytic/upload")), fileName);
                    file.delete();
                }
            }, this);

        }
    }
    
    

    static class MtaStorer implements Runnable {

        private Context context;
        private int type;
        private int userId;
        private int mode;

        public MtaStorer(Context context, int type, int userId, int mode) {
            this.context = context;
            this.type = type;
            this.userId = userId;
            this.mode = mode;
        }

        private String nullToEmpty(String str) {
            return DataTypeUtils.isEmpty(str) ? "" : str;
        }

        /**
         * Called with nullToEmpty output, so str is never null; an empty or non-numeric value
         * returns fallback.
         */
        private long parseMillis(String str, long fallback) {
            try {
                return Long.parseLong(str.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        private void recordClick(String imageId, String mulity, long uuid) {
            String pvData = U17AppCfg.getInstance().getString(MtaDataHandle.CLICK_EVENT_KEY);
            List<String> pvEntrys = DataTypeUtils.split(pvData, ",");
            String imageIdInFile, mulityInFile, countStrInFile;
            // The stored value has the shape id,uid,millis,count. Anything that does not split
            // into exactly four parts is treated as no pending entry.
            if(!DataTypeUtils.isEmpty(pvEntrys) && pvEntrys.size() == 4) {
                imageIdInFile = nullToEmpty(pvEntrys.get(0));
                mulityInFile = nullToEmpty(pvEntrys.get(1));
                // The current time passed in as uuid becomes the fallback when the stored millis
                // cannot be parsed.
                long millisInFile = parseMillis(nullToEmpty(pvEntrys.get(2)), uuid);
                countStrInFile = nullToEmpty(pvEntrys.get(3));
                long currentMillis = System.currentTimeMillis();

                // A different id closes the pending entry. With stored 2,7,1000,3 and a click for
                // id 5, id 2 is written to the click file with time 1000 and count 3, and
                // 5,7,now,1 is stored.
                if(!imageIdInFile.trim().equals(imageId.trim())) {
                    recordClickEntry(imageIdInFile, mulityInFile, millisInFile, countStrInFile, 2);
                    appendRecord(imageId, mulity, currentMillis, "0", MtaDataHandle.CLICK_EVENT_KEY);
                    return;
                }
                // Same id: the count goes up by one and the time moves to now, so 2,7,1000,3
                // becomes 2,7,now,4.
                appendRecord(imageId, mulity, currentMillis, countStrInFile + "", MtaDataHandle.CLICK_EVENT_KEY);
            } else {
                // With no valid pending entry, a new one starts with count 1, because appendRecord
                // adds one to "0".
                appendRecord(imageId, mulity, System.currentTimeMillis(), "0", MtaDataHandle.CLICK_EVENT_KEY);
            }

        }

        /**
         * Appends the finished entry as one JSON line ending in "," to this hour's record file of the type
         * (shortcut) in analytic/upload, where UploadMtadataService collects it. A new file starts with the
         * package check line.
         */
        private void recordClickEntry(String imageId, String mulity, long uuid, String count, int shortcut) {
            // The hour comes from the entry's own millis in the default time zone. The entry is
            // therefore filed under the hour of its last counted click, not the hour of the click
            // that closes it.
            String hour = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.US).format(new Date(uuid));
            File dir = new File(ContextUtil.getExternalStoragePath().concat("/melsavio/analytic/upload"));
            File file = new File(dir, String.format(fileNameByType.get(shortcut), hour));
            try {
                boolean isNew = !file.exists();
                if (isNew && !dir.exists()) {
                    dir.mkdirs();
                }
                JSONObject entry = new JSONObject();
                entry.put("id", imageId.trim());
                entry.put("uid", mulity);
                entry.put("time", uuid);
                // The pending count is written as it is; an empty count becomes 1. A non-numeric
                // count throws and is dropped by the catch below.
                entry.put("count", DataTypeUtils.isEmpty(count) ? 1 : Integer.parseInt(count.trim()));
                FileWriter writer = new FileWriter(file, true);
                try {
                if (isNew) {
                    // The header line is MD5.hash of the package name.
                    writer.write(MD5.hash(context.getPackageName()) + "\n");
                }
                writer.write(entry.toString() + ",\n");
                } finally {
                    writer.close();
                }
            } catch (Exception e) {
            }
        }

        private void appendRecord(String imageId, String multify, long uuid, String countStr, String postfix) {
            // countStr must be empty or numeric, or parseInt throws out of run on the worker
            // thread. A stored "3" gives 4, and an empty string gives 1.
            int count = DataTypeUtils.isEmpty(countStr) ? 1 : (Integer.parseInt(countStr) + 1);

            StringBuffer sb = new StringBuffer();
            sb.append(imageId).append(",").append(multify).append(",").append(uuid).append(",").append(count);
            // Overwrites the single pending entry under the given key; only one entry per key
            // exists at a time.
            U17AppCfg.getInstance().putString(postfix, sb.toString());
        }

        @Override
        public void run() {
            // Only STORE_MODE_CLICK does any work; other modes return without recording anything.
            if(mode == STORE_MODE_CLICK) {
                // type and userId are passed as strings, so the click id is the numeric type and
                // the uid is the user id.
                recordClick(type + "", userId + "", System.currentTimeMillis());
                return;
            }

        }
    }

}
