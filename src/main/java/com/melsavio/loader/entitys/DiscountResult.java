/*
 * Holds a pricing result whose rule list maps a day count to a discount rate and a left-day value.
 * Both lookups scan rule in list order and take the first band whose inArea matches.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

public class DiscountResult {

     public int amount;
     public String message;
     public List<DiscountArea> rule;
     @SerializedName("disenable_type")
     public List<Integer> payTypeList;//不可选的付款方式列表
     public List<Integer> recommendations;
     public boolean isRenew;
     public int reading_ticket;

     public double getDiscount(int days) {
          // The result is 1 when rule is null or no band covers days. With bands [0,30) at 1.0 and
          // [30,90) at 0.9, days 45 gives 0.9.
          double discount = 1;
          if (rule != null) {
               for (DiscountArea area : rule) {
                    if (area.inArea(days)) {
                         discount = area.discount;
                         break;
                    }
               }
          }
          return discount;
     }

     public int getLeftDay(int days) {
          // Falls back to 0 under the same conditions.
          int leftDay = 0;
          if (rule != null) {
               for (DiscountArea area : rule) {
                    if (area.inArea(days)) {
                         leftDay = area.leftDay;
                         break;
                    }
               }
          }
          return leftDay;
     }

}
