/*
 * Checks what happens before a clone on the home grid launches. A second clone (uid 1) of a user
 * without VIP or trial gets a rights dialog whose trial is refused, while a VIP user launches
 * straight away. For com.tencent.mm, an install-type question is driven by the local_bean config
 * in app_defend, and the cloud choice opens DemoActivity. The account-unblock entry opens a dialog
 * fragment whose cloud login starts DemoActivity and records unblock_account_time. Each test seeds
 * preferences and stored clones before startHome(), since home reads them as it starts, and dialog
 * lookups poll because dialogs appear after posted work.
 */
package com.android.app.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.app.cloud.ui.DemoActivity
import com.syretix.weif.R
import com.syretix.weif.server.Backend
import com.syretix.weif.server.SignApi
import com.syretix.weif.ui.MainActivity
import com.syretix.weif.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest

/** What a tap on a clone meets first: the VIP gate, WeChat's install-type choice, the account unblock. */
@RunWith(RobolectricTestRunner::class)
class HomeGateTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Null when home started nothing, which the assertNull checks rely on.
     */
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity

    /**
     * Requires the dialog to be showing and to contain the view, so an older dialog left over from
     * an earlier step is not picked up.
     */
    private fun dialogWith(id: Int) = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(id) != null } }

    /** Taps the row showing the text in the latest list dialog. */
    private fun pickRow(text: String) {
        val rows = dialogWith(R.id.recycler_choose_install).findViewById<RecyclerView>(R.id.recycler_choose_install)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.itemText).text == text }.performClick()
        // Runs the work the row click posted to the main looper before the caller checks what was
        // started.
        idle()
    }

    @Test
    fun aSecondCloneOfAUserWithoutVipOrTrialGetsTheRightsDialogWhoseTrialIsRefused() {
        installApp("com.example.game")
        storeClones(Triple("com.example.game", 1, "游戏"))
        val home = startHome()
        home.cell("游戏").performClick()
        // The left button asks for the free trial; the refusal arrives as a toast after a server
        // round trip.
        dialogWith(R.id.vip_rights_title).findViewById<View>(R.id.tv_vip_right_left).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() }
        assertEquals("暂无免费试用资格", ShadowToast.getTextOfLatestToast())
        assertNull(home.started())
    }

    @Test
    fun aVipUserLaunchesASecondClone() {
        val main = installApp("com.example.game")
        storeClones(Triple("com.example.game", 1, "游戏"))
        // USER_V001 of 1 passes the VIP gate, so the uid-1 clone launches with EXTRA_UID 1.
        prefs("USERINFO").edit().putInt("USER_V001", 1).commit()
        val home = startHome()
        home.cell("游戏").performClick()
        idle()
        val started = home.started()
        assertEquals(main, started.component)
        assertEquals(1, started.getIntExtra(Intent.EXTRA_UID, -1))
    }

    @Test
    fun wechatsFirstTapAsksTheTypeOnceCloudOpensTheCloudPhoneThenItLaunches() {
        val main = installApp("com.tencent.mm")
        shadowOf(app.packageManager).getInternalMutablePackageInfo("com.tencent.mm").signatures = arrayOf(Signature("0a0b0c"))
        // The backend is given the lowercase hex SHA-256 of the same signature bytes installed
        // above ("%02x" yields two digits per byte), so the stored digest matches the installed
        // package.
        SignApi.putSign("com.tencent.mm", MessageDigest.getInstance("SHA-256").digest(Signature("0a0b0c").toByteArray()).joinToString("") { "%02x".format(it) })
        // The config switches the choice on and lists two rows: action 0 for the local clone and
        // action 2 for the cloud one.
        prefs("app_defend").edit().putString("local_bean", """{"cnt_1":{"switch":1,"items_1":[{"content":"本机分身","action":0},{"content":"云端分身","action":2}]}}""").commit()
        prefs("global_config").edit().putBoolean("cloud_switch", true).commit()
        storeClones(Triple("com.tencent.mm", 0, "微信"))
        val home = startHome()
        home.cell("微信").performClick()
        // The first dialog's right button leads to the list dialog with the two configured rows.
        dialogWith(R.id.btn_right).findViewById<View>(R.id.btn_right).performClick()
        pickRow("云端分身")
        assertEquals(DemoActivity::class.java.name, home.started().component!!.className)

        // The wait gets past the 800 ms guard against repeated taps. The second tap launches the
        // package directly, showing the question is asked only once.
        Thread.sleep(800)
        home.cell("微信").performClick()
        idle()
        assertEquals(main, home.started().component)
    }

    @Test
    fun theUnblockEntrysLoginStartsANewUnblockOnTheCloudPhone() {
        storeClones(Triple("com.mm.tencent.unblock", 0, "账号解封"))
        val home = startHome()
        home.cell("账号解封").performClick()
        idle()
        // The unblock dialog is a fragment found by its tag, and its cloud-login row is the one
        // tapped.
        home.supportFragmentManager.findFragmentByTag("accountUnblockDialog")!!.requireView().findViewById<View>(R.id.rl_login_cloud).performClick()
        idle()
        assertEquals(DemoActivity::class.java.name, home.started().component!!.className)
        // The start of the unblock is stored as the current time in milliseconds, so it must be
        // under 60 s old.
        assertTrue(System.currentTimeMillis() - prefs("cloud_phone").getLong("unblock_account_time", 0) < 60000)
        assertNull(home.supportFragmentManager.findFragmentByTag("accountUnblockDialog"))
    }

    @Test
    fun withinTwentyNineMinutesTheLoginOffersToContinueTheUnblockOrStartANewOne() {
        storeClones(Triple("com.mm.tencent.unblock", 0, "账号解封"))
        // 28 minutes ago falls inside the 29-minute window, so the login offers a choice instead
        // of starting at once.
        val running = System.currentTimeMillis() - 28 * 60000
        prefs("cloud_phone").edit().putLong("unblock_account_time", running).commit()
        val home = startHome()
        for (choice in listOf("继续解封", "新账号解封")) {
            home.cell("账号解封").performClick()
            idle()
            home.supportFragmentManager.findFragmentByTag("accountUnblockDialog")!!.requireView().findViewById<View>(R.id.rl_login_cloud).performClick()
            pickRow(choice)
            assertEquals(DemoActivity::class.java.name, home.started().component!!.className)
            assertNull(home.supportFragmentManager.findFragmentByTag("accountUnblockDialog"))
            // Waits past the 800 ms tap guard so the next round's tap is not ignored.
            Thread.sleep(800)
        }
        // The stored time has moved forward, so at least one of the two choices rewrote it.
        assertTrue(prefs("cloud_phone").getLong("unblock_account_time", 0) > running)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }
    }
}
