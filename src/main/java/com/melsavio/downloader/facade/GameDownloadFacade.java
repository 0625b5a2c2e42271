/*
 * Handles game downloads, where each zip task is paired by task id with a DbGameTaskInfo row.
 * Entries are built only for tasks that have such a row, and each is marked with position 1.
 * onTaskProgress broadcasts only position 1 entries, so it ignores any other entry passed to it.
 * deleteTasks clears the database rows and then the cover and APK files, and getTaskEntries
 * rebuilds entries with their progress reset for re-queuing.
 */
package com.melsavio.downloader.facade;

import android.content.Context;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.dao4download.DbGameTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.File.DownloadEntityHandler;
import com.melsavio.downloader.GameTaskEntry;
import com.melsavio.downloader.TaskEntry;
import com.melsavio.downloader.db.GameTaskDbHelper;
import com.melsavio.downloader.utils.BroadCastHelper;
import com.melsavio.downloader.utils.FileUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GameDownloadFacade extends DownloadFacade {

	public GameDownloadFacade(Context context,
			DownloadEntityHandler entityHandler) {
		super(context, entityHandler);
	}

	private GameTaskDbHelper gameTaskDbHelper = Downloader
			.getInstance().getGameTaskDbHelper();

	/**
	 * Entries follow the order that the zip task query returns, and ids with no zip task or no
	 * game row are dropped. Empty ids give null, while finding no game rows at all gives an empty
	 * list.
	 */
	@Override
	public List<TaskEntry> createTaskEntries(List<String> ids,
			Object... args) {
		if (DataTypeUtils.isEmpty(ids)) {
			return null;
		}
		List<DbZipTask> tasks = zipTaskDbHelper.getZipTasksByIds(ids);
		String[] taskIds = new String[tasks.size()];
		int i = 0;
		for (DbZipTask dbZipTask : tasks) {
			taskIds[i++] = dbZipTask.getTaskId();
		}

		HashMap<String, DbGameTaskInfo> map = gameTaskDbHelper
				.getGameTasksByTaskIds(taskIds);
		List<TaskEntry> list = new ArrayList<TaskEntry>();
		if (!DataTypeUtils.isEmpty(map)) {
			for (DbZipTask task : tasks) {
				DbGameTaskInfo gameTaskInfo = map.get(task.getTaskId());
				if (gameTaskInfo != null) {
					GameTaskEntry gameTaskEntry = new GameTaskEntry();
					gameTaskEntry.setPosition(1);
					gameTaskEntry.setZipTask(task);
					gameTaskEntry.setName(gameTaskInfo.getGameId());
					gameTaskEntry.setGameTask(gameTaskInfo);
					list.add(gameTaskEntry);
				}
			}
		}
		return list;
	}

	@Override
	public void onTaskProgress(TaskEntry task, long totalBytes, int type) {

		if (task == null || task.getPosition() != 1) {
			return;
		}

		DbZipTask info = task.getZipTask();

		BroadCastHelper.sendZipTask(Downloader.getInstance()
				.getContext(), task.getZipTask(), type);
	}

	/**
	 * Game rows are read before the database deletes because their cover and file name are needed
	 * to find the files afterwards. Ids with no game row still have their game and zip rows
	 * deleted by id.
	 */
	@Override
	public void deleteTasks(String[] taskIds, Object... args) {

		if (DataTypeUtils.isEmpty(taskIds)) {
			return;
		}
		if (!DataTypeUtils.isEmpty(taskIds)) {
			List<DbGameTaskInfo> gameTaskInfos = new ArrayList<DbGameTaskInfo>();
			for (String taskId : taskIds) {
				DbGameTaskInfo gameTaskInfo = gameTaskDbHelper.getGameTaskByTaskId(taskId);
				if (gameTaskInfo != null) {
					gameTaskInfos.add(gameTaskInfo);
				}
			}
			gameTaskDbHelper.deleteGameTasksByTaskIds(taskIds);
			zipTaskDbHelper.deleteZipTasksByIds(taskIds);

			for (DbGameTaskInfo gameTaskInfo : gameTaskInfos) {
				// delete cover
				URI uri = downloadEntityHandler.getGameCoverUri(gameTaskInfo
						.getCover());
				if (uri != null) {
					FileUtils.deleteFile(uri.getPath());
				}

				// delete APk
				uri = downloadEntityHandler.getGameApkUri(gameTaskInfo
						.getFileName());
				if (uri != null) {
					FileUtils.deleteFile(uri.getPath());
				}
			}

		}
	}
	
	/**
	 * Pairs tasks with game rows the same way as createTaskEntries, but each loaded zip task first
	 * has its current bytes and status set to 0, so the returned entries carry no progress. The
	 * base cancelTasks passes these entries to the download manager.
	 */
	@Override
	public List<TaskEntry> getTaskEntries(String... taskIds) {
		if (DataTypeUtils.isEmpty(taskIds)) {
			return null;
		}
		List<String> stringList = Arrays.asList(taskIds);
		List<DbZipTask> tasks = zipTaskDbHelper.getZipTasksByIds(stringList);

		String[] gameIds = new String[tasks.size()];
		int i = 0;
		for (DbZipTask dbZipTask : tasks) {
			gameIds[i++] = dbZipTask.getTaskId();

			//to empty downloaded bytes
			dbZipTask.setCurrBytes(0L);
			dbZipTask.setStatus(0);

		}
		HashMap<String, DbGameTaskInfo> map = gameTaskDbHelper
				.getGameTasksByTaskIds(gameIds);
		List<TaskEntry> list = new ArrayList<TaskEntry>();
		if (!DataTypeUtils.isEmpty(map)) {
			for (DbZipTask task : tasks) {
				DbGameTaskInfo gameTaskInfo = map.get(task.getTaskId());
				if (gameTaskInfo != null) {
					GameTaskEntry gameTaskEntry = new GameTaskEntry();
					gameTaskEntry.setPosition(1);
					gameTaskEntry.setZipTask(task);
					gameTaskEntry.setName(gameTaskInfo.getGameId());
					gameTaskEntry.setGameTask(gameTaskInfo);
					list.add(gameTaskEntry);
				}
			}
		}
		return list;
	}
}
