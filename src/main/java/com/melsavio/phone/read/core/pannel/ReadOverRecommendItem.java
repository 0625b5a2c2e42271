/*
 * Plain holder for one recommendation, filled from the guess-like response in the fragment and
 * read by the adapter.
 */
package com.melsavio.phone.read.core.pannel;

/**
 * 阅读结束界面 猜你喜欢下面的漫画item， 一个偏数据操作的Bean
 */
public class ReadOverRecommendItem {
	
	protected int comicId;
	protected String name;
	protected String cover;
	protected String shortDescription;
	
	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String s) {
		shortDescription = s;
	}

	public int getComicId() {
		return comicId;
	}

	public void setComicId(int i) {
		comicId = i;
	}

	public String getName() {
		return name;
	}

	public void setName(String s) {
		name = s;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String s) {
		cover = s;
	}

	/**
	 * Keeps Object's default, so it prints the class name and hash code, not the fields.
	 */
	public String toString() {
		return super.toString();
	}
}
