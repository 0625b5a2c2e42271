/*
 * Downloads a single game file to the URI the entity handler gives for the task's file name.
 * execute loads the game task row, then passes that URI and the row's URL to the inherited init
 * and startDownload; prepareFile later writes the reported total size into the row. canComplete
 * always returns true, so a finished download needs no further processing.
 */
package com.melsavio.downloader.task;

import android.support.annotation.NonNull;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.dao4download.DbGameTaskInfo;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.GameTaskEntry;
import com.melsavio.downloader.TaskEntry;
import com.melsavio.downloader.db.GameTaskDbHelper;

import java.net.URI;

public class GameDownloader extends AbstractDownloader {
    /**
     * Fetched once when the class loads, from the Downloader singleton.
     */
    private static GameTaskDbHelper gameTaskDbHelper = Downloader.getInstance().getGameTaskDbHelper();

    /**
     * Set by execute; prepareFile dereferences it, so it relies on execute having found the row.
     */
    private DbGameTaskInfo gameTask;

    public String name;


    /**
     * The entry must be a GameTaskEntry, otherwise the cast throws ClassCastException; the name
     * read here is what compareTo orders by.
     */
    public GameDownloader(int priority, TaskEntry entry) {
        super(priority, entry);
        this.name = ((GameTaskEntry) entry).getName();
    }


    @Override
    public boolean canComplete() {
        return true;
    }


    @Override
    public int compareTo(@NonNull AbstractDownloader loader) {
        // Games are ordered among themselves by name, an empty name first; other downloaders
        // compare as equal, as in ChapterDownloader.
        if (!(loader instanceof GameDownloader)) {
            return 0;
        }
        String otherName = ((GameDownloader) loader).name;
        String ownName = DataTypeUtils.isEmptyString(this.name) ? "" : this.name;
        return ownName.compareTo(DataTypeUtils.isEmptyString(otherName) ? "" : otherName);
    }

    @Override
    public void prepareFile(String url, long totalbytes) {
        gameTask.setTotalBytes(totalbytes);

        gameTaskDbHelper.updateGameTask(gameTask);
    }

    @Override
    public void handleErrorCode(int code) {

    }

    @Override
    public void execute() {
        gameTask = gameTaskDbHelper.getGameTaskByTaskId(task.getTaskId());

        if (gameTask == null) {
            handleErrorCode(-11);
            return;
        }
        String tobeSavedFileName = gameTask.getFileName();
        URI uri = downloadManager.getEntityHandler().getGameApkUri(tobeSavedFileName);
        String gameUrl = gameTask.getGameUrl();
        boolean isReadyToStart = this.init(uri, gameUrl);
        if (isReadyToStart) {

            this.startDownload();

        }

    }

    @Override
    public int getPriority() {
        return 1;
    }

}
