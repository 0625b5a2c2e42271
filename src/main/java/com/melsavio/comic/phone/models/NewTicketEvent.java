package com.melsavio.comic.phone.models;

/**
 * Posted after monthly tickets were cast for a comic, with the comic's new ticket count.
 */
public class NewTicketEvent {
    private final int comicId;
    private final int ticketCount;

    public NewTicketEvent(int comicId, int ticketCount) {
        this.comicId = comicId;
        this.ticketCount = ticketCount;
    }

    public int getComicId() {
        return comicId;
    }

    public int getTicketCount() {
        return ticketCount;
    }
}
