/*
 * Holds a game task record and a display name alongside the zip task and list position kept by
 * TaskEntry; the name starts as an empty string rather than null.
 */
package com.melsavio.downloader;

import com.melsavio.database.dao4download.DbGameTaskInfo;

/**
 * 用于下载管理项的内容
 */
public class GameTaskEntry extends TaskEntry {
	private DbGameTaskInfo gameTask;
	private String name="";

	public String getName() {
		return name;
	}

	public void setGameTask(DbGameTaskInfo gameTask) {
		this.gameTask = gameTask;
	}

	public void setName(String name) {
		this.name = name;
	}
	public DbGameTaskInfo getGameTask() {
		return gameTask;
	}
}
