/*
 * Mutable holder for three long timestamps of one download: its start, the start of a pause and
 * the end of that pause. All three stay 0 until set, and toString lists them for logging.
 */
package com.melsavio.downloader;

/**记录下载时间*/
public class RecordDownloadTimeEntity {
	/**下载的开始时间*/
	private long startTime;
	/**下载的开始暂停时间*/
	private long startPauseTime;
	/**结束暂停时间*/
	private long pauseTime;
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getStartPauseTime() {
		return startPauseTime;
	}
	public void setStartPauseTime(long startPauseTime) {
		this.startPauseTime = startPauseTime;
	}
	public long getPauseTime() {
		return pauseTime;
	}
	public void setPauseTime(long pauseTime) {
		this.pauseTime = pauseTime;
	}
	@Override
	public String toString() {
		return "RecordDownloadTimeEntity{" +
				"startTime=" + startTime +
				", startPauseTime=" + startPauseTime +
				", pauseTime=" + pauseTime +
				'}';
	}
}
