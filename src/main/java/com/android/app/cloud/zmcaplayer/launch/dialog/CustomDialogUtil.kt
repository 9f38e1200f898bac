/*
 * Builds the cloud connection settings dialog and gathers its choices into one DialogCallback
 * call, plus a helper that makes a bare full-screen transparent dialog. showCustomDialog inflates
 * the layout, presets the address and mode, and wires the mode checkboxes so at most one stays
 * checked. On Start it reads every checkbox and an optional JSON map before invoking onStart.
 * Close invokes onClose and dismisses, while Start leaves dismissal to the callback; the dialog is
 * non-cancelable, so only its buttons or a caller's key handling close it.
 */
package com.android.app.cloud.zmcaplayer.launch.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.app.cloudPhone.server.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.json.JSONObject

object CustomDialogUtil {
    private val TAG = "CustomDialogUtil"

    /**
     * Shows the dialog before returning it, so callers get an already visible instance they can
     * configure further, as CloudTranslateActivity does with its key listener.
     */
    fun showCustomDialog(context: Context, address: String, isVideoMode: Boolean, callback: DialogCallback): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_cloud_info, null)
        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .create()

        val editTextAddress = view.findViewById<TextInputEditText>(R.id.editTextAddress)
        if (!TextUtils.isEmpty(address)) {
            editTextAddress.setText(address)
        }

        val checkBoxVideo = view.findViewById<MaterialCheckBox>(R.id.checkBoxVideo)
        val checkBoxVideoWebRTC = view.findViewById<MaterialCheckBox>(R.id.checkBoxVideoWebRTC)
        val checkBoxCommand = view.findViewById<MaterialCheckBox>(R.id.checkBoxCommand)
        val checkBoxRemoteNetProxyClose = view.findViewById<MaterialCheckBox>(R.id.checkBoxRemoteNetProxyClose)
        val checkBoxExit = view.findViewById<MaterialCheckBox>(R.id.checkBoxExit)
        val textInputLayoutIpList = view.findViewById<TextInputLayout>(R.id.textInputLayoutIpList)
        val checkBoxIpListRule = view.findViewById<MaterialCheckBox>(R.id.checkBoxIpListRule)
        val checkBoxLaunchPhone = view.findViewById<MaterialCheckBox>(R.id.checkBoxLaunchPhone)
        val checkBoxScreenshot = view.findViewById<MaterialCheckBox>(R.id.checkBoxScreenshot)
        val checkBoxRecordVideo = view.findViewById<MaterialCheckBox>(R.id.checkBoxRecordVideo)
        val buttonClose = view.findViewById<MaterialButton>(R.id.buttonClose)
        val buttonStart = view.findViewById<MaterialButton>(R.id.buttonStart)

        
        // Starts unchecked whatever the layout declares.
        checkBoxRemoteNetProxyClose.isChecked = false

        // Set selection based on passed mode
        if (isVideoMode) {
            checkBoxVideo.isChecked = true
        } else {
            checkBoxCommand.isChecked = true
        }

        // Logic: Video, WebRTC video and Command are mutually exclusive
        checkBoxVideo.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Unchecking the other boxes re-enters their listeners with false, which do
                // nothing, so there is no loop. Unchecking the current box selects nothing else,
                // so all three can end up off, and onStart then reports both video flags as false.
                checkBoxCommand.isChecked = false
                checkBoxVideoWebRTC.isChecked = false
            }
        }

        checkBoxVideoWebRTC.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkBoxCommand.isChecked = false
                checkBoxVideo.isChecked = false
            }
        }

        checkBoxCommand.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkBoxVideo.isChecked = false
                checkBoxVideoWebRTC.isChecked = false
            }
        }

        // Logic: Independent options keep their own checked state
        checkBoxRemoteNetProxyClose.setOnCheckedChangeListener { _, isChecked ->
            checkBoxRemoteNetProxyClose.isChecked = isChecked
        }
        checkBoxLaunchPhone.setOnCheckedChangeListener { _, isChecked ->
            checkBoxLaunchPhone.isChecked = isChecked
        }

        checkBoxScreenshot.setOnCheckedChangeListener { _, isChecked ->
            checkBoxScreenshot.isChecked = isChecked
        }

        checkBoxRecordVideo.setOnCheckedChangeListener { _, isChecked ->
            checkBoxRecordVideo.isChecked = isChecked
        }

        // Logic: IP List Rule
        checkBoxIpListRule.setOnCheckedChangeListener { _, isChecked ->
            checkBoxIpListRule.isChecked = isChecked
            // Hides the IP list field whenever the rule is off; Start then ignores its text even
            // if it was filled in.
            textInputLayoutIpList.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        buttonClose.setOnClickListener {
            callback.onClose()
            dialog.dismiss()
        }

        // Start does not dismiss; the dialog stays open until the callback closes it, and stays
        // open after a JSON error.
        buttonStart.setOnClickListener {
            val typedAddress = editTextAddress.text!!.toString().trim()
            // isVideoMode comes only from the plain video box; the WebRTC choice travels
            // separately as the last onStart argument.
            val isVideo = checkBoxVideo.isChecked
            var ipListMap: Map<String, Int>? = null
            
            if (checkBoxIpListRule.isChecked) {
                // With the rule checked but the field blank, ipListMap stays null, the same as
                // with the rule off.
                val ipListStr = textInputLayoutIpList.editText!!.text!!.toString().trim()
                if (!TextUtils.isEmpty(ipListStr)) {
                    try {
                        // Each top-level key maps to an int, e.g. {"a": 3, "b": "4"} gives {a=3,
                        // b=4}, because getInt also accepts numeric strings; a non-numeric value
                        // or malformed JSON throws into the catch below.
                        val jsonObject = JSONObject(ipListStr)
                        ipListMap = mutableMapOf()
                        val iterator = jsonObject.keys()
                        while (iterator.hasNext()) {
                            val key = iterator.next()
                            (ipListMap as MutableMap<String, Int>)[key] = jsonObject.getInt(key)
                        }
                        Log.d(TAG, "showCustomDialog: ipListMap = $ipListMap")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e(TAG, "showCustomDialog: ", e)
                        Toast.makeText(context, "IP列表格式错误", Toast.LENGTH_SHORT).show()
                        // Leaves only the click handler, so onStart is skipped and the user can
                        // correct the text in the still-open dialog.
                        return@setOnClickListener
                    }
                }
            }
            callback.onStart(typedAddress, isVideo, checkBoxRemoteNetProxyClose.isChecked, checkBoxExit.isChecked, ipListMap, checkBoxLaunchPhone.isChecked, checkBoxScreenshot.isChecked, checkBoxRecordVideo.isChecked, checkBoxVideoWebRTC.isChecked)
        }

        // Turns off cancelling by back or by touching outside.
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    @JvmStatic
    fun createLayoutDialog(context: Context?, layoutRes: Int): Dialog {
        val dialog = Dialog(context!!, R.style.theme_dialog_bg_transparent).apply {
            setContentView(layoutRes)
        }
        // 设置全屏与透明背景
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                gravity = android.view.Gravity.CENTER
            }
            // Reassigning the window's own attributes applies the edited width, height and
            // gravity; changing the object alone does not push them to the window.
            attributes = attributes
        }
        return dialog
    }

    /**
     * onStart delivers every dialog choice at once; ipListMap is null unless the rule is on and
     * the field holds valid JSON.
     */
    interface DialogCallback {
        fun onStart(address: String, isVideoMode: Boolean, remoteNetProxyClose: Boolean, isExit: Boolean, ipListMap: Map<String, Int>?, isLaunchPhone: Boolean, isScreenshot: Boolean, isRecordVideo: Boolean, isVideoWebRtc: Boolean)
        fun onClose()
    }
}
