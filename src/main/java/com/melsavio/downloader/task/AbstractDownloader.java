/*
 * Runs one download task. init checks the target file and, for type-1 tasks, fetches the content
 * length. startDownload then cuts the file into blocks of up to 1 MiB, one DbThreadInfo each, and
 * submits ChildDownloader runnables to an executor shared by all instances. Children claim blocks
 * through the synchronized nextThreadInfo and report through updateProgress, onError and complete,
 * which save the DbZipTask via dbHelper and notify the DownloadManager. Stored progress counts
 * only the leading run of finished blocks, tracked in resumeIndex; subclasses supply prepareFile,
 * execute, canComplete and handleErrorCode.
 */
package com.melsavio.downloader.task;

import android.os.Build;
import android.text.TextUtils;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.DownloadException;
import com.melsavio.downloader.DownloadManager;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.File.FileAccess;
import com.melsavio.downloader.TaskEntry;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.downloader.thread.ChildDownloader;
import com.melsavio.downloader.thread.DbThreadInfo;
import com.melsavio.downloader.thread.ThreadInfoComprator;
import com.melsavio.downloader.utils.FileUtils;
import com.melsavio.downloader.utils.NetUtils;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.ULog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractDownloader implements Comparable<AbstractDownloader>, Runnable {

    /**
     * One fixed pool of 8 threads shared by every downloader instance, so children of all tasks
     * compete for the same 8 workers; its queue is unbounded.
     */
    protected static final ExecutorService EXECUTOR;

    private static final String TAG = AbstractDownloader.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Names threads "Downloader #1", "Downloader #2" and so on, in creation order.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "Downloader #"
                    + threadCounter.getAndIncrement());
        }
    };
    /**
     * Set only in markStopped and never cleared here; once true, onError, updateProgress and
     * notifyProgress return at once.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private ThreadInfoComprator comparator = new ThreadInfoComprator();
    /**
     * Stays 0 until init computes it with calcChunkSize; buildThreadInfos divides by it, so init
     * must have returned true first.
     */
    private long blockSize = 0;
    private int maxThreads = 0;
    protected ZipTaskDbHelper dbHelper;
    protected List<ChildDownloader> childDownloaders;
    protected List<DbThreadInfo> threadInfos;
    protected DownloadManager downloadManager = DownloadManager.getInstance();

    protected String url = "";
    protected TaskEntry taskEntry;
    /**
     * Index of the last block in the leading run of finished (status 2) blocks, or -1 when there
     * is none; progress, isLastChunk and canSpawnMore all measure from it.
     */
    protected int resumeIndex = -1;
    protected FileAccess fileAccess;
    protected int nextIndex = 0;
    protected ProgressCalculator progressCalculator;
    protected URI uri;
    protected String taskId = "";
    protected DbZipTask task;

    static {
        EXECUTOR = Executors.newFixedThreadPool(8, THREAD_FACTORY);
    }

    public AbstractDownloader(int maxThreads, TaskEntry entry) {
        childDownloaders = new ArrayList<ChildDownloader>();
        threadInfos = new ArrayList<DbThreadInfo>();
        this.progressCalculator = new ProgressCalculator();
        this.dbHelper = Downloader.getInstance().getZipTaskDbHelper();
        this.taskEntry = entry;
        this.task = entry.getZipTask();
        this.taskId = task.getTaskId();
        this.maxThreads = maxThreads;
    }

    public abstract void prepareFile(String expectedName, long length);

    public int compareTasks(AbstractDownloader task) {
        return 0;
    }

    public TaskEntry getTaskEntry() {
        return taskEntry;
    }

    /**
     * Only the first error is recorded, because markStopped sets the cancelled flag and later
     * calls return at the top. The listed codes skip the subclass's handleErrorCode; every other
     * code goes to it first.
     */
    public void onError(int errorCode) {
        if (isCancelled()) {
            return;
        }
        switch (errorCode) {
            case -400:
            case -300:
            case -204:
            case -200:
            case -102:
            case -100:
            case -9:
            case -8:
            case -6:
                break;
            default:
                handleErrorCode(errorCode);
                break;
        }

        markStopped();
        // markStopped writes status 0, so status 6 has to be set after it or it would be
        // overwritten.
        task.setStatus(6);
        task.setErrorCode(errorCode);
        task.setErrorInfo("");
        dbHelper.addZipTask(task);
        downloadManager.cancelTask(taskId, true);
        downloadManager.notifyTaskProgress(taskEntry, 0, 0);
    }

    public void updateProgress(long currBytes) {
        if (isCancelled()) {
            return;
        }

        // Children call this concurrently; the lock keeps the currBytes rewrite and its save
        // together, while notifications outside it are limited by progressCalculator.shouldNotify.
        synchronized (this) {
            facePlaceforScrambleDownloadingBlockStream1(currBytes);
            dbHelper.addZipTask(task);
        }

        if (progressCalculator.shouldNotify()) {
            notifyProgress(currBytes, progressCalculator.getSpeed());
        }
    }

    /**
     * 由于多线程下载时每一块的数据都是到Size的, 而且多线程运行下的顺利并发下不一定任务按顺序完成所以为了能正常的断点续传需要这个容错处理
     * 当前大小只按已连续完成的数据块计算
     */
    private void facePlaceforScrambleDownloadingBlockStream1(long currBytes) {
        currBytes = task.getCurrBytes() + currBytes;
        // Stored progress becomes (resumeIndex + 1) * blockSize, capped at the total; with
        // 1048576-byte blocks and resumeIndex 2 that is 3145728, cut to 2500000 for a 2500000-byte
        // file.
        long tempCurrBytes = (resumeIndex + 1) * blockSize;
        if (tempCurrBytes > task.getTotalBytes()) {
            tempCurrBytes = task.getTotalBytes();
        }
        task.setCurrBytes(tempCurrBytes);
    }

    protected void notifyProgress(long currBytes, int speed) {
        if (isCancelled()) {
            return;
        }

        downloadManager.notifyTaskProgress(taskEntry, currBytes, speed);
    }

    public boolean init(URI uri, String downloadUrl) {
        // Returns true only when blocks still need downloading; a finished task is completed here
        // and returns false, as does each error, which is reported through onError.
        boolean result = false;
        this.uri = uri;
        this.url = downloadUrl;

        if (uri == null || TextUtils.isEmpty(downloadUrl)) {
            onError(-200);
            return result;
        }

        File downloadFile = FileUtils.createFile(uri.getPath());
        if (downloadFile == null || !downloadFile.exists()) {
            onError(-200);
            return result;
        }


        // Only type-1 tasks ask the server for the size; if it differs from the stored total,
        // currBytes is reset to 0 and the file is deleted and recreated empty.
        if (this.task.getType() == 1) {
            try {
                long contentLength = fetchContentLength(downloadUrl);
                if (isCancelled()) {
                    return result;
                }

                long oldcontentLength = this.task.getTotalBytes();
                if (contentLength <= 0) {
                    onError(-9);
                    return result;
                } else if (contentLength != this.task.getTotalBytes()) {
                    prepareFile(this.task.getTaskId(), contentLength);
                    //和旧的数据不一致时,就恢复到文件初始状态
                    this.task.setTotalBytes(contentLength);
                    this.task.setCurrBytes(0L);
                    dbHelper.addZipTask(this.task);
                    FileUtils.deleteFile(uri.getPath());
                    File newFile = FileUtils.createFile(uri.getPath());
                    if (newFile == null || !newFile.exists()) {
                        onError(-200);
                        return result;
                    }
                }

                // Free space is checked against the full content length, not against the bytes
                // still missing.
                if (contentLength > FileUtils.getAvailableSize()) {
                    onError(-204);
                    return result;
                }
            } catch (DownloadException e) {
                // error occurred downloading url, notify listener with an
                // error
                onError(e.getCode());
                return result;
            }
        }

        if (this.task.getTotalBytes() <= 0) {
            onError(-9);
        } else if (this.task.getCurrBytes().equals(this.task.getTotalBytes()) || this.task.getStatus() == 1) {
            complete();
        } else {
            blockSize = calcChunkSize();
            result = true;
        }

        return result;
    }

    public DbZipTask getTask() {
        return task;
    }

    /**
     * 指明了是原先就是断点数据
     * 注意我是用task的currBytes判断的,对该数据的totalBYtes进行[(totalBytes -1)/chunkSize+1]得到数据切割后的块数
     * 利用currByte进行判断是否有已经下载了的数据,取最后一次下载的个数N处于N-N+1之间
     */
    private List<DbThreadInfo> buildThreadInfos() {
        // Requires totalBytes > 0 and blockSize > 0, which init guarantees. Example: 2500000 bytes
        // in 1048576-byte blocks gives (2500000 + 1048575) / 1048576 = 3 blocks; with currBytes
        // 2097152, resumeIndex = 2 - 1 = 1, so blocks 0 and 1 start as status 2 and block 2 as
        // status 0. Less than one full block gives resumeIndex -1, and every block starts as
        // status 0.
        long currentBytes = task.getCurrBytes();
        long totalBytes = task.getTotalBytes();
        resumeIndex = (int) ((currentBytes / blockSize) - 1);

        List<DbThreadInfo> querybefores = new ArrayList<DbThreadInfo>();
        int count = (int) ((totalBytes + blockSize - 1) / blockSize);
        DbThreadInfo queryBefore = null;
        DbThreadInfo querybefore = null;
        for (int i = 0; i < count; i++) {
            querybefore = new DbThreadInfo();
            querybefore.setThreadId(taskId + i);
            querybefore.setTaskId(taskId);
            querybefore.setIndex(i);
            querybefore.setStatus(i > resumeIndex ? 0 : 2);
            querybefore.setStartBytes((long) i * blockSize);
            querybefore.setEndBytes((long) (i + 1) * blockSize - 1);
            querybefore.setLength(blockSize);
            querybefore.setUrl(url);
            queryBefore = querybefore;
            querybefores.add(querybefore);
        }
        // The last block ends at totalBytes - 1; in the example it becomes 2097152..2499999,
        // length 402848.
        queryBefore.setEndBytes(totalBytes - 1);
        queryBefore.setLength((queryBefore.getEndBytes() - queryBefore.getStartBytes() + 1));

        return querybefores;
    }

    private long fetchContentLength(String url) throws DownloadException {
        // Throws -101 without network and -103 when no connection opens; getContentLength gives -1
        // when the server sends no length, which init reports as -9.
        if (!ContextUtil.isNetworkConnected(Downloader.getInstance().getContext())) {
            throw new DownloadException(-101, "");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // 旧版本系统上关闭keep-alive
            System.setProperty("http.keepAlive", "false");
        }

        HttpURLConnection conn = null;
        conn = NetUtils.openConnection(url, Downloader.getInstance().getContext(), 3 * 1000, 3 * 1000, 3);
        if (conn == null) {
            throw new DownloadException(-103, "");
        }
        try {
            return conn.getContentLength();
        } finally {
            conn.disconnect();
        }
    }

    @Override
    public int compareTo(AbstractDownloader task) {
        return compareTasks(task);
    }

    public void startDownload() {

        // Blocks are rebuilt from the stored byte counts on every start, then sorted by
        // ThreadInfoComprator before they replace threadInfos.
        List<DbThreadInfo> queryBefores = buildThreadInfos();
        if (DataTypeUtils.isEmpty(queryBefores)) {
            onError(-300);
            return;
        }

        Collections.sort(queryBefores, comparator);

        threadInfos.clear();
        threadInfos.addAll(queryBefores);
        // When every block is already finished (resumeIndex + 1 equals the block count), no
        // children start and the task completes.
        if (!isLastChunk()) {
            startChildDownloaders();
        } else {
            complete();
        }
    }

    public long getTotalSize() {
        return task != null ? task.getTotalBytes() : -1;
    }

    protected long calcChunkSize() {
        // Blocks are 1 MiB, or the whole file when it is smaller, so blockSize is at least 1 for
        // any positive total.
        return Math.min(1048576L, task.getTotalBytes());
    }

    public boolean canSpawnMore() {
        // True when the index last handed out is more than maxThreads blocks past the finished
        // run: resumeIndex 1, nextIndex 7 and maxThreads 4 give 7 - 2 = 5 > 4.
        return nextIndex - (resumeIndex + 1) > maxThreads;
    }

    public synchronized DbThreadInfo nextThreadInfo() {
        // Synchronized so two children never claim the same block. Scanning from resumeIndex,
        // finished blocks extend resumeIndex until the first in-progress block; the first status-0
        // block is marked 1 and returned, or null when none remain. Statuses [2, 2, 1, 2, 0] move
        // resumeIndex to 1, pass over blocks 2 and 3, and claim block 4.
        nextIndex = -1;
        int size = threadInfos.size();
        Integer flag = 1;
        DbThreadInfo threadInfo = null;
        for (int i = Math.max(resumeIndex, 0); i < size; i++) {
            threadInfo = threadInfos.get(i);
            if (threadInfo.getStatus() == 2 && flag != null) {
                resumeIndex = i;
                continue;
            }
            if (threadInfo.getStatus() == 0) {
                nextIndex = i;
                threadInfo.setStatus(1);
                break;
            }

            if(threadInfo.getStatus() == 1) {
                flag = null;
                continue;
            }
        }

        return nextIndex != -1 ? threadInfos.get(nextIndex) : null;
    }

    public synchronized boolean isLastChunk() {
        return resumeIndex + 1 == threadInfos.size();
    }

    public abstract boolean canComplete();

    public void startChildDownloaders() {
        try {
            fileAccess = new FileAccess(new File(this.uri));
            if (this.task.getType() == 0) {
                downloadManager.recordStartTime(this.task.getTaskId(), System.currentTimeMillis());
            }
            progressCalculator.setStartTime(System.currentTimeMillis());
            progressCalculator.setBytesToDownload(task.getTotalBytes() - task.getCurrBytes());
            // No blocks are assigned here; each child shares this downloader, fileAccess and
            // progressCalculator. The loop runs size - resumeIndex times, and i <= maxThreads caps
            // successful submits at maxThreads + 1, so 3 blocks, resumeIndex -1 and maxThreads 2
            // give 3 children.
            int size = threadInfos.size();
            ChildDownloader childDownloader = null;
            int i = 0;
            for (int index = resumeIndex; index < size; index++) {
                if (i <= maxThreads) {
                    childDownloader = new ChildDownloader(this.url, fileAccess, this, progressCalculator, getBufferSize());
                    try {
                        EXECUTOR.submit(childDownloader);
                        // The child is submitted before this check, so one created while
                        // markStopped runs is cancelled instead of being added to a list that
                        // cancelChildren has already cleared; both sides lock childDownloaders.
                        synchronized (childDownloaders) {
                            if (isCancelled()) {
                                childDownloader.cancel();
                            } else {
                                childDownloaders.add(childDownloader);
                            }
                        }
                        i++;
                    } catch (RejectedExecutionException e) {
                        e.printStackTrace();
                        // A rejected child is skipped and the loop goes on to the next index.
                        handleErrorCode(-401);
                    }
                }
            }
        } catch (DownloadException e) {
            // A failure to create FileAccess ends the task with -200.
            onError(-200);
        }
    }

    public int getPriority() {
        return 0;
    }

    /**
     * Initial size of each child's block buffer.
     */
    protected long getBufferSize() {
        return blockSize;
    }

    public abstract void handleErrorCode(int errorCode);

    public void reset() {
        task.setStatus(0);
        markStopped();
    }

    public void markStopped() {
        // Shared by onError and reset: writes status 0, records the end time for type-0 tasks,
        // sets the cancelled flag and cancels every child.
        task.setStatus(0);
        if (task.getType() == 0) {
            downloadManager.recordEndTime(task.getTaskId(), System.currentTimeMillis());
        }
        if (!isCancelled()) {
            cancelled.set(true);
        }
        cancelChildren();
    }

    protected void cancelChildren() {
        synchronized (childDownloaders) {
            if (!DataTypeUtils.isEmpty(childDownloaders)) {
                int size = childDownloaders.size();
                for (int i = 0; i < size; i++) {
                    childDownloaders.get(i).cancel();
                }
                childDownloaders.clear();
            }
        }
    }

    public boolean isCancelled() {
        boolean cancel = cancelled.get();
        // Logs on every call, and every progress update makes such a call.
        ULog.debug(TAG, "now isCancel:" + cancel);
        return cancel;
    }

    public String getTaskId() {
        return taskId;
    }

    protected void notifyListeners() {
        downloadManager.notifyTaskProgress(taskEntry, 0, 0);
    }

    public void pause() {
        // Only saves status 4 and notifies; children keep running unless they are stopped
        // separately.
        task.setStatus(4);
        dbHelper.addZipTask(task);
        downloadManager.notifyTaskProgress(taskEntry, 0, 0);
    }

    @Override
    public void run() {
        // The status-2 save and a zero progress event happen before the subclass's execute.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        task.setStatus(2);
        dbHelper.addZipTask(task);

        notifyProgress(0, 0);
        execute();
    }

    protected void onStop() {
        downloadManager.cancelTask(taskId, false);
    }

    protected void markFailed() {
        task.setStatus(5);
        dbHelper.addZipTask(task);
        downloadManager.notifyTaskProgress(taskEntry, 0, 0);
    }

    public abstract void execute();

    public void complete() {
        synchronized (this) {
            // Under this lock the status-1 check lets completion happen only once even if several
            // children call it, and canComplete lets the subclass refuse; currBytes is forced to
            // the total before saving.
            if (task.getStatus() == 1 || !canComplete()) {
                return;
            }

            if (task.getType() == 0) {
                downloadManager.reportDownloadTime(task.getTaskId(), System.currentTimeMillis());
            }

            progressCalculator.setEndTime(System.currentTimeMillis());
            task.setStatus(1);
            task.setCurrBytes(getTotalSize());
            dbHelper.addZipTask(task);
            downloadManager.removeTask(taskId);
            downloadManager.notifyTaskProgress(taskEntry, 0, 0);
        }
    }

    public long getCurrentSpeed() {
        return progressCalculator.getSpeed();
    }
}
