/*
 * Keeps one shared instance. On its first construction it builds a log file path under external
 * storage from the current time and the process id. It then creates the parent directories and an
 * empty file at that path. stop() destroys the held logcat process if one is set and clears the
 * reference.
 */
package com.melsavio.utils;

import android.content.Context;
import android.os.Environment;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;

/**
 * 这个类用来抓取应用程序运行log
 */
public class LogcatHelper {

    private int pid;
    private static LogcatHelper instance = null;
    /**
     * Static, so the path is built only on the first construction in a process.
     */
    private static File logFile = null;
    private static final String TAG = "LogcatHelper";
    private static final boolean DEBUG = false;
    private Process logcatProcess;

    /**
     * The suppression covers the ignored booleans returned by mkdirs and createNewFile below.
     */
    @SuppressFBWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private LogcatHelper(Context context) {
        // setting up the logcat file
        if (logFile == null) {
            int pid = android.os.Process.myPid();
            this.pid = pid;
            long now = System.currentTimeMillis();
            // <external storage>/melsavio/comic_log/TIME_<time>__PID_<pid>_.log
            String fileName = "melsavio/comic_log/" + "TIME_"
                    + U17TimeFormater.getCurrentTimeString(now) + "__PID_" + pid + "_.log";
            // Example: pid 1234 gives <external
            // storage>/melsavio/comic_log/TIME_<time>__PID_1234_.log, one file per process start.
            String absoluteLogFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
            logFile = new File(absoluteLogFilePath);
            File parentFile = logFile.getParentFile();
            if (!parentFile.exists()) {
                // Any missing intermediate directories are created too.
                parentFile.mkdirs();
            }
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static LogcatHelper getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            // Built on the first call only. The context passed in later calls is ignored.
            instance = new LogcatHelper(context);
            return instance;
        }
    }

    public void start() {
    }

    @SuppressFBWarnings("UWF_NULL_FIELD")
    public void stop() {
        if (logcatProcess != null) {
            logcatProcess.destroy();
            // Clearing the reference makes a repeated stop() call do nothing.
            logcatProcess = null;
        }
    }

}
