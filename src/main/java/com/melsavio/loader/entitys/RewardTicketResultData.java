/*
 * Reward outcome filled by Gson: the new comment comes from newComment, the ticket total from
 * total_ticket, plus the updated user, rank and counters.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;
import com.melsavio.models.UserEntity;

public class RewardTicketResultData {
    /**
     * Private fields have getters but no setters, so they change only through deserialization; a
     * missing key leaves 0 or null.
     */
    private int rewardnum;

    @SerializedName("newComment")
    public CommentItemRD commentItemRD;

    private UserEntity user;
    private String rank;
    private int monthTicket;
    private int votenum;


    @SerializedName("total_ticket")
    public int totalTicket;

    public int getVotenum() {
        return votenum;
    }

    public int getRewardnum() {
        return rewardnum;
    }

    public int getTotalTicket() {
        return totalTicket;
    }

    public int getMonthTicket() {
        return monthTicket;
    }

    public String getRank() {
        return rank;
    }

    public UserEntity getUser() {
        return user;
    }
}
