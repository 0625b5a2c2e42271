/*
 * Lazily creates one SQLiteOpenHelper and closes its database after a quiet period. Each request
 * for a readable or writable database cancels any pending close. closeDatabaseLater restarts a
 * 6-second timer on the main thread, and if no request arrives before it fires, the helper is
 * closed. closeDatabaseForExitApp closes at once.
 */
package com.melsavio.database.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsavio.database.IDatabaseMan;

abstract public class DatabaseManBase implements IDatabaseMan {
    private static final String TAG = "DatabaseManBase";

    private static final int WHAT_CLOSE_DB_LATER = 121312532;
    private static final int CLOSE_DB_LATER_MS = 6 * 1000;//6 seconds

    protected final Context mAppContext;
    private SQLiteOpenHelper mHelper;
    /**
     * Any message this handler receives closes the database, and WHAT_CLOSE_DB_LATER is the only
     * message posted to it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            doCloseDatabase();
        }
    };

    protected DatabaseManBase(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * Returns null when creating or opening the helper throws, so callers must check the result.
     */
    protected SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            mHandler.removeMessages(WHAT_CLOSE_DB_LATER);
            SQLiteOpenHelper dbHelper = getDbOpenHelper();
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return db;
    }

    protected SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        try {
            mHandler.removeMessages(WHAT_CLOSE_DB_LATER);
            SQLiteOpenHelper dbHelper = getDbOpenHelper();
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return db;
    }

    /**
     * Synchronized so that concurrent first calls create only one helper. If createDbOpenHelper
     * throws, null is returned and the next call tries again.
     */
    private synchronized SQLiteOpenHelper getDbOpenHelper() {
        if (null == mHelper) {
            try {
                mHelper = createDbOpenHelper(mAppContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mHelper;
    }

    protected abstract SQLiteOpenHelper createDbOpenHelper(Context context);

    /**
     * Removing the message first keeps at most one close pending, so repeated calls push the close
     * back to 6 seconds after the last call.
     */
    protected void closeDatabaseLater() {
        mHandler.removeMessages(WHAT_CLOSE_DB_LATER);
        mHandler.sendEmptyMessageDelayed(WHAT_CLOSE_DB_LATER, CLOSE_DB_LATER_MS);
    }

    /**
     * mHelper is kept after closing, so a later request reopens the database through the same
     * helper.
     */
    private void doCloseDatabase() {
        if (null != mHelper) {
            try {
                mHelper.close();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void closeDatabaseForExitApp() {
        mHandler.removeMessages(WHAT_CLOSE_DB_LATER);
        doCloseDatabase();
    }
}
