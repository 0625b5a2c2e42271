/*
 * Holds a list of VIP month options, a reading ticket count and a selected value, as public
 * fields.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class VIPMonthListResult {
    public int reading_ticket;
    public int selected;
    public List<VIPMonthItem> months;
    
}
