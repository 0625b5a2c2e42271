/*
 * A Serializable holder for one string field, exposed through a setter.
 */
package com.melsavio.loader.entitys;

import java.io.Serializable;

/**
 * vip 活动详情
 */
public class VipGiftxDetails_Entity implements Serializable {

    private String vipgiftdetails;//vip活动详情

    public void setVipgiftdetails(String vipgiftdetails) {
        this.vipgiftdetails = vipgiftdetails;
    }
}
