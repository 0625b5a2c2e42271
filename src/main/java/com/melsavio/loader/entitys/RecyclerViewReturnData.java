/*
 * Base contract for paged list responses: subclasses report their page, items and whether more
 * exist, while head, foot and server next page default to null, null and -1.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public abstract class RecyclerViewReturnData <I> 
{
    public abstract int getDataPage();

    public abstract List<I> getList();

    public abstract boolean hasMore();
    /**
     * Desc 顶部信息，不是所有的模块都存在的
     */
    public Object getRecyclerHead() {
        return null;
    }

    /**
     * Desc 底部信息，不是所有的模块都存在的
     */
    public Object getRecyclerFoot() {
        return null;
    }

    public int getServerNextPage() {
        return -1;
    }
}
