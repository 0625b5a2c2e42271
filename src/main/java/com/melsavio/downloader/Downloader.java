/*
 * Turns download requests for comics, chapters and games into database rows and DownloadService
 * intents. init must run first: it stores the context, creates the four database helpers and the
 * download manager, and resets statuses left in progress by an earlier run. Each intent carries an
 * action string, an array of task ids and a task type: 0 for comic chapters, 1 for games, and -1,
 * for which nothing is sent. Start, restart and delete intents also carry a comic id, which is -1
 * for games. Adding a comic writes chapter and zip task rows before any start intent is sent.
 */
package com.melsavio.downloader;

import android.content.Context;
import android.content.Intent;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbComicInfo;
import com.melsavio.database.dao4download.DbGameTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.db.ComicInfoDbHelper;
import com.melsavio.downloader.db.DownloadTaskDbHelper;
import com.melsavio.downloader.db.GameTaskDbHelper;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.downloader.task.ChapterDownloader;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;

import java.util.ArrayList;
import java.util.List;

public class Downloader {
	private ComicInfoDbHelper comicInfoDbHelper;
	private ZipTaskDbHelper zipTaskDbHelper;
	private GameTaskDbHelper gameTaskDbHelper;
	private DownloadTaskDbHelper downloadTaskDbHelper;

	private DownloadManager downloadManager;
	private Context context;
	private static Downloader instance;
	private static String TAG = Downloader.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Creates an instance lazily when none exists. init also assigns instance, so whichever object
	 * init runs on becomes the shared one.
	 */
	public static Downloader getInstance() {
		if (instance == null) {
			instance = new Downloader();
		}
		return instance;
	}

	/**
	 * Sends action_stop for the given ids. Nothing is sent when type is -1 or when
	 * DataTypeUtils.isEmpty reports the ids as empty.
	 */
	private void stopTasks(int type, String... ids) {
		if (type != -1 && !DataTypeUtils.isEmpty(ids)) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("action", "action_stop");
			intent.putExtra("downloadtaskids", ids);
			intent.putExtra("downloadtasktype", type);
			context.startService(intent);
		}
	}

	/**
	 * For each chapter this builds a zip task and adds its progress into info through
	 * addTaskProgress, which mutates the info the caller later saves. Task ids are collected in
	 * input order, so two chapters give a two-element array. Chapters and zip tasks are saved in
	 * bulk only after the loop.
	 */
	private String[] createTasks(DbComicInfo info,
			DbChapterTaskInfo... chapterTaskInfos) {
		String[] ids = new String[chapterTaskInfos.length];
		int index = 0;

		List<DbZipTask> zipTasks = new ArrayList<DbZipTask>();
		DbZipTask zipTask;

		for (DbChapterTaskInfo chapterTaskInfo : chapterTaskInfos) {
			zipTask = DownloadEntityHelper.createZipTask(chapterTaskInfo);
			DownloadEntityHelper.addTaskProgress(info, zipTask);
			zipTasks.add(zipTask);
			ids[index] = zipTask.getTaskId();
			index++;
		}
		downloadTaskDbHelper.saveChapters(chapterTaskInfos);
		zipTaskDbHelper.saveZipTasks(zipTasks);
		return ids;
	}

	/**
	 * Returns null rather than an empty array for an empty chapter list; every caller passes the
	 * result to a method that checks for emptiness.
	 */
	private String[] getTaskIds(List<DbChapterTaskInfo> taskInfos) {
		String[] ids = null;
		if (!DataTypeUtils.isEmpty(taskInfos)) {
			ids = new String[taskInfos.size()];
			int i = 0;
			for (DbChapterTaskInfo chapterTaskInfo : taskInfos) {
				ids[i] = chapterTaskInfo.getTaskId();
				i++;
			}
		}
		return ids;
	}

	private void restartComicTasks(int type, long comicId, String... ids) {
		if (type != -1 && !DataTypeUtils.isEmpty(ids)) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("action", "action_restart");
			intent.putExtra("downloadtaskids", ids);
			intent.putExtra("downloadtasktype", type);
			intent.putExtra("comicid", comicId);
			context.startService(intent);
		}
	}

	private void startComicTasks(int type, long comicId, String... ids) {
		if (type != -1 && !DataTypeUtils.isEmpty(ids)) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("action", "action_start");
			intent.putExtra("downloadtaskids", ids);
			intent.putExtra("downloadtasktype", type);
			intent.putExtra("comicid", comicId);
			context.startService(intent);
		}
	}

	private void deleteComicTasks(int type, long comicId, String... ids) {
		if (type != -1 && !DataTypeUtils.isEmpty(ids)) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("action", "action_delete");
			intent.putExtra("downloadtaskids", ids);
			intent.putExtra("downloadtasktype", type);
			intent.putExtra("comicid", comicId);
			context.startService(intent);
		}
	}

	/**
	 * On startup, zip tasks with status 2, 4, 5 or 3 are set to 0 and written back, so no task
	 * appears to be running or queued after a restart.
	 */
	private void resetUnfinishedTasks() {
		Integer[] statues = new Integer[] { 2, 4, 5, 3 };
		List<DbZipTask> zipTasks = zipTaskDbHelper.getZipTasksByStatus(statues);
		if (!DataTypeUtils.isEmpty(zipTasks)) {
			for (DbZipTask task : zipTasks) {
				task.setStatus(0);
				zipTaskDbHelper.addZipTask(task);
			}
		}

		List<DbComicInfo> comicInfos = comicInfoDbHelper
				.getComicInfosByIds(statues);
		if (!DataTypeUtils.isEmpty(comicInfos)) {
			// Comic info rows returned by the lookup are likewise set to status 0 and updated one
			// by one.
			for (DbComicInfo info : comicInfos) {
				info.setStatus(0);
				comicInfoDbHelper.updateComicInfo(info);
			}
		}
	}

	/**
	 * Looks up the game by its numeric id and sends action_restart with type 1 and comic id -1.
	 * Ids with no stored game send nothing.
	 */
	public void restartGameTask(int taskId) {
		DbGameTaskInfo gameTaskInfo = gameTaskDbHelper.getGameTaskById(taskId);
		if (gameTaskInfo != null) {
			restartComicTasks(1, -1L,
					new String[] { gameTaskInfo.getTaskId() });
		}
	}

	public void startTasks(int type, long comicId, String... ids) {
		if (type != -1 && !DataTypeUtils.isEmpty(ids)) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("action", "action_start");
			intent.putExtra("downloadtaskids", ids);
			intent.putExtra("downloadtasktype", type);
			intent.putExtra("comicid", comicId);
			context.startService(intent);
		}
	}

	/**
	 * Negative comic ids, and comics with no stored chapters, send nothing.
	 */
	public void startComic(long comicId) {
		if (comicId >= 0) {
			String[] ids = getTaskIds(downloadTaskDbHelper
					.getChaptersByComicId(comicId));
			if (!DataTypeUtils.isEmpty(ids)) {
				startTasks(0, comicId, ids);
			}
		}
	}

	public void deleteTasks(long comicId, String... ids) {
		deleteComicTasks(0, comicId, ids);
	}

	public void init(Context context) {
		// The helpers are created before resetUnfinishedTasks, which reads and writes through
		// them.
		instance = this;
		this.context = context;
		zipTaskDbHelper = new ZipTaskDbHelper(this.context);
		gameTaskDbHelper = new GameTaskDbHelper(this.context);
		comicInfoDbHelper = new ComicInfoDbHelper(this.context);
		downloadTaskDbHelper = new DownloadTaskDbHelper(this.context);
		downloadManager = DownloadManager.getInstance();
		downloadManager.init(context);
		resetUnfinishedTasks();
	}

	public void stopTasks(String... ids) {
		this.stopTasks(0, ids);
	}

	/**
	 * The zip task takes the game's id, type 1, zero bytes done, the game's total size and status
	 * 0. The result is true only when both rows save; the zip save is skipped if the game save
	 * fails, and a saved game row remains if the zip save fails.
	 */
	public boolean addGameTask(DbGameTaskInfo taskInfo) {
		if (taskInfo != null) {
			DbZipTask zipTask = new DbZipTask();
			zipTask.setTaskId(taskInfo.getTaskId());
			zipTask.setType(1);
			zipTask.setCurrBytes(0L);
			zipTask.setTotalBytes(taskInfo.getTotalBytes());
			zipTask.setStatus(0);
			if (gameTaskDbHelper.saveGameTask(taskInfo)
					&& zipTaskDbHelper.saveZipTask(zipTask)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 保存漫画信息和章节下载任务，autoStart 为 true 时立即开始下载
	 */
	public boolean addComic(ComicStaticReturnData comicStaticReturnData,
			ComicRealtimeReturnData comicRealtimeReturnData, boolean autoStart,
			DbChapterTaskInfo... NotExitchapterIds) {
		boolean isSuccessed = false;
		boolean chapterSave = false;
		boolean comicSave = false;

		// Returns false without writing anything when there are no chapters or no static data.
		if (!DataTypeUtils.isEmpty(NotExitchapterIds)
				&& comicStaticReturnData != null) {

			String[] ids;

			ComicStatic comicStatic = comicStaticReturnData.getComicStatic();

			DbComicInfo comicInfo = comicInfoDbHelper
					.getComicInfo((long) comicStatic.getComicId());

			List<ComicStaticChapter> chapters = comicStaticReturnData
					.getComicStaticChapterList();
			int chapterCount = 0;
			if (!DataTypeUtils.isEmpty(chapters)) {
				chapterCount = chapters.size();
			}

			// A new comic gets a fresh info record with its progress reset before createTasks adds
			// chapter progress; an existing record keeps adding to its stored progress.
			if (comicInfo == null) {// 如果没有存储过这个蛮画
				comicInfo = DownloadEntityHelper.createComicInfo(comicStatic,
						chapterCount);
				DownloadEntityHelper.resetComicInfoProgress(comicInfo);
				ids = createTasks(comicInfo, NotExitchapterIds);
				comicSave = comicInfoDbHelper.addComicInfo(comicInfo);
			} else {
				ids = createTasks(comicInfo, NotExitchapterIds);
				comicSave = comicInfoDbHelper.updateComicInfo(comicInfo);
			}

			chapterSave = true;

			// Comic data is cached, and downloads optionally started, only after the comic row
			// saves and at least one task id exists.
			if (comicSave && chapterSave && !DataTypeUtils.isEmpty(ids)) {
				ChapterDownloader.cacheComicData(comicStatic.getComicId(),
						comicStaticReturnData, comicRealtimeReturnData);

				if (autoStart) {
					startTasks(0, comicStatic.getComicId(), ids);
				}
				isSuccessed = true;
			}
		}
		return isSuccessed;
	}

	public ZipTaskDbHelper getZipTaskDbHelper() {
		return this.zipTaskDbHelper;
	}

	public void startGameTask(int taskId) {
		DbGameTaskInfo gameTaskInfo = gameTaskDbHelper.getGameTaskById(taskId);
		if (gameTaskInfo != null) {
			startComicTasks(1, -1L,
					new String[] { gameTaskInfo.getTaskId() });
		}
	}

	/**
	 * A comic with no chapters makes getTaskIds return null, so stopTasks sends nothing.
	 */
	public void stopComic(long comicId) {
		if (comicId >= 0) {
			String[] ids = getTaskIds(downloadTaskDbHelper
					.getChaptersByComicId(comicId));
			stopTasks(0, ids);
		}
	}

	public GameTaskDbHelper getGameTaskDbHelper() {
		return gameTaskDbHelper;
	}

	public void stopGameTask(int taskId) {
		DbGameTaskInfo gameTaskInfo = gameTaskDbHelper.getGameTaskById(taskId);
		if (gameTaskInfo != null) {
			stopTasks(1, new String[] { gameTaskInfo.getTaskId() });
		}
	}

	/**
	 * startTask and restartGameTask2 both send a start intent; resetTask and restartTask both send
	 * a restart intent.
	 */
	public void startTask(int taskId) {
		startGameTask(taskId);
	}

	public void restartGameTask2(int taskId) {
		startGameTask(taskId);
	}

	public void resetTask(int taskId) {
		restartGameTask(taskId);
	}

	public void restartTask(int taskId) {
		restartGameTask(taskId);
	}

	public void deleteComic(long comicId) {
		if (comicId >= 0) {
			String[] ids = getTaskIds(downloadTaskDbHelper
					.getChaptersByComicId(comicId));
			deleteComicTasks(0, comicId, ids);
		}
	}

	public ComicInfoDbHelper getComicInfoDbHelper() {
		return comicInfoDbHelper;
	}

	public void deleteGameTask(int taskId) {
		DbGameTaskInfo gameTaskInfo = gameTaskDbHelper.getGameTaskById(taskId);
		if (gameTaskInfo != null) {
			deleteComicTasks(1, -1L,
					new String[] { gameTaskInfo.getTaskId() });
		}
	}

	/**
	 * Chapter tasks use type 0 and carry the comic id stored on the chapter.
	 */
	public void startChapterTask(long id) {
		DbChapterTaskInfo taskInfo = downloadTaskDbHelper.getChapterById(id);
		if (taskInfo != null) {
			startComicTasks(0, taskInfo.getComicId().longValue(),
					new String[] { taskInfo.getTaskId() });
		}
	}

	public DownloadTaskDbHelper getDownloadTaskDbHelper() {
		return downloadTaskDbHelper;
	}

	public DownloadTaskDbHelper getChapterTaskDao() {
		return getDownloadTaskDbHelper();
	}

	public void stopChapterTask(long id) {
		DbChapterTaskInfo taskInfo = downloadTaskDbHelper.getChapterById(id);
		if (taskInfo != null) {
			stopTasks(0, new String[] { taskInfo.getTaskId() });
		}
	}

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	public Context getContext() {
		return context == null ? context : context;
	}

	public void pauseAll() {
		// Goes straight to the download manager instead of sending an intent to DownloadService.
		downloadManager.clearAllTasks();
	}
}
