package com.melsavio.loader.entitys;

/**
 * Extension for action type 2 that adds a comic id, parsed from the ext key comicId.
 */
public class UserMessageExtType2 extends UserMessageExtBase {

	private int comicId; //要收藏的漫画id

	public int getComicId() {
		return comicId;
	}

	public void setComicId(int comicId) {
		this.comicId = comicId;
	}
}
