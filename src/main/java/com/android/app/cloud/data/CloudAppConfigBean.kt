package com.android.app.cloud.data

/** The cloud-phone config: the address the connect dialog opens with and the monthly options. */
class CloudAppConfigBean {
    /**
     * Both start empty: such a config has no address and offers no options.
     */
    val address: String = ""
    val orders: List<CloudProduct.CloudOrderInfo> = emptyList()
}
