/*
 * Sends a ticket cast or a gift for a comic and passes on the result. sendGift first compares the
 * cost with the balance, taken from the cached preData if set and otherwise from the signed-in
 * user. It then picks the gift or ticket URL by type and posts an optional comment. On success it
 * writes the new balances into the saved user and into preData, calls the handler, then posts
 * refresh events. A failure or an empty body calls onGiftError instead. preData is set by the
 * screen and updated in place after each success; donateGift and setGiftPreData are aliases.
 */
package com.melsavio.comic.phone.fragments.gift;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.comic.phone.models.NewCommentEvent;
import com.melsavio.comic.phone.models.NewTicketEvent;
import com.melsavio.commonui.BasePresenter;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.GiftPreData;
import com.melsavio.loader.entitys.GiftResultData;
import com.melsavio.models.UserEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * Casts monthly / coin tickets (type 1 / 2, ticket/cast) and gives gifts (type 3, gift/giftGiving)
 * for a comic. A cost in coins above the user's balance goes to the recharge callback instead.
 * After a success the user's coins and tickets are updated and both gift tabs and the comic
 * detail page are told.
 */
public class GiftPresenter extends BasePresenter {
    /**
     * Only this type uses the gift URL and skips NewTicketEvent; every other type value goes to
     * the ticket cast URL.
     */
    private static final int TYPE_GIFT = 3;

    private final GiftHandler handler;
    /**
     * May be null. It is set by the screen, read for the balance check and overwritten with the
     * server's counts after each success.
     */
    private GiftPreData preData;

    public GiftPresenter(GiftHandler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    protected void init() {
    }

    public void setPreData(GiftPreData preData) {
        this.preData = preData;
    }

    public void setGiftPreData(GiftPreData preData) {
        setPreData(preData);
    }

    public void donateGift(int comicId, int type, int giftType, int count, String comment, int coinCost) {
        sendGift(comicId, type, giftType, count, comment, coinCost);
    }

    public void sendGift(final int comicId, final int type, int giftType, int count, String comment, int coinCost) {
        UserEntity user = U17UserCfg.getUser();
        // Example: with preData.userCoin 50 and coinCost 80, the check below reports a shortage.
        // With no preData and no signed-in user the balance is 0, so any positive cost is short.
        int userCoin = preData != null ? preData.userCoin : (user != null ? user.getCoin() : 0);
        // A cost of zero or less never triggers the shortage path, so casts that cost no coins go
        // through whatever the balance.
        if (coinCost > 0 && coinCost > userCoin) {
            handler.onCoinShortage(coinCost);
            return;
        }
        Context context = U17AppCfg.getAppContext();
        String url = type == TYPE_GIFT ? U17NetCfg.getGiftGivingUrl(context, comicId, giftType, count)
                : U17NetCfg.getTicketCastUrl(context, type, comicId, count);
        HashMap<String, String> params = new HashMap<>();
        // The comment is added only when non-empty, so the posted map may be empty.
        if (!TextUtils.isEmpty(comment)) {
            params.put("comment", comment);
        }
        GsonVolleyLoaderFactory.createObjectLoader(context, url, GiftResultData.class)
                .loadWithHeaderPair(new GsonVolleyLoaderForObject.GsonLoaderCallback<GiftResultData>() {
                    @Override
                    public void onSuccess(GiftResultData result) {
                        // A null body is reported as an error with code -1 and a null message, and
                        // nothing is updated.
                        if (result == null) {
                            handler.onGiftError(-1, null);
                            return;
                        }
                        // The balances are updated first, so onGiftSuccess already sees the new
                        // coin and ticket counts in preData and the saved user.
                        onGiftSent(result);
                        // The screen reads the ticket it sent before the refresh events reset it.
                        handler.onGiftSuccess(result);
                        postGiftEvents(comicId, type, result);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        handler.onGiftError(errorCode, errorMsg);
                    }
                }, this, null, params);
    }

    /**
     * The saved user is changed only when someone is signed in; preData is changed only when the
     * screen has set it.
     */
    private void onGiftSent(GiftResultData result) {
        UserEntity user = U17UserCfg.getUser();
        if (user != null) {
            user.setCoin(result.userCoin);
            user.setTicket(result.userTicket);
            U17UserCfg.saveUser(user);
        }
        if (preData != null) {
            preData.userCoin = result.userCoin;
            preData.userTicket = result.userTicket;
            preData.votedTicketNum = result.votedTicketNum;
            preData.votedCoinTicketNum = result.votedCoinTicketNum;
            preData.voteNum = result.voteNum;
        }
    }

    private void postGiftEvents(int comicId, int type, GiftResultData result) {
        EventBus.getDefault().post(new RefreshOtherGiftUserEvent());
        EventBus.getDefault().post(new RefreshTicketGiftUserEvent());
        // Only ticket casts report the comic's new monthly ticket count to the detail page.
        if (type != TYPE_GIFT) {
            EventBus.getDefault().post(new NewTicketEvent(comicId, result.monthTicket));
        }
        // A comment event is posted only when the server returned a comment item for the sent
        // message.
        if (result.commentItemRD != null) {
            EventBus.getDefault().post(new NewCommentEvent(result.commentItemRD, comicId));
        }
    }
}
