/*
 * One page of subscription feed items read from the dynamicItems key.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class Subscribe_RD extends RecyclerViewReturnData<Subscribe_Item>
{
    private boolean hasMore;
    private int page;
    private List<Subscribe_Item> dynamicItems;
    public List<Subscribe_Item> getSubscribe_items()
    {
        return dynamicItems;
    }

    public int getDataPage()
    {
        return page;
    }

    @Override
    public List<Subscribe_Item> getList()
    {
        return getSubscribe_items();
    }
    public boolean isHasMore()
    {
        return hasMore;
    }

    /**
     * Delegates to isHasMore, so both methods report the same flag.
     */
    @Override
    public boolean hasMore() {
        return isHasMore();
    }
}
