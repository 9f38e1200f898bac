package com.syretix.weif.ad;

/** A coupon of the user: it can be used until its end time (ms) unless it was used. */
public class Ticket {
    private final boolean used;
    private final long endTime;

    public Ticket(boolean used, long endTime) {
        this.used = used;
        this.endTime = endTime;
    }

    public boolean isValid() {
        // A coupon ending exactly now is already invalid; endTime 0 is never valid.
        return !used && System.currentTimeMillis() < endTime;
    }
}
