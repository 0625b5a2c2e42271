/*
 * Data for one vent item: server fields (background and font colors, text, nickname, creation
 * time, display time, ids) plus layout values such as position, size, font size, speed, spacing
 * and descent that callers set through setters. Gson fills the server fields through the
 * SerializedName keys, and parseJson reads the same keys from an org.json object. Parcelling
 * carries only the colors, content, time, nickname, id and pos.
 */
package com.melsavio.loader.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class VentEntity implements Parcelable {
	@SerializedName("back")
	private int bgColor;
	@SerializedName("color")
	private int fontColor;
	private String content;
	@SerializedName("create_time")
	private long createTime;
	@SerializedName("nickname")
	private String nickName;
	private String time;
	@SerializedName("tucao_id")
	private int id;
	@SerializedName("user_id")
	private long userId;
	/**
	 * Both flags start false; neither is read from JSON nor carried through a parcel.
	 */
	private boolean ismine = false;
	private boolean istrace = false;
	/**
	 * x and y are filled only by Gson; parseJson does not read them.
	 */
	@SerializedName("x")
	private float px;
	@SerializedName("y")
	private float py;
	private float width;
	private float height;
	private float fontSize;
	private float speed;
	private float space;
	private float descent;
	private int pos;

	private static final int MAX_LENGTH = 17;

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isMine() {
		return ismine;
	}

	public void setIsmine(boolean ismine) {
		this.ismine = ismine;
	}

	public boolean istrace() {
		return istrace;
	}

	public void setIstrace(boolean istrace) {
		this.istrace = istrace;
	}

	public float getPx() {
		return px;
	}

	public void setPx(float px) {
		this.px = px;
	}

	public float getPy() {
		return py;
	}

	public void setPy(float py) {
		this.py = py;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getSpace() {
		return space;
	}

	public void setSpace(float space) {
		this.space = space;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public float getDescent() {
		return descent;
	}

	public void setDescent(float descent) {
		this.descent = descent;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(bgColor);
		dest.writeInt(fontColor);
		dest.writeString(content);
		dest.writeString(time);
		dest.writeString(nickName);
		dest.writeInt(id);
		dest.writeInt(pos);
	}

	public static final Parcelable.Creator<VentEntity> CREATOR = new Parcelable.Creator<VentEntity>() {

		@Override
		public VentEntity createFromParcel(Parcel source) {
			// createTime, userId, both flags and every float field come back at their defaults,
			// because writeToParcel does not write them.
			VentEntity info = new VentEntity();
			info.setBgColor(source.readInt());
			info.setFontColor(source.readInt());
			info.setContent(source.readString());
			info.setTime(source.readString());
			info.setNickName(source.readString());
			info.setId(source.readInt());
			info.setPos(source.readInt());
			return info;
		}

		@Override
		public VentEntity[] newArray(int size) {
			return new VentEntity[size];
		}

	};

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * A null object leaves every field unchanged.
	 */
	public void parseJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			// Each getter throws JSONException when its key is missing or has the wrong type.
			// Fields read before the failing key keep their new values, the rest keep their old
			// ones, and the exception is only printed.
			try {
				bgColor = jsonObject.getInt("back");
				fontColor = jsonObject.getInt("color");
				content = jsonObject.getString("content");
				createTime = jsonObject.getLong("create_time");
				nickName = jsonObject.getString("nickname");
				// time has no SerializedName, so Gson also uses the field name as its key, which
				// matches the key read here.
				time = jsonObject.getString("time");
				id = jsonObject.getInt("tucao_id");
				userId = jsonObject.getLong("user_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
