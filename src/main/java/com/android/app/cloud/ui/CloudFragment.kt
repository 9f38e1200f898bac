/*
 * Builds the cloud page from the config bundled as a raw resource. Its orders feed a list where a
 * tap selects one option, and its address seeds the connect dialog. The selected flags live on the
 * config's own order objects, which the adapter and the tap handler share. Nothing connects until
 * the button is tapped and the dialog confirms a start, which is turned into connection options.
 */
package com.android.app.cloud.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.app.cloud.config.ConfigJson
import com.android.app.cloud.subscription.SubscriptionAdapter
import com.android.app.cloud.zmcaplayer.CloudPhoneConnection
import com.android.app.cloud.zmcaplayer.launch.CloudTranslateActivity
import com.android.app.cloud.zmcaplayer.launch.dialog.CustomDialogUtil
import com.android.app.cloudPhone.client.R

/**
 * The cloud-phone page: the monthly options of the cloud config, and a button that opens the
 * connect dialog with the config's address; the options chosen there start the cloud phone.
 */
class CloudFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_cloud, container, false)
        // Parsed again each time the view is made; use closes the reader even when parsing throws.
        val config = resources.openRawResource(R.raw.cloud_config).bufferedReader().use { ConfigJson.fromJson(it.readText()) }

        val orderList = view.findViewById<RecyclerView>(R.id.rv_orders)
        orderList.layoutManager = LinearLayoutManager(requireContext())
        orderList.adapter = SubscriptionAdapter(config.orders) { option ->
            config.orders.forEach { it.selected = it === option }
            // The whole list is redrawn because the previously selected row changes too.
            orderList.adapter?.notifyDataSetChanged()
        }

        view.findViewById<View>(R.id.btn_connect).setOnClickListener {
            CloudTranslateActivity.launch(requireContext(), config.address, false, object : CustomDialogUtil.DialogCallback {
                override fun onStart(address: String, isVideoMode: Boolean, remoteNetProxyClose: Boolean, isExit: Boolean, ipListMap: Map<String, Int>?, isLaunchPhone: Boolean, isScreenshot: Boolean, isRecordVideo: Boolean, isVideoWebRtc: Boolean) {
                    // The dialog's values go into Options in the order they were received.
                    CloudPhoneConnection.start(CloudPhoneConnection.Options(address, isVideoMode, remoteNetProxyClose, isExit, ipListMap, isLaunchPhone, isScreenshot, isRecordVideo, isVideoWebRtc))
                }

                // Nothing was started, so closing leaves nothing to undo.
                override fun onClose() {}
            })
        }
        return view
    }
}
