package com.melsavio.downloader.thread;

import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.File.FileAccess;
import com.melsavio.downloader.http.AbstractFileRequest;
import com.melsavio.downloader.http.FileRequestFactory;
import com.melsavio.downloader.task.AbstractDownloader;
import com.melsavio.downloader.task.ProgressCalculator;

/**
 * One download thread of a task: claims the next pending block from its owner, fetches it with a
 * range request into the shared file, and repeats until no block is left. The thread that finds
 * every block done completes the task; an error stops the whole task.
 */
public class ChildDownloader implements Runnable {

    private final String url;
    private final FileAccess fileAccess;
    private final AbstractDownloader owner;
    private final ProgressCalculator progressCalculator;
    private final long bufferSize;
    private volatile boolean cancelled = false;
    private volatile AbstractFileRequest request;
    private DbThreadInfo threadInfo;
    private boolean blockDone;
    private int retryCount;

    private final FileAccess.ProgressListener progressListener = new FileAccess.ProgressListener() {
        @Override
        public void onProgress(long size) {
            progressCalculator.addReceivedLen(size);
        }
    };

    public ChildDownloader(String url, FileAccess fileAccess, AbstractDownloader owner,
                           ProgressCalculator progressCalculator, long bufferSize) {
        this.url = url;
        this.fileAccess = fileAccess;
        this.owner = owner;
        this.progressCalculator = progressCalculator;
        this.bufferSize = bufferSize;
    }

    @Override
    public void run() {
        ByteArrayBuffer buffer = new ByteArrayBuffer((int) Math.min(Math.max(bufferSize, 0), Integer.MAX_VALUE));
        while (!isCancelled()) {
            DbThreadInfo info = owner.nextThreadInfo();
            if (info == null) {
                break;
            }
            threadInfo = info;
            if (info.getUrl() == null) {
                info.setUrl(url);
            }
            blockDone = false;
            retryCount = 0;
            buffer.clear();
            request = FileRequestFactory.createRequest(Downloader.getInstance().getContext(), info, fileAccess,
                    progressListener, this, FileRequestFactory.TYPE_OKHTTP, buffer);
            request.download();
            if (!blockDone) {
                // The error, if any, has been reported to the owner.
                return;
            }
        }
        if (!isCancelled() && owner.isLastChunk()) {
            owner.complete();
        }
    }

    /**
     * The block's data arrived and is about to be written.
     */
    public void onStart() {
        if (threadInfo != null) {
            threadInfo.setStatus(1);
        }
    }

    /**
     * The block was written completely.
     */
    public void onFinished() {
        if (isCancelled() || threadInfo == null) {
            return;
        }
        threadInfo.setStatus(2);
        blockDone = true;
        owner.updateProgress(threadInfo.getLength());
    }

    public void onDownloadComplete() {
        onFinished();
    }

    public void onError(int errorCode) {
        if (isCancelled()) {
            return;
        }
        owner.onError(errorCode);
    }

    /**
     * Allows up to MAX_RETRY_COUNT retries per block.
     */
    public boolean canRetry() {
        if (isCancelled()) {
            return false;
        }
        retryCount++;
        return retryCount <= AbstractFileRequest.MAX_RETRY_COUNT;
    }

    public boolean isCancelled() {
        return cancelled || owner.isCancelled();
    }

    public void cancel() {
        cancelled = true;
        AbstractFileRequest current = request;
        if (current != null) {
            current.cancel();
        }
    }
}
