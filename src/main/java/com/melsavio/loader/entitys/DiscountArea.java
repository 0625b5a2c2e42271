/*
 * One discount band over a day range with its rate. inArea(day) is true when min <= day < max, so
 * with min 30 and max 90, day 90 falls outside.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

public class DiscountArea {
     public int max; //最大天数（不含）
     public int min;//最小天数
     public double discount;//折扣率
     @SerializedName("left_day")
     public int leftDay;

     public boolean inArea(int day){
         return day < max && day >= min;
     }
}
