package com.syretix.weif.ad;

import java.util.List;

/** The server's answer on the user's coupons: the coupon page's address and the coupons. */
public class TicketResult {
    private final String url;
    private final List<Ticket> tickets;

    public TicketResult(String url, List<Ticket> tickets) {
        this.url = url;
        // The list is kept as given, so later changes by the caller show through.
        this.tickets = tickets;
    }

    public String getUrl() {
        return url;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }
}
