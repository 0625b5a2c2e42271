/*
 * Describes one recharge option: the amount, the reading-ticket count, whether it is a first
 * recharge, its price and whether it is selected. It is built either by the constructor or by Gson
 * from the annotated keys.
 */
package com.melsavio.loader.entitys.comic;

import com.google.gson.annotations.SerializedName;

public class RechargeItem {

    /**
     * 充值多少
     */

    @SerializedName("recharge_num")
    private int rechargeNum;

    /**
     * 订阅券数量
     */

    @SerializedName("reading_ticket_num")
    private int readingTicketNum;

    /**
     * 首次充值赠送
     */

    @SerializedName("first_recharge")
    private boolean firstRecharge;

    /**
     * 对应数量所需要支付的金额
     */
    private float price;

    /**
     * 是否已选
     */

    @SerializedName("is_select")
    private boolean isSelected;

    /**
     * Leaves isSelected false. That flag is set only when Gson reads "is_select", because it has
     * no setter.
     */
    public RechargeItem(int rechargeNum, int readingTicketNum, boolean firstRecharge, float price) {
        this.rechargeNum = rechargeNum;
        this.readingTicketNum = readingTicketNum;
        this.firstRecharge = firstRecharge;
        this.price = price;
    }

    /**
     * Returns the recharge amount, and setTitle overwrites that same field.
     */
    public int getTitle() {
        return rechargeNum;
    }

    public void setTitle(int title) {
        this.rechargeNum = title;
    }

    public int getReadingTicketNum() {
        return readingTicketNum;
    }

    /**
     * Writes the reading-ticket count that getReadingTicketNum returns.
     */
    public void setSubtitle(int subtitle) {
        this.readingTicketNum = subtitle;
    }

    public boolean getFirstRecharge() {
        return firstRecharge;
    }

    public float getPrice() {
        return price;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
