/*
 * Payment refresh response whose public fields are filled directly by field name.
 */
package com.melsavio.loader.entitys;

import com.melsavio.models.UserEntity;

public class RefreshPayResult {
    public int giveReadCoupon;
    public String key;
    public UserEntity user;
}
