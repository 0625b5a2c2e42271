/*
 * Ranking list response for RecyclerViewReturnData that always reports one final page: hasMore is
 * false and getDataPage is 1. getList and getRankDividedItemList return the same field, null until
 * set.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class NewRankReturnData extends RecyclerViewReturnData<RankDividedItem>{
	private List<RankDividedItem> rankDividedItemList;
	
	@Override
	public boolean hasMore() {
		return false;
	}
	
	@Override
	public int getDataPage() {
		return 1;
	}

	@Override
	public List<RankDividedItem> getList() {
		return rankDividedItemList;
	}

	public List<RankDividedItem> getRankDividedItemList() {
		return rankDividedItemList;
	}

	public void setRankDividedItemList(List<RankDividedItem> rankDividedItemList) {
		this.rankDividedItemList = rankDividedItemList;
	}


}
