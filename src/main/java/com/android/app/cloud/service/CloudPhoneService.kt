/*
 * An Android service whose only work beyond logging is this: a start with a "logEnable" boolean
 * extra sets the global LogUtil.logEnable flag, and binding is refused because onBind returns
 * null.
 */
package com.android.app.cloud.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.syretix.weif.util.LogUtil

class CloudPhoneService : Service() {

    private val tag = "CloudPhoneService"

    override fun onCreate() {
        super.onCreate()
        Log.d(tag, "onCreate: ")
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.d(tag, "onBind: ")
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(tag, "onStartCommand: ${intent?.action}, flags = $flags, startId = $startId")

        // The flag changes only when the extra is present, so a start without it keeps the current
        // setting instead of resetting it to false.
        if (null != intent && intent.hasExtra("logEnable")) {
            LogUtil.logEnable = intent.getBooleanExtra("logEnable", false)
            Log.d(tag, "onStartCommand: logEnable = ${LogUtil.logEnable}")
        }

        return super.onStartCommand(intent, flags, startId)
    }

}
