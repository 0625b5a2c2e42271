/*
 * Holds one comment overlay bound from JSON by Gson: its text, its placement and size as
 * fractions, its colours and font size, and who posted it and when. Gson fills fields by name, and
 * the @SerializedName annotations map differently named JSON keys onto them. The getters and
 * setters only read and write the fields, with no range or null checks, so a value outside 0-1 is
 * kept as given.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

public class TucaoEntity {
	/**
	 * Bound from the JSON key tucao_id rather than id, so the annotation must match the key the
	 * data uses.
	 */
	@SerializedName("tucao_id")
	private int id; //内容ID
	private String content; //内容
	private float x; //X坐标 0-1
	private float y; //Y坐标 0-1
	private float width; //宽比例
	private float height; //高比例
	@SerializedName("create_time")
	private long createTime; /** 发布吐槽的当前时间秒数 */
	/**
	 * Both colours are bound from the keys back and color and kept as plain ints; no conversion or
	 * validation happens here.
	 */
	@SerializedName("back")
	private int bgColor; /** 背景颜色 */
	@SerializedName("color")
	private int fontColor; /** 前景色 */
	private float fontSize; //字体大小

	private String nickName; /** 发布者昵称 */
	/**
	 * Bound from user_id as a long, while the content id above is an int.
	 */
	@SerializedName("user_id")
	private long userId; /** 发布者ID */

	public int getBgColor() {
		return bgColor;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getFontColor() {
		return fontColor;
	}

	public float getFontSize() {
		return fontSize;
	}

	public float getHeight() {
		return height;
	}

	public int getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public long getUserId() {
		return userId;
	}

	public float getWidth() {
		return width;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
