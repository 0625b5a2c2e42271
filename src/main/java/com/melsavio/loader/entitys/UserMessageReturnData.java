/*
 * One page of in-box messages plus the number of new unread ones. The getDataPage, getList and
 * hasMore overrides pass the page number, the item list and the more-pages flag to the
 * RecyclerViewReturnData base type.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class UserMessageReturnData extends RecyclerViewReturnData<UserMessageItem> {
	private int newMessageCount; /** 最新未读信息数 */
	private int page; /** 当前页 */
	private boolean hasMore; /** 是否还有更多数据 */
	private List<UserMessageItem> userMessageItemList;  /** 站内信列表列表 */

	@Override
	public int getDataPage() {
		return page;
	}

	@Override
	public List<UserMessageItem> getList() {
		return getUserMessageItemList();
	}

	public int getNewMessageCount() {
		return newMessageCount;
	}

	public List<UserMessageItem> getUserMessageItemList() {
		return userMessageItemList;
	}

	@Override
	public boolean hasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setNewMessageCount(int newMessageCount) {
		this.newMessageCount = newMessageCount;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setUserMessageItemList(List<UserMessageItem> userMessageItemList) {
		this.userMessageItemList = userMessageItemList;
	}
}
