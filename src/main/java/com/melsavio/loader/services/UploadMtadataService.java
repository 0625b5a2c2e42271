/*
 * Runs as a background service that, when started with its upload action while a network is
 * connected, reads analytics record files from a directory on external storage and hands each
 * file's contents to MtaDataHandle. scheduleUpload sets a repeating alarm that starts the service
 * with that action every 15 minutes. onStart checks connectivity and looks for the directory, then
 * readUploadFiles turns each matching file into a JSON-array string keyed by file name. Files are
 * only read here; nothing in this class deletes or changes them.
 */
package com.melsavio.loader.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.regex.Pattern;

public class UploadMtadataService extends Service {
    private static final String TAG = "UploadMtadataService";

    private static final String ACTION_UPLOAD_MTA = "com.melsavio.phone.service.uploadmta";
    private static final String UPLOAD_PARAM_TYPE_KEY = "upload_extra_param_type";

    private static final int SHORT_INTERVAL_MS = 2 * 60 * 1000; //2 min
    private static final int REPEAT_INTERVAL_MS = 15 * 60 * 1000; //15 min

    /**
     * Returns null if parent cannot be listed. Otherwise it returns a map from file name to
     * contents for each regular file whose name matches the pattern and whose first line equals
     * MD5.hash of the package name. That check line is dropped, and the remaining lines are joined
     * with no separator because readLine strips line ends. A file with a wrong first line, with
     * nothing after it, or whose reading throws is left out of the map.
     */
    private HashMap<String, String> readUploadFiles(File parent) {
        HashMap<String, String> result = null;
        File[] files = parent.listFiles();
        if (files != null) {
            result = new HashMap<String, String>();
            // Names are ts, a four-digit year, then month 00-12, day 00-31 and hour 00-23
            // separated by hyphens, then te_, then uv, pv or click, then _recoder_file.
            String mtaKeyPattern = "(ts)(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])-(0\\d{1}|1\\d{1}|2[0-3])te_(uv|pv|click)_recoder_file";
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                boolean isRightFile = Pattern.compile(mtaKeyPattern).matcher(file.getName()).matches();
                try {
                    if (isRightFile) {
                        BufferedReader reader = new BufferedReader(new FileReader(file));
                        StringBuilder builder = new StringBuilder("");
                        String line = null;
                        int lineIndex = 0;
                        try {
                        while ((line = reader.readLine()) != null) {
                            if (++lineIndex == 1) {
                                if (!line.equals(MD5.hash((getBaseContext().getPackageName())))) {
                                    break; //simple check
                                }
                                continue;
                            }
                            builder.append(line);
                        }
                        } finally {
                            reader.close();
                        }
                        if (builder.length() > 0) {
                            // Drops the last character and wraps the rest in brackets, so lines
                            // {a}, and {b}, become [{a},{b}]. This relies on each stored line
                            // ending with a separator.
                            String response = builder.deleteCharAt(builder.length() - 1).append("]").insert(0, "[").toString();
                            result.put(file.getName(), response);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "=>onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "=>onDestroy");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // With no connection the service stops itself right away and reads nothing.
        if (!ContextUtil.isNetworkConnected(this)) {
            stopSelf();
        } else if (null != intent) {
            String action = intent.getAction();
            if (!DataTypeUtils.isEmpty(action) && action.equals(ACTION_UPLOAD_MTA)) {
                // If this directory is missing, the call ends with nothing done.
                File mtaDir = new File(ContextUtil.getExternalStoragePath().concat("/melsavio/analytic/upload"));
                if (mtaDir.exists()) {
                    HashMap<String, String> result = readUploadFiles(mtaDir);
                    if (!DataTypeUtils.isEmpty(result)) {
                        for (String s : result.keySet()) {
                            MtaDataHandle.getInstance(this).scheduleUpload(s, result.get(s));
                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cancelling first removes any alarm with an equal intent, so repeated calls leave one
     * schedule instead of stacking. The first firing is now on the elapsed-realtime clock and
     * wakes the device; after that it fires every REPEAT_INTERVAL_MS, which is 15 minutes.
     */
    public static void scheduleUpload(Context context) {
        Intent intervalIntent = new Intent(context, UploadMtadataService.class);
        intervalIntent.setAction(ACTION_UPLOAD_MTA);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intervalIntent, 0);
        long firstTime = SystemClock.elapsedRealtime();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
                REPEAT_INTERVAL_MS,
                pendingIntent);
    }
}
