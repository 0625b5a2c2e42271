/*
 * Item kind for comicType 1; parseJson sets its tag to "v" or "d" depending on the section's
 * argType.
 */
package com.melsavio.loader.entitys;

public class BoutiqueComicItem_1x10 extends BoutiqueComicItemGeneral {
	private String tag = "";
	
	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
}
