package com.android.app.cloud.zmcaplayer

import android.util.Log

/**
 * Stand-in for the connection to the remote cloud phone (a device that can't be had here). It
 * connects to nothing: each start records the options the connect dialog handed back.
 */
object CloudPhoneConnection {
    data class Options(
        val address: String,
        val isVideoMode: Boolean,
        val remoteNetProxyClose: Boolean,
        val isExit: Boolean,
        val ipListMap: Map<String, Int>?,
        val isLaunchPhone: Boolean,
        val isScreenshot: Boolean,
        val isRecordVideo: Boolean,
        val isVideoWebRtc: Boolean,
    )

    val started = mutableListOf<Options>()

    fun start(options: Options) {
        Log.d("CloudPhoneConnection", "start: $options")
        started.add(options)
    }
}
