/*
 * Counts returned after giving a gift, covering voted tickets, coins, tickets, monthly tickets and
 * votes. It also holds the new comment, decoded from the newComment key into commentItemRD.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

/**
 * @ClassName GiftResultData
 *
 */
public class GiftResultData {
    public int votedTicketNum;
    public int userCoin;
    public int userTicket;
    public int votedCoinTicketNum;
    public int monthTicket;
    public int voteNum;
    @SerializedName(value = "newComment")
    public CommentItemRD commentItemRD;
}
