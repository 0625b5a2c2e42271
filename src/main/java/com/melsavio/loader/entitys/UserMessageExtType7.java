package com.melsavio.loader.entitys;

/**
 * Extension for action type 7 that adds a comic id; its setCover override stores the value exactly
 * as the base setter does.
 */
public class UserMessageExtType7 extends UserMessageExtBase {

	private int comicId; /** 要收藏的漫画id */

	public int getComicId() {
		return comicId;
	}

	public void setComicId(int comicId) {
		this.comicId = comicId;
	}

	@Override
	public void setCover(String cover) {
		this.cover = cover;
	}
}
