/*
 * Carries a float discount and an int user type, decoded from the discount and userType keys. It
 * implements Serializable so it can travel as an Intent or Bundle extra.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @ClassName FeeDiscountReturnData
 */

public class FeeDiscountReturnData implements Serializable {
    @SerializedName("discount")
    private float discount;
    @SerializedName("userType")
    private int userType;

    public float getDiscount() {
        return discount;
    }

    public int getUserType() {
        return userType;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        // Wraps both numbers in single quotes. For example, discount 0.8 with userType 2 prints
        // FeeDiscountReturnData{discount='0.8', userType='2'}.
        return "FeeDiscountReturnData{" +
                "discount='" + discount + '\'' +
                ", userType='" + userType + '\'' +
                '}';
    }
}
