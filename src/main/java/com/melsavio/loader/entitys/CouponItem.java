/*
 * Describes one coupon: its image, name, message, deadline text, status, action type, target comic
 * id, consume code, creation time and two amounts, cost_num and full_num. The field names match
 * the snake_case JSON keys directly, so no annotations are needed. Every field can be changed
 * through a setter, and toString prints a summary for debugging.
 */
package com.melsavio.loader.entitys;

public class CouponItem {

    private String img;
    private String coupon_name;
    private String message;
    private String deadline;
    private int status;
    private int action_type;
    private int comic_id;
    private String consume_code;
    private long create_time;
    private int cost_num;
    private int full_num;

    public int getFull_num() {
        return full_num;
    }

    public void setFull_num(int full_num) {
        this.full_num = full_num;
    }

    public void setConsume_code(String consume_code) {
        this.consume_code = consume_code;
    }

    public String getConsume_code() {
        return consume_code;
    }

    /**
     * Declaring the nine-argument constructor removes Java's implicit no-argument one, so this
     * empty constructor is what keeps new CouponItem() available.
     */
    public CouponItem() {

    }

    /**
     * Mind the parameter order: cost_num comes right after deadline, ahead of status, action_type,
     * comic_id and create_time. Swapping adjacent int arguments would still compile but store
     * values in the wrong fields. consume_code and full_num are not set here and stay null and 0.
     */
    public CouponItem(String img, String coupon_name, String message, String deadline, int cost_num, int status, int action_type, int comic_id, long create_time) {
        this.img = img;
        this.coupon_name = coupon_name;
        this.message = message;
        this.deadline = deadline;
        this.status = status;
        this.action_type = action_type;
        this.comic_id = comic_id;
        this.create_time = create_time;
        this.cost_num = cost_num;
    }

    public int getAction_type() {
        return action_type;
    }

    public int getComic_id() {
        return comic_id;
    }

    public int getCost_num() {
        return cost_num;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getImg() {
        return img;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }

    public void setComic_id(int comic_id) {
        this.comic_id = comic_id;
    }

    public void setCost_num(int cost_num) {
        this.cost_num = cost_num;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Leaves out consume_code and full_num, and prints deadline without quotes, unlike the
        // other strings.
        return "CouponItem{" +
                "img='" + img + '\'' +
                ", coupon_name='" + coupon_name + '\'' +
                ", message='" + message + '\'' +
                ", deadline=" + deadline +
                ", status=" + status +
                ", action_type=" + action_type +
                ", comic_id=" + comic_id +
                ", create_time=" + create_time +
                ", cost_num=" + cost_num +
                '}';
    }

}
