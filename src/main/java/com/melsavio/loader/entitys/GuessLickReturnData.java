/*
 * Holds one comic record decoded by Gson, with each field mapped from a snake_case key through
 * @SerializedName. Every field is a String, including values that look numeric or time-like such
 * as comic_id, cate_id, chapter_count and last_update_time. Callers that need numbers must parse
 * them and handle null or non-numeric text. The class implements Serializable so a record can
 * travel as an extra. Reading and writing happen only through the accessor pairs and toString.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @ClassName GuessLickReturnData
 *
 */

public class GuessLickReturnData implements Serializable {

	/**
	 * ID
	 */
	@SerializedName("comic_id")
	private String  comicId;

	/**
	 * 名字
	 */
	@SerializedName("name")
	private String  name;

	/**
	 * 分类
	 */
	@SerializedName("cate_id")
	private String  cateId;
	/**
	 * 状态
	 */
	@SerializedName("series_status")
	private String  seriesStatus;

	/**
	 * 授权
	 */
	@SerializedName("accredit")
	private String  accredit;

	/**
	 * 作者ID
	 */
	@SerializedName("user_id")
	private String  userId;

	/**
	 * 发布说明
	 */
	@SerializedName("affiche")
	private String  affiche;
	/**
	 * 描述
	 */
	@SerializedName("description")
	private String  description;

	/**
	 * 短描述
	 */
	@SerializedName("short_description")
	private String  shortDescription;

	/**
	 * 阅读方式
	 */
	@SerializedName("read_order")
	private String  readOrder;
	/**
	 * 创建时间
	 */
	@SerializedName("create_time")
	private String  createTime;
	/**
	 * 最后更新时间
	 */
	@SerializedName("last_update_time")
	private String  lastUpdateTime;

	/**
	 * 分组ID
	 */
	@SerializedName("group_ids")
	private String  groupIds;

	/**
	 * 主题ID
	 */
	@SerializedName("theme_ids")
	private String  themeIds;

	/**
	 * 封面URL
	 */
	@SerializedName("cover")
	private String  cover;

	/**
	 * 章节数
	 */
	@SerializedName("chapter_count")
	private String  chapterCount;

	/**
	 * 作者名
	 */
	@SerializedName("author_name")
	private String  authorName;
	/**
	 * Prints every field in declaration order, each wrapped in single quotes.
	 */
	@Override
	public String toString() {
		// A field that is null is printed through string concatenation, so it appears as the text
		// null inside quotes. For example, a record holding only name X prints comicId='null',
		// name='X', followed by the remaining fields.
		return "GuessLickReturnData{" +
				"comicId='" + comicId + '\'' +
				", name='" + name + '\'' +
				", cateId='" + cateId + '\'' +
				", seriesStatus='" + seriesStatus + '\'' +
				", accredit='" + accredit + '\'' +
				", userId='" + userId + '\'' +
				", affiche='" + affiche + '\'' +
				", description='" + description + '\'' +
				", shortDescription='" + shortDescription + '\'' +
				", readOrder='" + readOrder + '\'' +
				", createTime='" + createTime + '\'' +
				", lastUpdateTime='" + lastUpdateTime + '\'' +
				", groupIds='" + groupIds + '\'' +
				", themeIds='" + themeIds + '\'' +
				", cover='" + cover + '\'' +
				", chapterCount='" + chapterCount + '\'' +
				", authorName='" + authorName + '\'' +
				'}';
	}

	public String getAccredit() {
		return accredit;
	}

	public String getAffiche() {
		return affiche;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getCateId() {
		return cateId;
	}

	/**
	 * Returns the chapter count as text, for example "12", so numeric comparison needs
	 * Integer.parseInt and a guard for null.
	 */
	public String getChapterCount() {
		return chapterCount;
	}

	/**
	 * The id stays a String here, while FavoriteComic holds comic_id as an int, so comparing the
	 * two needs a conversion.
	 */
	public String getComicId() {
		return comicId;
	}

	public String getCover() {
		return cover;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Comes from the group_ids key, not the groups key that FavoriteComic uses. It is returned
	 * exactly as received.
	 */
	public String getGroupIds() {
		return groupIds;
	}

	/**
	 * The last update time is kept as text, not as the long that FavoriteComic uses, so any time
	 * arithmetic needs parsing first.
	 */
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getName() {
		return name;
	}

	public String getReadOrder() {
		return readOrder;
	}

	public String getSeriesStatus() {
		return seriesStatus;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getThemeIds() {
		return themeIds;
	}

	public String getUserId() {
		return userId;
	}

	public void setAccredit(String accredit) {
		this.accredit = accredit;
	}

	public void setAffiche(String affiche) {
		this.affiche = affiche;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public void setChapterCount(String chapterCount) {
		this.chapterCount = chapterCount;
	}

	/**
	 * Accepts any string without validation. A value that is not numeric is kept as is.
	 */
	public void setComicId(String comicId) {
		this.comicId = comicId;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGroupIds(String groupIds) {
		this.groupIds = groupIds;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReadOrder(String readOrder) {
		this.readOrder = readOrder;
	}

	public void setSeriesStatus(String seriesStatus) {
		this.seriesStatus = seriesStatus;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public void setThemeIds(String themeIds) {
		this.themeIds = themeIds;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
