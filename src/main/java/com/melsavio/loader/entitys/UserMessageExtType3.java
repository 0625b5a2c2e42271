package com.melsavio.loader.entitys;

/**
 * Extension for action type 3 that adds a topic id, title, comment switch and share flag, each set
 * from the same-named ext key when present.
 */
public class UserMessageExtType3  extends UserMessageExtBase{
	private int specialId; //专题id
	private String title; //专题标题
	/**
	 * Kept as the raw int; absent keys leave 0, and nothing here rejects values other than 1.
	 */
	private int isComment; //1,可以评论专题
    private boolean canToolBarShare;    //是否可以分享,默认false不可以分享

	public int getIsComment() {
		return isComment;
	}
	public int getSpecialId() {
		return specialId;
	}
	public String getTitle() {
		return title;
	}
	public boolean isCanToolBarShare() {
        return canToolBarShare;
	}
	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}
	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCanToolBarShare(boolean canToolBarShare) {
        this.canToolBarShare = canToolBarShare;
	}
}
