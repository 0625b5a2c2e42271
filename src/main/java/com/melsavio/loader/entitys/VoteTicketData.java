package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

public class VoteTicketData {
    /**
     * voteNum : 投票数
     * voteLogNum : 投票龙数
     * name : 漫画名
     * rank : 周名次
     * month_ticket : 月名次
     * total_ticket : 总票数
     */
    public int voteNum;
    /**
     * Gson fills these public fields by name. Only totalTicket and commentItemRD are mapped from
     * different JSON keys.
     */
    public int voteLogNum;
    public String name;
    public String rank;
    public String month_ticket;
    public int ticketNum;
    public int allowCast;
    @SerializedName("total_ticket")
    public int totalTicket;
    @SerializedName("newComment")
    public CommentItemRD commentItemRD;
}
