package com.galtenor.kxqp.model;

/** The discount ticket the server offers in the VIP rights dialog. */
public class DiscountInfo {
    /** 1: the dialog shows the discount. */
    private int dialogStatus;
    /** 0: the ticket is not used yet. */
    public int isUse;
    private String dialogRight;
    /** 1: an amount off the price, 2: a rate the price is multiplied by. */
    private int ticketType;
    /**
     * Read together with ticketType. With type 1 and 5, a price of 30 becomes 25; with type 2 and
     * 0.8, it becomes 24.
     */
    private float ticketVal;

    public int getDialogStatus() {
        return dialogStatus;
    }

    public String getDialogRight() {
        return dialogRight;
    }

    public int getTicketType() {
        return ticketType;
    }

    public float getTicketVal() {
        return ticketVal;
    }
}
