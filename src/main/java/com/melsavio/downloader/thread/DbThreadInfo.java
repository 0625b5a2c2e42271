/*
 * Plain data holder for one download block; ChildDownloader reads and updates it while fetching
 * the block, and ThreadInfoComprator orders blocks by its index.
 */
package com.melsavio.downloader.thread;

/**
 * One block of a multi-threaded download: the inclusive byte range startBytes..endBytes of a task.
 * Status: 0 pending, 1 claimed by a thread, 2 done.
 */
public class DbThreadInfo {
    private String threadId;
    private String taskId;
    /**
     * Sort key for ThreadInfoComprator, so a lower index sorts earlier.
     */
    private int index;
    /**
     * ChildDownloader sets 1 in onStart and 2 in onFinished; this setter accepts any value without
     * checking it.
     */
    private int status;
    private long startBytes;
    private long endBytes;
    /**
     * ChildDownloader passes this value to the owner's updateProgress when the block finishes;
     * nothing here ties it to startBytes and endBytes.
     */
    private long length;
    /**
     * May be null; ChildDownloader fills in the task url before building the block's request.
     */
    private String url;

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartBytes() {
        return startBytes;
    }

    public void setStartBytes(long startBytes) {
        this.startBytes = startBytes;
    }

    public long getEndBytes() {
        return endBytes;
    }

    public void setEndBytes(long endBytes) {
        this.endBytes = endBytes;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
