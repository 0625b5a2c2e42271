/*
 * Plain holder for a user message record: message id, user id and time, all nullable. It has no
 * key, session or relations, so nothing in this class loads or saves it.
 */
package com.melsavio.database.greendao;
/**
 * Entity mapped to table "DB_USER_MESSAGE_ITEM".
 */
public class DbUserMessageItem {
    private Integer messageId;
    private Integer userId;
    private Long time;

    public DbUserMessageItem() {
    }

    /**
     * Stores the values as given, with no null or range checks.
     */
    public DbUserMessageItem(Integer messageId, Integer userId, Long time) {
        this.messageId = messageId;
        this.userId = userId;
        this.time = time;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}
