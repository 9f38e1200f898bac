package com.android.ai.model;

/** A price discount offered to the user, with its texts. */
public class PangolinDiscountBean {
    /**
     * Null until set; nothing in this class assigns either text.
     */
    private String description;
    private String discountText;

    public String getDescription() {
        return description;
    }

    public String getDiscountText() {
        return discountText;
    }
}
