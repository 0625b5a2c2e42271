/*
 * Ranks zip tasks by status and orders them by task id hash code. priorityOf maps the active
 * statuses 2, 3 and 5 to 5, status 4 to 4, 0 to 3, 6 to 2, any other status to 1 and null to -1.
 * compareByPriority puts higher priority first and falls back to compare on ties. compare on its
 * own, which is what the adapter's sort uses, ignores status.
 */
package com.melsavio.downloader;

import com.melsavio.database.dao4download.DbZipTask;

import java.util.Comparator;

public class ZipTaskComparator implements Comparator<DbZipTask> {
	public static int priorityOf(DbZipTask task) {
		if (task == null) {
			return -1;
		}

		if (isActive(task)) {
			return 5;
		}

		if (task.getStatus() == 4) {
			return 4;
		}

		if (task.getStatus() == 0) {
			return 3;
		}

		if (task.getStatus() == 6) {
			return 2;
		}

		return 1;
	}

	public static boolean isActive(DbZipTask task) {
		return (task.getStatus() == 2)
				|| (task.getStatus() == 3)
				|| (task.getStatus() == 5);
	}

	public int compareByPriority(DbZipTask lhs, DbZipTask rhs) {
		int lhsPirority = priorityOf(lhs);
		int rhsPriority = priorityOf(rhs);
		if (lhsPirority == rhsPriority) {
			return compare(lhs, rhs);
		}

		// 优先级高则值小的放到前面
		return lhsPirority > rhsPriority ? -1 : 1;
	}

	@Override
	public int compare(DbZipTask lhs, DbZipTask rhs) {
		if (lhs != null && rhs != null) {
			if ((long) lhs.getTaskId().hashCode() < rhs.getTaskId().hashCode()) {
				return 1;
			}
			return lhs.getTaskId().hashCode() == rhs.getTaskId().hashCode() ? 0 : -1;
		}
		return 0;
	}

	/**
	 * True when both tasks fall in the same bucket. For example, 2 and 5 match as both active,
	 * while 0 and 3 do not. Statuses outside 0, 1, 2, 3, 4, 5 and 6 never match, even when they
	 * are equal.
	 */
	public boolean sameStateGroup(DbZipTask lhs, DbZipTask rhs) {
		if (isActive(lhs) && isActive(rhs)) {
			return true;
		}
		if (lhs.getStatus() == 4
				&& rhs.getStatus() == 4) {
			return true;
		}
		if (lhs.getStatus() == 0
				&& rhs.getStatus() == 0) {
			return true;
		}
		if (lhs.getStatus() == 6
				&& rhs.getStatus() == 6) {
			return true;
		}
		if (lhs.getStatus() == 1
				&& rhs.getStatus() == 1) {
			return true;
		}
		return false;
	}
}
