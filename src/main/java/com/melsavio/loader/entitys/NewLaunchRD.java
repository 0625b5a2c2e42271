/*
 * Launch-screen response with two image records: "startAd" fills ADRD and "flashAd" fills BGRD.
 * Both inner classes hold the same read-only image fields (id, URL, show and receive times, and
 * size), all as strings; ADRD adds a link type and an "ext" list of U17Map entries.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewLaunchRD {
	@SerializedName("startAd")
	private ADRD adRD;
	@SerializedName("flashAd")
	private BGRD bgRD;
	public class ADRD {
		@SerializedName("image_id")
		private String id;
		/**
		 * Has no SerializedName, so Gson matches it by the field name linkType.
		 */
		private int linkType;
		@SerializedName("image_url")
		private String url;
		@SerializedName("show_time")
		private String showTime;
		@SerializedName("receive_time")
		private String receiveTime;
		/**
		 * Width and height are strings; callers must parse them, for example "720" to 720, before
		 * using them as numbers.
		 */
		@SerializedName("image_width")
		private String width;
		@SerializedName("image_height")
		private String height;
		@SerializedName("ext")
		private List<U17Map> mapList;
		public String getId() {
			return id;
		}
		public int getLinkType() {
			return linkType;
		}
		public String getUrl() {
			return url;
		}
		public String getShowTime() {
			return showTime;
		}
		public String getReceiveTime() {
			return receiveTime;
		}
		public String getWidth() {
			return width;
		}
		public String getHeight() {
			return height;
		}
		public List<U17Map> getMapList() {
			return mapList;
		}
	}
	
	/**
	 * Same image fields as ADRD without linkType or the ext list; there are no setters, so values
	 * come only from deserialization.
	 */
	public class BGRD {
		@SerializedName("image_id")
		private String id;
		@SerializedName("image_url")
		private String url;
		@SerializedName("show_time")
		private String showTime;
		@SerializedName("receive_time")
		private String receiveTime;
		@SerializedName("image_width")
		private String width;
		@SerializedName("image_height")
		private String height;
		public String getId() {
			return id;
		}
		public String getUrl() {
			return url;
		}
		public String getShowTime() {
			return showTime;
		}
		public String getReceiveTime() {
			return receiveTime;
		}
		public String getWidth() {
			return width;
		}
		public String getHeight() {
			return height;
		}
		
	}

	public ADRD getAdRD() {
		return adRD;
	}

	public BGRD getBgRD() {
		return bgRD;
	}


}
