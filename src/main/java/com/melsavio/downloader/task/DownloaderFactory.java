/*
 * Picks the downloader for a task entry: position 0 gives a ChapterDownloader, any other position
 * a GameDownloader, both built with priority 2.
 */
package com.melsavio.downloader.task;

import com.melsavio.downloader.TaskEntry;

public class DownloaderFactory {
    private static final DownloaderFactory INSTANCE = new DownloaderFactory();
    private static final int DEFAULT_PRIORITY = 1;

    public static DownloaderFactory getInstance() {
        return INSTANCE;
    }

    public AbstractDownloader createDownloader(TaskEntry taskInfo) {
        if(taskInfo.getPosition() == 0 ) {
            return new ChapterDownloader(DEFAULT_PRIORITY + 1, taskInfo);
        }
        return new GameDownloader(DEFAULT_PRIORITY + 1, taskInfo);
    }
}
