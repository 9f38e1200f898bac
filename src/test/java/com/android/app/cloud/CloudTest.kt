/*
 * Exercises the cloud-phone client: the order list on DemoActivity, the connect dialog hosted by
 * CloudTranslateActivity, and the log switch of CloudPhoneService. The page starts the host
 * activity by intent, and openDialog builds the host from that recorded intent and takes the
 * newest dialog, so a test must click connect or call launch first. Starts are read from
 * CloudPhoneConnection.started, a list that keeps growing across tests, so they are counted
 * relative to its size beforehand rather than from zero.
 */
package com.android.app.cloud

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.app.cloud.service.CloudPhoneService
import com.android.app.cloud.ui.DemoActivity
import com.android.app.cloud.zmcaplayer.CloudPhoneConnection
import com.android.app.cloud.zmcaplayer.launch.CloudTranslateActivity
import com.android.app.cloud.zmcaplayer.launch.dialog.CustomDialogUtil
import com.android.app.cloudPhone.client.R
import com.google.android.material.textfield.TextInputLayout
import com.syretix.weif.util.LogUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.android.app.cloudPhone.server.R as ServerR

@RunWith(RobolectricTestRunner::class)
class CloudTest {
    /**
     * Runs every task queued on the main looper, so posted UI work is done before anything is
     * asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup drives the activity through create, start and resume, and idling lets the list lay out
     * its rows so getChildAt finds them.
     */
    private fun cloudPage() = Robolectric.buildActivity(DemoActivity::class.java).setup().get().also { idle() }

    /** Opens the connect dialog the way [page] does, and returns its host and the dialog. */
    private fun openDialog(page: DemoActivity): Pair<CloudTranslateActivity, Dialog> {
        // The page only records the intent it started; building the host from that intent is what
        // runs it, and its dialog then becomes the latest one.
        val host = Robolectric.buildActivity(CloudTranslateActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        return host to ShadowDialog.getLatestDialog()
    }

    @Test
    fun cloudPageListsTheConfiguredOptionsAndSelectsTheTappedOne() {
        val list = cloudPage().findViewById<RecyclerView>(R.id.rv_orders)
        fun price(i: Int) = list.getChildAt(i).findViewById<TextView>(R.id.tv_price)
        fun check(i: Int) = list.getChildAt(i).findViewById<View>(R.id.iv_order_check).visibility
        // Row 0 is the standard plan at 29.9 a month and row 1 the high-end plan at 59.9, and row
        // 0 starts out selected.
        assertEquals(listOf("￥ 29.9/月", "￥ 59.9/月"), (0..1).map { price(it).text.toString() })
        assertEquals(listOf("云手机标准版", "云手机高配版"), (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() })
        assertEquals(View.VISIBLE, check(0))

        // Selecting row 1 must also clear row 0: the selected flag, the check mark and the price
        // colour all move together, #734A07 when selected and #333333 when not.
        list.getChildAt(1).performClick()
        idle()
        assertTrue(list.getChildAt(1).isSelected)
        assertEquals(View.VISIBLE, check(1))
        assertEquals(Color.parseColor("#734A07"), price(1).currentTextColor)
        assertFalse(list.getChildAt(0).isSelected)
        assertEquals(View.GONE, check(0))
        assertEquals(Color.parseColor("#333333"), price(0).currentTextColor)
    }

    @Test
    fun connectDialogStartsTheCloudPhoneWithEveryOptionAndRefusesABadIpList() {
        val page = cloudPage()
        page.findViewById<View>(R.id.btn_connect).performClick()
        val (host, dialog) = openDialog(page)
        fun box(id: Int) = dialog.findViewById<CheckBox>(id)
        // The address field comes prefilled and the command box starts checked; checking the
        // WebRTC video box unchecks it, so the two exclude each other.
        assertEquals("cloudphone.local:9000", dialog.findViewById<EditText>(ServerR.id.editTextAddress).text.toString())
        assertTrue(box(ServerR.id.checkBoxCommand).isChecked)
        box(ServerR.id.checkBoxVideoWebRTC).performClick()
        assertFalse(box(ServerR.id.checkBoxCommand).isChecked)
        // Checking the IP-list rule is what reveals the JSON input.
        box(ServerR.id.checkBoxIpListRule).performClick()
        val ipList = dialog.findViewById<TextInputLayout>(ServerR.id.textInputLayoutIpList)
        assertEquals(View.VISIBLE, ipList.visibility)

        val started = CloudPhoneConnection.started.size
        // A value that is not a number makes the list invalid: a toast is shown and no start is
        // recorded.
        ipList.editText!!.setText("{\"host1\": \"one\"}")
        dialog.findViewById<View>(ServerR.id.buttonStart).performClick()
        assertEquals("IP列表格式错误", ShadowToast.getTextOfLatestToast())
        assertEquals(started, CloudPhoneConnection.started.size)

        // Values given as a number or as a numeric string both end up as ints, so {"host1": 1,
        // "host2": "2"} becomes host1=1, host2=2.
        ipList.editText!!.setText("{\"host1\": 1, \"host2\": \"2\"}")
        box(ServerR.id.checkBoxExit).performClick()
        box(ServerR.id.checkBoxScreenshot).performClick()
        dialog.findViewById<View>(ServerR.id.buttonStart).performClick()
        // The new entry is the only one that is not among the entries present before, so leftovers
        // from other tests do not match.
        assertEquals(
            CloudPhoneConnection.Options("cloudphone.local:9000", false, false, true, mapOf("host1" to 1, "host2" to 2), false, true, false, true),
            CloudPhoneConnection.started.single { it !in CloudPhoneConnection.started.take(started) })
        // A successful start finishes the host activity.
        assertTrue(host.isFinishing)
    }

    @Test
    fun closeCallsOnCloseAndBackClosesWithoutIt() {
        var closed = 0
        // onStart fails the test, so the callback proves that neither close path starts a
        // connection.
        val callback = object : CustomDialogUtil.DialogCallback {
            override fun onStart(address: String, isVideoMode: Boolean, remoteNetProxyClose: Boolean, isExit: Boolean, ipListMap: Map<String, Int>?, isLaunchPhone: Boolean, isScreenshot: Boolean, isRecordVideo: Boolean, isVideoWebRtc: Boolean) = fail()
            override fun onClose() { closed++ }
        }
        val page = cloudPage()
        // The third argument true shows up as the checked video box.
        CloudTranslateActivity.launch(page, "cloudphone.local:9001", true, callback)
        val (host, dialog) = openDialog(page)
        assertTrue(dialog.findViewById<CheckBox>(ServerR.id.checkBoxVideo).isChecked)
        // Close calls onClose once, dismisses the dialog and finishes the host.
        dialog.findViewById<View>(ServerR.id.buttonClose).performClick()
        assertEquals(1, closed)
        assertFalse(dialog.isShowing)
        assertTrue(host.isFinishing)

        CloudTranslateActivity.launch(page, "cloudphone.local:9001", false, callback)
        val (host2, dialog2) = openDialog(page)
        // Back also dismisses and finishes, but closed stays at 1, so back does not call onClose.
        dialog2.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(dialog2.isShowing)
        assertTrue(host2.isFinishing)
        assertEquals(1, closed)
    }

    @Test
    fun serviceRunsInTheCloudPhoneProcessAndSetsTheLogFlagOnlyWhenAsked() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest runs the service in a separate process named with the :cloudPhone suffix.
        assertEquals("com.syretix.weif:cloudPhone", app.packageManager.getServiceInfo(ComponentName(app, CloudPhoneService::class.java), 0).processName)
        // Each call creates a new service and delivers one start command with the given intent.
        fun start(intent: Intent) = Robolectric.buildService(CloudPhoneService::class.java, intent).create().startCommand(0, 1)
        // Worked sequence: false turns logging off, no extra leaves it off, true turns it on, no
        // extra leaves it on, so an intent without the extra keeps the current flag.
        start(Intent().putExtra("logEnable", false))
        assertFalse(LogUtil.logEnable)
        start(Intent())
        assertFalse(LogUtil.logEnable)
        start(Intent().putExtra("logEnable", true))
        assertTrue(LogUtil.logEnable)
        start(Intent())
        assertTrue(LogUtil.logEnable)
    }
}
