/*
 * Item kind for comicType 4, adding a tag list and an author name that starts as a single space.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class BoutiqueComicItem_5x1 extends BoutiqueComicItemGeneral {
	/**
	 *   作者名称
	 */
    private String author_name = " ";

	/**
	 *  漫画类型
	 */
	private List<String> tags; 
	
	public String getAuthor_name() {
		return author_name;
	}

	public List<String> getTags() {
		return tags;
	}

}
