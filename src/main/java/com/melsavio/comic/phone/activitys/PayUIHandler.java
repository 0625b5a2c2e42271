/*
 * Callbacks a payment flow uses to push results into its screen: payment info, price and coupon
 * lists, payment methods, comic prices, error states, tips and progress. It extends
 * IUIToastHandler, so implementers also provide that interface's toast handling.
 */
package com.melsavio.comic.phone.activitys;

import com.melsavio.commonui.IUIToastHandler;
import com.melsavio.loader.entitys.PayWayRD;
import com.melsavio.loader.entitys.comic.ComicPriceRD;

import java.util.List;

public interface PayUIHandler extends IUIToastHandler {

    void showPayInfo(int status, int price, float odyPrice, int
            currPriceType, boolean isCurrPrivilege, float currPriceDisc, int buy_count, String
            buyComicTitle);

    void showPayMessage(int status, String msg);

    void showPriceList(int status, String msg, int id, List<Integer> priceTypeList,
                       List<Integer> priceList, boolean isComment);

    void showCouponList(int status, String msg, int id, List<Integer> couponIds, boolean
            isFreeCoupon, boolean usable);

    void showPayWay(PayWayRD payWayRD, String action);

    void showComicPrice(ComicPriceRD comicPriceRD, int position, List<Integer> priceTypeList,
                        List<Integer> priceList);

    /**
     * Kept apart from showNetworkError so an implementation can react differently to the two
     * failure kinds for the same reqType.
     */
    void showLoadError(int reqType, String err);

    void showNetworkError(int reqType, String err);

    void showPayResultError(int errCode, String msg);

    void showTip(String msg);

    void showProgressState(int reqType);
}
