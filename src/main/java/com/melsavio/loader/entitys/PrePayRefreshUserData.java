/*
 * Snapshot of a user's balances and VIP state: coin, ticket and reading ticket counts, VIP status,
 * level and end time, plus group and sign type codes. Each field has a getter; reading_ticket is
 * the one field without a setter here.
 */
package com.melsavio.loader.entitys;

public class PrePayRefreshUserData {/**
     * CT标识
     */
    private String ctcc_mobile;
    private int coin;
    private int vip_status;
    private int vip_level;
    private int ticket;
    private int reading_ticket;
    private int group_user;
    private int sign_type;
    /**
     * vip结束时间
     */
    private long vip_end_time;

    public int getCoin() {
        return coin;
    }

    public String getCtcc_mobile() {
        return ctcc_mobile;
    }

    public int getGroup_user() {
        return group_user;
    }

    /**
     * Named getReadingTicket, unlike the underscore getters, and returns reading_ticket, a count
     * held apart from ticket.
     */
    public int getReadingTicket() {
        return reading_ticket;
    }

    public int getSign_type() {
        return sign_type;
    }

    public int getTicket() {
        return ticket;
    }

    /**
     * Returns a long, so callers must keep it in a long; casting to int would truncate any value
     * above 2147483647.
     */
    public long getVip_end_time() {
        return vip_end_time;
    }

    public int getVip_level() {
        return vip_level;
    }

    public int getVip_status() {
        return vip_status;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setCtcc_mobile(String ctcc_mobile) {
        this.ctcc_mobile = ctcc_mobile;
    }

    public void setGroup_user(int group_user) {
        this.group_user = group_user;
    }

    public void setSign_type(int sign_type) {
        this.sign_type = sign_type;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

    public void setVip_end_time(long vip_end_time) {
        this.vip_end_time = vip_end_time;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public void setVip_status(int vip_status) {
        this.vip_status = vip_status;
    }

}
