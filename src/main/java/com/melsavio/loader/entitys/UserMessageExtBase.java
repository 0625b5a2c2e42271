/*
 * Base for the per-action extension data of an in-box message, holding the cover image and
 * description shared by every extension type.
 */
package com.melsavio.loader.entitys;

public class UserMessageExtBase {
	/**
	 * Both fields start empty rather than null, so an ext object lacking these keys still yields
	 * empty strings.
	 */
	protected String cover = ""; /** 封面图片 */
	protected String description = ""; /** 简介 */
	
	public String getCover() {
		return cover;
	}

	public String getDescription() {
		return description;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
