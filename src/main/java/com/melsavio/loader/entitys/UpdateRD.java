/*
 * Wraps a single UpdateInfo, which stays null if the bound data does not contain it.
 */
package com.melsavio.loader.entitys;

public class UpdateRD {
	private UpdateInfo updateInfo;

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}
}
