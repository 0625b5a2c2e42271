/*
 * Pairs a zip task with a list position, which defaults to 0. getTaskId returns an empty string
 * instead of failing when no zip task has been set.
 */
package com.melsavio.downloader;

import com.melsavio.database.dao4download.DbZipTask;

public class TaskEntry {
	protected DbZipTask zipTask;
	protected int position;

	public void setZipTask(DbZipTask zipTask) {
		this.zipTask = zipTask;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getTaskId() {
		if (this.zipTask != null) {
			return zipTask.getTaskId();
		}
		return "";
	}

	public DbZipTask getZipTask() {
		return zipTask;
	}

	public int getPosition() {
		return position;
	}
}
