/*
 * VIP list response for RecyclerViewReturnData that always reports one final page: hasMore is
 * false and getDataPage is 1. getList and getVipDividedItemList return the same field, null until
 * set.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class NewVipReturnData extends RecyclerViewReturnData<VipDividedItem>{
	private List<VipDividedItem> vipDividedItemList;
	
	@Override
	public boolean hasMore() {
		return false;
	}
	
	@Override
	public int getDataPage() {
		return 1;
	}

	@Override
	public List<VipDividedItem> getList() {
		return vipDividedItemList;
	}
	
	public List<VipDividedItem> getVipDividedItemList() {
		return vipDividedItemList;
	}

	public void setVipDividedItemList(List<VipDividedItem> vipDividedItemList) {
		this.vipDividedItemList = vipDividedItemList;
	}

}
