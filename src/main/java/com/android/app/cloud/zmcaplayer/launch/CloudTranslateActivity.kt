/*
 * Shows the connection dialog from CustomDialogUtil inside its own activity and hands the user's
 * choice back to whoever called launch. launch keeps the caller's callback in a companion field
 * and passes the address and video flag as intent extras. onCreate reads them back, shows the
 * dialog, and relays onStart or onClose to the stored callback before finishing. Pressing back
 * dismisses the dialog and finishes without calling either callback.
 */
package com.android.app.cloud.zmcaplayer.launch

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent

import androidx.appcompat.app.AppCompatActivity

import com.android.app.cloud.zmcaplayer.launch.dialog.CustomDialogUtil

class CloudTranslateActivity : AppCompatActivity() {

    companion object {
        /**
         * Shared by all instances; each launch call replaces it, so results go to the most recent
         * caller.
         */
        private var pendingCallback: CustomDialogUtil.DialogCallback? = null

        fun launch(context: Context, address: String, isVideoMode: Boolean, dialogCallback: CustomDialogUtil.DialogCallback) {
            pendingCallback = dialogCallback
            val intent = Intent(context, CloudTranslateActivity::class.java).apply {
                putExtra("address", address)
                putExtra("isVideoMode", isVideoMode)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val address = intent.getStringExtra("address")
        // Defaults to false when the extra is absent, which makes the dialog preselect command
        // mode.
        val isVideoMode = intent.getBooleanExtra("isVideoMode", false)
        Log.d("CloudTranslateActivity", "onCreate: address = $address, isVideoMode = $isVideoMode")
        // Only a non-null address extra opens the dialog.
        if (address != null) {
            // Declared before assignment so the anonymous callback can capture it; the callback
            // runs only on a button click, after showCustomDialog has returned and the variable is
            // set.
            lateinit var dialog: Dialog
            dialog = CustomDialogUtil.showCustomDialog(this, address, isVideoMode, object : CustomDialogUtil.DialogCallback {
                override fun onStart(
                    address: String,
                    isVideoMode: Boolean,
                    remoteNetProxyClose: Boolean,
                    isExit: Boolean,
                    ipListMap: Map<String, Int>?,
                    isLaunchPhone: Boolean,
                    isScreenshot: Boolean,
                    isRecordVideo: Boolean,
                    isVideoWebRtc: Boolean
                ) {
                    Log.d("CloudTranslateActivity", "onStart: address = $address, isVideoMode = $isVideoMode, remoteNetProxyClose = $remoteNetProxyClose")
                    pendingCallback?.onStart(address, isVideoMode, remoteNetProxyClose, isExit, ipListMap, isLaunchPhone, isScreenshot, isRecordVideo, isVideoWebRtc)
                    // The dialog's own Start handler does not dismiss it, so it is dismissed here
                    // before the activity ends.
                    dialog.dismiss()
                    finish()
                }

                override fun onClose() {
                    pendingCallback?.onClose()
                    finish()
                }
            })
            // The dialog is non-cancelable, so back would otherwise do nothing; this listener
            // consumes back, closes both dialog and activity, and lets every other key pass
            // through.
            dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(d: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        d.dismiss()
                        this@CloudTranslateActivity.finish()
                        return true
                    }
                    return false
                }
            })
        }
    }
}
