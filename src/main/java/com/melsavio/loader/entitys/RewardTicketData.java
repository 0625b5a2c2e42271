/*
 * Plain result that carries the vote and reward counts as public ints.
 */
package com.melsavio.loader.entitys;

public class RewardTicketData {
    public int votenum;  //投票
    public int rewardnum;  //赠送打赏
}
