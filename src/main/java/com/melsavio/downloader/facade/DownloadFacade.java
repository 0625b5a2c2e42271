/*
 * Base class for download facades. Each instance starts its own background HandlerThread and posts
 * work to it. The overridable createTaskEntries and getTaskEntries turn task ids into TaskEntry
 * lists, and any non-empty result goes to DownloadManager.addTasks. Subclasses override the empty
 * hooks to keep their own records in step with status and progress callbacks. Pause and start
 * requests run on the caller's thread for a single id and on the handler thread otherwise, so a
 * lone request finishes before the call returns.
 */
package com.melsavio.downloader.facade;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.downloader.DownloadManager;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.File.DownloadEntityHandler;
import com.melsavio.downloader.TaskEntry;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.downloader.utils.BroadCastHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadFacade {

	protected Context context;
	public static final String TAG = DownloadFacade.class.getSimpleName();
	private HandlerThread handlerThread;

	protected Handler handler;
	public static final boolean DEBUG = false;

	protected DownloadManager downloadManager = DownloadManager.getInstance();
	protected DownloadEntityHandler downloadEntityHandler;

	/**
	 * Static, so the most recently constructed facade's context supplies the manager used by every
	 * instance.
	 */
	protected static NotificationManager notificationManager;
	/**
	 * Static and set when the class initializes, so the Downloader singleton must be ready before
	 * any facade class is first used.
	 */
	protected static ZipTaskDbHelper zipTaskDbHelper = Downloader.getInstance()
			.getZipTaskDbHelper();

	public DownloadFacade(Context context, DownloadEntityHandler entityHandler) {
		this.context = context;
		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.downloadEntityHandler = entityHandler;
		// A background-priority thread named download whose looper backs handler, so posted jobs
		// run one at a time in posting order.
		handlerThread = new HandlerThread("download",
				Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	public List<TaskEntry> createTaskEntries(List<String> taskIds,
			Object[] args) {
		return new ArrayList<TaskEntry>();
	}

	public void onPrepare() {

	}

	public void onDestroy() {

	};

	public void onTaskStatus(TaskEntry taskEntry, int type) {

	}

	/**
	 * The default progress hook broadcasts the entry's zip task with the given type.
	 * GameDownloadFacade keeps this behaviour, and ComicTaskFacade replaces it.
	 */
	public void onTaskProgress(TaskEntry task, long totalBytes, int type) {
		BroadCastHelper.sendZipTask(Downloader.getInstance()
				.getContext(), task.getZipTask(), type);
	};

	public void onChapterProgress(final String taskId, final long totalBytes) {

	}

	/**
	 * Re-queues the entries built by getTaskEntries; an empty id list or an empty result adds
	 * nothing.
	 */
	public void cancelTasks(final String... taskIds) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!DataTypeUtils.isEmpty(taskIds)) {
					List<TaskEntry> list = getTaskEntries(taskIds);
					if (!DataTypeUtils.isEmpty(list)) {
						downloadManager.addTasks(list);
					}
				}
			}
		});
	}

	public void deleteTasks(String[] taskIds, Object[] args) {

	}

	public void onResume() {

	}

	public void submitTasks(final List ids, final Object... args) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				System.currentTimeMillis();
				if (!DataTypeUtils.isEmpty(ids)) {
					List<TaskEntry> list = createTaskEntries(ids,
							args);
					if (!DataTypeUtils.isEmpty(list)) {
						downloadManager.addTasks(list);
					}
				}
			}
		});
	}

	public void pauseTasks(final String... taskId) {
		PauseRunnable pauseRunnable = new PauseRunnable(taskId);
		// a single task is paused directly, several on the handler thread
		if (taskId.length == 1) {
			pauseRunnable.run();
		} else {
			handler.post(pauseRunnable);
		}

	}

	private class PauseRunnable implements Runnable {

		private final String[] urls;

		public PauseRunnable(String... taskIds) {
			this.urls = taskIds;

		}

		@Override
		public void run() {
			System.currentTimeMillis();
			downloadManager.stopTasks(urls);
		}

	}

	private class StartTaskRunnable implements Runnable {

		private final Object[] params;

		private final String[] urls;

		public StartTaskRunnable(String[] taskIds, Object... params) {
			this.urls = taskIds;
			this.params = params;

		}

		/**
		 * The pause runs directly on this thread, so it completes before deleteTasks. Status 3
		 * is notified with a position 0 entry even when urls is empty.
		 */
		@Override
		public void run() {
			if (!DataTypeUtils.isEmpty(urls)) {
				new PauseRunnable(urls).run();
				DownloadFacade.this.deleteTasks(urls, params);
			}
			TaskEntry taskEntry = new TaskEntry();
			taskEntry.setPosition(0);
			downloadManager.notifyTaskStatus(taskEntry, 3);
		}

	}

	/**
	 * As with pauseTasks, a single id runs the pause, delete and status notice inline, while zero
	 * or several ids are posted. taskIds must not be null because its length is read.
	 */
	public void startTasks(String[] taskIds, Object... args) {
		StartTaskRunnable taskRunnable = new StartTaskRunnable(taskIds,
				args);
		if (taskIds.length == 1) {
			taskRunnable.run();
		} else {
			handler.post(taskRunnable);
		}
	}

	public List<TaskEntry> getTaskEntries(String... taskIds) {
		return null;
	}

}
