package com.melsavio.loader.entitys;

import java.util.List;

/**
 * One page of VIP gift comics; the overrides give the RecyclerViewReturnData base the page number,
 * the list and the more-pages flag, and no setters exist here.
 */
public class VIPGiftRD extends RecyclerViewReturnData<VIPGiftItem> {
	private int page; /** 当前页 */
	private boolean hasMore; /** 是否还有下一页 */
	private List<VIPGiftItem> vipGiftItems;

	public List<VIPGiftItem> getVipGiftItems() {
		return vipGiftItems;
	}

	@Override
	public int getDataPage() {
		return page;
	}

	@Override
	public List<VIPGiftItem> getList() {
		return getVipGiftItems();
	}

	@Override
	public boolean hasMore() {
		// Delegates to isHasMore, so both methods always report the same flag.
		return isHasMore();
	}

	public boolean isHasMore() {
		return hasMore;
	}
}
