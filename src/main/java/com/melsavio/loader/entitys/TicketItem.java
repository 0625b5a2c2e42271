/*
 * Ticket display entry; the underscore fields are filled by name and exposed through camelCase
 * getters.
 */
package com.melsavio.loader.entitys;

public class TicketItem { //一级衬底的item
    private String ticket_img;
    private String ticket_title;
    private String ticket_description;

    public String getTicketDescription() {
        return ticket_description;
    }
    public String getTicketImg(){
        return ticket_img;
    }
    public String getTicketTitle(){
        return ticket_title;
    }
}
