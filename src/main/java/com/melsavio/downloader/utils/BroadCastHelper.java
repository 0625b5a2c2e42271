/*
 * Sends and subscribes to in-process download progress broadcasts through LocalBroadcastManager,
 * so only receivers registered in the same app process see them. Each sender picks one of four
 * action strings and packs its extras under the shared KEY_ constants. Receivers registered on the
 * same action read the extras back with those keys. Comic updates carry a long velocity, while zip
 * and chapter updates carry an int velocity, so each receiver must read velocity with the matching
 * getter.
 */
package com.melsavio.downloader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.melsavio.database.dao4download.DbComicInfo;
import com.melsavio.database.dao4download.DbZipTask;

public class BroadCastHelper {

    public static final String TAG = BroadCastHelper.class.getSimpleName();
    public static final String KEY_OPERATION = "OPERATION";
    public static final String ACTION_OPERATION = "com.melsavio.comic.ComicLoadService.Load.operation";
    public static final String ACTION_TASK_COMIC = "com.melsavio.comic.ComicLoadService.Load.task.comic";
    public static final String ACTION_CHAPTER_FILE = "com.melsavio.comic.ComicLoadService.Load.chapter.file";
    public static final String ACTION_GAME_FILE = "com.melsavio.comic.ComicLoadService.Load.game.file";
    public static final String KEY_COMIC_ID = "comicId";
    public static final String KEY_CHAPTER_ID = "chapterId";

    /**
     * Any exception from building the filter or registering is swallowed, so a failed registration
     * gives no signal to the caller.
     */
    public static void registerReceiver(LocalBroadcastManager manager, Context context, BroadcastReceiver receiver, String action) {
        try {
            IntentFilter filter = new IntentFilter(action);
            manager.registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
    }

    public static final String KEY_VELOCITY = "velocity";
    public static final String KEY_COMIC_INFO = "comicinfo";
    public static final String KEY_TASK = "task";

    /**
     * A null receiver is ignored, so this can be called before a receiver was ever created.
     */
    public static void unregisterReceiver(LocalBroadcastManager manager, Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            manager.unregisterReceiver(receiver);
        }
    }

    /**
     * Receivers of ACTION_OPERATION read the status int back under KEY_OPERATION.
     */
    public static void sendOperation(Context context, int status) {
        Intent intent = new Intent(ACTION_OPERATION);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_OPERATION, status);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendComicInfo(Context context, DbComicInfo dbComicInfo, long velocity) {
        Intent intent = new Intent(ACTION_TASK_COMIC);
        Bundle bundle = new Bundle();
        // With a null comic info the intent goes out with an empty bundle and no velocity, so
        // receivers must check for both extras before reading them.
        if (dbComicInfo != null) {
            bundle.putParcelable(KEY_COMIC_INFO, dbComicInfo);
            bundle.putLong(KEY_VELOCITY, velocity);
        }
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendZipTask(Context context, DbZipTask dbZipTask, int velocity) {
        // Type 1 selects ACTION_GAME_FILE and every other type selects ACTION_CHAPTER_FILE; for
        // example, a task of type 2 goes to chapter receivers.
        String action = ACTION_GAME_FILE;
        if (dbZipTask.getType() != 1) {
            action = ACTION_CHAPTER_FILE;
        }
        Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        if (dbZipTask != null) {
            bundle.putParcelable(KEY_TASK, dbZipTask);
        }
        intent.putExtras(bundle);
        // Velocity is put on the intent itself as an int, after the bundle has been merged in.
        intent.putExtra(KEY_VELOCITY, velocity);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Only tasks whose type is not 1 are broadcast, and always on ACTION_CHAPTER_FILE; a type 1
     * task sends nothing.
     */
    public static void sendChapterTask(Context context, DbZipTask task, int comicId, int chapterId, int velocity) {
        if (task.getType() != 1) {
            String action = ACTION_CHAPTER_FILE;
            Intent intent = new Intent(action);
            Bundle bundle = new Bundle();
            if (task != null) {
                bundle.putParcelable(KEY_TASK, task);
            }
            // -1 marks an id as absent, so that extra is left out entirely; a receiver that reads
            // it with -1 as the default sees the same value either way.
            if (comicId != -1) {
                intent.putExtra(KEY_COMIC_ID, comicId);
            }
            if (chapterId != -1) {
                intent.putExtra(KEY_CHAPTER_ID, chapterId);
            }
            intent.putExtras(bundle);
            intent.putExtra(KEY_VELOCITY, velocity);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
