/*
 * Boutique page response whose Gson annotations map "galleryItems", "textItems" and "comicLists".
 * It presents itself to RecyclerViewReturnData as one final page, with the comic lists as rows,
 * the gallery ads as the header and the first text ad as a notice.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewBoutiqueReturnData extends RecyclerViewReturnData<BoutiqueDividedItem>{
	@SerializedName("galleryItems")
	private List<AD> boutiqueGalleryItemList;
	@SerializedName("textItems")
	private List<AD> boutiqueNoticeItemList;
	@SerializedName("comicLists")
	private List<BoutiqueDividedItem> boutiqueDividedList;
	/**
	 * Starts as the string "0", so getEditTime returns "0" rather than null when no value is set.
	 */
	private String editTime = "0";
	
	/**
	 * Always false, with getDataPage fixed at 1, so this data reports itself as a single, last
	 * page.
	 */
	@Override
	public boolean hasMore() {
		return false;
	}
	
	@Override
	public int getDataPage() {
		return 1;
	}

	@Override
	public List<BoutiqueDividedItem> getList() {
		return boutiqueDividedList;
	}
	
	public List<AD> getBoutiqueGalleryItemList() {
		return boutiqueGalleryItemList;
	}

	public List<BoutiqueDividedItem> getBoutiqueDividedList() {
		return boutiqueDividedList;
	}

	public void setBoutiqueGalleryItemList(List<AD> boutiqueGalleryItemList) {
		this.boutiqueGalleryItemList = boutiqueGalleryItemList;
	}

	public void setBoutiqueDividedList(List<BoutiqueDividedItem> boutiqueDividedList) {
		this.boutiqueDividedList = boutiqueDividedList;
	}
	
	/**
	 * Returns the gallery AD list typed as Object; null when unset.
	 */
	public Object getRecyclerHead() {
		return boutiqueGalleryItemList;
	}

	public String getEditTime() {
		return editTime;
	}

	public void setEditTime(String editTime) {
		this.editTime = editTime;
	}
	
	/**
	 * Uses only element 0 of the text list; for example, three text ads yield the first, while a
	 * null or empty list yields null.
	 */
	public AD getNotice() {
		AD notice = null;
		if(boutiqueNoticeItemList != null && !boutiqueNoticeItemList.isEmpty()) {
			notice = boutiqueNoticeItemList.get(0);
		}
		return notice;
	}

	public void setBoutiqueNoticeItemList(List<AD> boutiqueNoticeItemList) {
		this.boutiqueNoticeItemList = boutiqueNoticeItemList;
	}

}
