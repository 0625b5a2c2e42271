/*
 * One page of coupons for the paging base class. getList and getVoucherList return the same list,
 * parsed from the "voucherList" key, and the setters let a caller build a page by hand.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class CouponReturnData extends RecyclerViewReturnData<CouponItem> {
    private int page;
    private boolean hasMore;
    private List<CouponItem> voucherList;
    @Override
    public int getDataPage() {
        return page;
    }

    @Override
    public List<CouponItem> getList() {
        return voucherList;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setVoucherList(List<CouponItem> voucherList) {
        this.voucherList = voucherList;
    }

    public List<CouponItem> getVoucherList() {
        return voucherList;
    }

    @Override
    public String toString() {
        // The list part prints through each CouponItem's own toString.
        return "CouponReturnData{" +
                "page=" + page +
                ", hasMore=" + hasMore +
                ", voucherList=" + voucherList +
                '}';
    }
}
