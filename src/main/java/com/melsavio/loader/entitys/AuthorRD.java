/*
 * Paged author result: getList and hasMore forward to getAuthors and isHasMore, so a list view can
 * read the current page number, its authors and whether more pages follow.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class AuthorRD extends RecyclerViewReturnData<AuthorItem> {

	private int page;
	private List<AuthorItem> authorItems;
    private boolean hasMore;

	@Override
	public List<AuthorItem> getList() {
		return getAuthors();
	}

	public List<AuthorItem> getAuthors() {
		return authorItems;
	}

	@Override
	public int getDataPage() {
		return page;
	}

	@Override
	public boolean hasMore() {
		return isHasMore();
	}

    public boolean isHasMore() {
        return hasMore;
    }
}
