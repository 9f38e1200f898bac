package com.android.app.cloud.data

/** The cloud-phone config: the address the connect dialog opens with and the monthly options. */
class CloudAppConfigBean {
    var address: String = ""
    var orders: List<CloudProduct.CloudOrderInfo> = emptyList()
}
