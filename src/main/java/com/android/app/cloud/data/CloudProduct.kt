package com.android.app.cloud.data

/** The cloud-phone product. */
class CloudProduct {
    /** One monthly order option; [selected] marks the one the user picked. */
    class CloudOrderInfo {
        val orderTitle: String = ""
        val orderCurrentPrice: String = ""
        /**
         * The only var: the page flips it as the user picks an option.
         */
        var selected: Boolean = false
    }
}
