/*
 * Tests the VIP rights dialog and the free-trial state under Robolectric on a freshly set-up home
 * activity. openDialog asks VipRightsDialogUtil for the dialog, records each listener callback
 * into calls, and waits until a dialog with vip_rights_title is showing. The first test checks the
 * dialog's texts, then checks what each way out does: both buttons and the back key. The second
 * test sends a trial request to the backend and checks that keeping its answer marks the new
 * user's trial as used in FSU.
 */
package com.syretix.weif.ads.interstitial

import android.app.Dialog
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.syretix.weif.R
import com.syretix.weif.ad.TrialStatusManager
import com.syretix.weif.free.FSU
import com.syretix.weif.server.Backend
import com.syretix.weif.ui.MainActivity
import com.syretix.weif.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The VIP / free-trial gate of a clone: the VIP rights dialog and the trial state. */
@RunWith(RobolectricTestRunner::class)
class VipGateTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own home activity and an
     * empty calls list.
     */
    private val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val calls = mutableListOf<String>()

    /** Opens the dialog as the home does for a clone that needs VIP, once the server answered. */
    private fun openDialog(): Dialog {
        // The first two strings end up as the dialog's content and title, as the first test
        // checks.
        VipRightsDialogUtil.getInstance().loadVipRightsDialog(home, "多开应用需要会员", "会员权益",
            "add_multi_open_show_vip_trial_dialog", object : VipRightsDialogUtil.VipRightsListener {
                override fun onConfirm(recommendButton: String) { calls += "confirm $recommendButton" }
                override fun onCancel(recommendButton: String) { calls += "cancel $recommendButton" }
                override fun onDismiss() { calls += "dismiss" }
            })
        // Waits for the answer to arrive and the dialog to be shown; vip_rights_title tells this
        // dialog apart from others.
        return waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.vip_rights_title) != null } }
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun rightsDialogShowsTheOfferAndEachButtonReachesTheListenerOnce() {
        var dialog = openDialog()
        assertEquals("会员权益", dialog.text(R.id.vip_rights_title))
        assertEquals("多开应用需要会员", dialog.text(R.id.vip_rights_content))
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.only_pay_vip_now).visibility)
        dialog.findViewById<View>(R.id.tv_vip_right_left).performClick()
        // The left button reports a confirm with its own label, and only that.
        assertEquals(listOf("confirm 免费试用"), calls)
        assertFalse(dialog.isShowing)

        dialog = openDialog()
        dialog.findViewById<View>(R.id.tv_vip_right_right).performClick()
        assertEquals(listOf("confirm 免费试用", "cancel 开通会员"), calls)
        // The right button reports a cancel and starts the pay screen from the home.
        assertEquals(VipPayActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        dialog = openDialog()
        // A back press needs both the down and the up event; dismissing on the up alone is not
        // enough for the check below.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // The onDismiss callback runs only once the posted work is drained.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("confirm 免费试用", "cancel 开通会员", "dismiss"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aRefusedTrialRequestUsesUpTheNewUsersTrial() {
        val trial = FSU.getInstance(home)
        // A new user starts with the trial available and status 0.
        assertTrue(trial.isFreeAvailable)
        assertEquals(0, trial.trialStatus)
        // As the home does: request the trial, then keep the server's answer.
        var answer: Int? = null
        TrialStatusManager.getInstance().requestTrial(home) { status ->
            TrialStatusManager.getInstance().setStatus(status)
            answer = status
        }
        // waitFor returns answer once the callback has set it; a refused request gives 2.
        assertEquals(2, waitFor { answer })
        assertFalse(trial.isFreeAvailable)
        assertEquals(2, trial.trialStatus)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }
    }
}
