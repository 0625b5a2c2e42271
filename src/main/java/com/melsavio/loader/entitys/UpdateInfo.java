/*
 * Describes an available app update as bound from JSON by Gson: file name and download URL,
 * version code, CPU list, whether the update is mandatory, size, notes and update time, plus two
 * game-entry values. The @SerializedName annotations map the snake-case keys, and the class
 * exposes only getters.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo {
	@SerializedName("apk_name")
	private String apkName; /** app名称 */
	@SerializedName("apk_url")
	private String apkUrl; /** app下载地址 */
	private int code; /** 版本号 */
	private String cpu; /** cpu类型：armeabi/mips/x86 格式：可包含一个 多个由英文状态的逗号分割 */
	@SerializedName("force_update")
	private boolean forceUpdate; /** 是否强制升级 */
	/** 游戏渠道显隐状态 */
	@SerializedName("game_channel_visbal")
	private int gameChannelVisible;
	@SerializedName("is_game_h5")
	private boolean isGameShowH5; /** 游戏是否是以H5游戏入口进入 */
	private String name;/** 包名 */
	private int size; /** 大小 */
	@SerializedName("update_content")
	private String updateContent; /** 描述 */
	@SerializedName("update_time")
	private long updateTime; /** 最后一次更新时间 */

	public String getApkName() {
		return apkName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public int getCode() {
		return code;
	}

	public String getCpu() {
		return cpu;
	}

	public int getGameChannelVisible() {
		return gameChannelVisible;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public boolean isGameShowH5() {
		return isGameShowH5;
	}
}
